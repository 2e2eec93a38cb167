/*
 * Stand-in for a merge adapter library: shows single views and whole list adapters one after
 * another in one ListView, in the order they were added, and passes on the inner adapters'
 * data-set changes.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class MergeAdapter extends BaseAdapter {
	private final ArrayList<ListAdapter> pieces = new ArrayList<ListAdapter>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	/** One added view, shown as a single row that is never recycled. */
	private static class ViewPiece extends BaseAdapter {
		private final View view;
		private final boolean enabled;

		ViewPiece(View view, boolean enabled) {
			this.view = view;
			this.enabled = enabled;
		}

		public int getCount() {
			return 1;
		}

		public Object getItem(int position) {
			return view;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return view;
		}

		@Override
		public int getItemViewType(int position) {
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}

		@Override
		public boolean isEnabled(int position) {
			return enabled;
		}
	}

	public void addView(View view, boolean enabled) {
		pieces.add(new ViewPiece(view, enabled));
		notifyDataSetChanged();
	}

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	/** Returns {piece index, position inside that piece, view types of the pieces before it}. */
	private int[] locate(int position) {
		int types = 0;
		for (int i = 0; i < pieces.size(); i++) {
			ListAdapter piece = pieces.get(i);
			if (position < piece.getCount())
				return new int[] { i, position, types };
			position -= piece.getCount();
			types += piece.getViewTypeCount();
		}
		// A position past the end throws here, whereas the library's getItem and getView give
		// null.
		throw new IndexOutOfBoundsException("position " + position);
	}

	public int getCount() {
		int count = 0;
		for (ListAdapter piece : pieces)
			count += piece.getCount();
		return count;
	}

	public Object getItem(int position) {
		int[] at = locate(position);
		return pieces.get(at[0]).getItem(at[1]);
	}

	public long getItemId(int position) {
		// Gives the merged position in this stub, unlike the library, which returns the inner
		// adapter's own item id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int[] at = locate(position);
		return pieces.get(at[0]).getView(at[1], convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		int types = 0;
		for (ListAdapter piece : pieces)
			types += piece.getViewTypeCount();
		return Math.max(types, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int[] at = locate(position);
		int type = pieces.get(at[0]).getItemViewType(at[1]);
		return type < 0 ? type : at[2] + type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] at = locate(position);
		return pieces.get(at[0]).isEnabled(at[1]);
	}
}
