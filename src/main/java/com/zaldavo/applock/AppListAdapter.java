/*
 * Backs the lock list with AppEntry rows and turns toggle presses into stored lock settings.
 * getView recycles rows through AppViewHolder, tags each toggle with the entry it now shows, and
 * starts a background icon task for rows whose icon is still null. ToggleRunnable then calls
 * setLockStatus for type-2 rows or updateProtection for the rest. Both write through the static
 * AppLockPrefs editor, show a toast and ask the helper to start the lock service.
 */
package com.zaldavo.applock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

@SuppressLint("InflateParams") public class AppListAdapter extends BaseAdapter {
	public static boolean busy = false;
	public static boolean unlockBusy = false;
	AppLockPrefs helper;
	ArrayList apps;
	Context context;
	/**
	 * Shown while a row's real icon loads, and used by the icon tasks when loading fails.
	 */
	Drawable defaultIcon;
	public static int selectedCount = 0;

	public AppListAdapter(Context context, ArrayList apps) {
		this.context = context;
		this.apps = apps;
		this.helper = new AppLockPrefs(context);
		this.defaultIcon = this.helper.getDefaultIcon(context);
	}

	/**
	 * Collects every index whose entry has the given package, compared case-insensitively, so a
	 * package shown in several rows is locked or unlocked in all of them. Returns an empty list
	 * when nothing matches.
	 */
	private List findPositionsByPackage(String app) {
		List positions = new ArrayList();

		for (int i = 0; i < this.apps.size(); ++i)
			if (app.equalsIgnoreCase(((AppEntry) this.apps.get(i)).getPackageName()))
				positions.add(i);
		return positions;
	}

	private void pressView(View view) {
		view.setPressed(true);
	}

	/**
	 * Handles the device-feature rows, where the package name selects one of three stored flags. A
	 * package matching none of them changes no flag, and the toast shows only the prefix.
	 */
	final void setLockStatus(AppEntry app, boolean isLocked) {
		String message;
		if (isLocked)
			message = "Locked: ";
		else
			message = "Unlocked: ";

		if (app.getPackageName().equalsIgnoreCase("android.net.wifi")) {
			if (isLocked)
				AppLockPrefs.editor.putBoolean("isNetworkWifiProtected", true).commit();
			else
				AppLockPrefs.editor.putBoolean("isNetworkWifiProtected", false).commit();

			message += "WiFi";
		} else if (app.getPackageName().equalsIgnoreCase("android.mobile")) {
			if (isLocked)
				AppLockPrefs.editor.putBoolean("isNetworkMobileProtected", true).commit();
			else
				AppLockPrefs.editor.putBoolean("isNetworkMobileProtected", false).commit();

			message += "Mobile";
		} else if (app.getPackageName().equalsIgnoreCase("android.bluetooth")) {
			if (isLocked)
				AppLockPrefs.editor.putBoolean("isBluetoothProtected", true).commit();
			else {
				AppLockPrefs.editor.putBoolean("isBluetoothProtected", false).commit();
			}

			message += "Bluetooth";
		}

		Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();

		this.helper.startLockService(this.context);
	}

	/**
	 * Static entry point that ToggleClickListener uses to show the pressed state on the toggle.
	 */
	static void pressToggle(AppListAdapter adapter, View view) {
		adapter.pressView(view);
	}

	/**
	 * Keeps the locked packages as a JSON object under protectedPackages, with the package name as
	 * both key and value. Any exception, such as stored JSON that cannot be parsed, is printed;
	 * the stored set is then not written and the service is not started.
	 */
	final void updateProtection(AppEntry app, boolean isLocked) {
		try {
			JSONObject protectedData = new JSONObject();

			String packageName = app.getPackageName();
			int type = app.getType();
			String protectedPkgJsonString = AppLockPrefs.preferences.getString("protectedPackages", "{}");
			if (!protectedPkgJsonString.equalsIgnoreCase("")) {
				protectedData = new JSONObject(protectedPkgJsonString);
			}

			String message = "";
			if (isLocked) {
				message = "Locked: ";
			}
			else {
				message = "Unlocked: ";
			}

			List positions = findPositionsByPackage(packageName);
			int messageIndex = 0;

			for (Iterator iterator = positions.iterator(); iterator.hasNext();) { 
				int i = ((Integer) iterator.next()).intValue();

				((AppEntry) this.apps.get(i)).setLocked(isLocked);

				if (type == 0) {
					Master.advancedAdapter.notifyDataSetChanged();
				} else {
					Master.generalAdapter.notifyDataSetChanged();
				}

				if (isLocked) {
					protectedData.put(packageName, packageName);
				} else {
					// Unlocking any row stores allLockStatus 1 and sets the select-all icon to
					// match.
					protectedData.remove(packageName);
					AppLockPrefs.editor.putInt("allLockStatus", 1);
					AppLockPrefs.editor.commit();
					Master.updateSelectAllIcon(1);
				}

				// Labels after the first are preceded by ", ", so two matching rows labelled Mail
				// and Mail Sync give "Unlocked: Mail, Mail Sync".
				if (messageIndex == 0) {
					++messageIndex;
				} else {
					message += ", ";
				}

				message += ((AppEntry) this.apps.get(i)).getLabel();
			}

			String updatedJsonString = protectedData.toString();

			// The whole object is written back even when no row matched, in which case the stored
			// set is rewritten unchanged.
			AppLockPrefs.editor.putString("protectedPackages", updatedJsonString).commit();

			this.helper.startLockService(this.context);

			Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() {
		return this.apps.size();
	}

	@Override
	public Object getItem(int position) {
		return this.apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertedView when one is given. Otherwise it inflates a row and attaches a new
	 * AppViewHolder and ToggleClickListener once. Exceptions are printed and the view is returned
	 * as it stands, which is null if inflation threw.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB) public View getView(int position, View convertedView, ViewGroup parentView) {
		AppViewHolder holder = null;
		View returnView = convertedView;
		try {
			if (returnView == null) {
				LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				returnView = inflater.inflate(R.layout.apps_list_item, null);

				holder = new AppViewHolder();
				holder.icon = ((ImageView) returnView.findViewById(R.id.icon));
				holder.title = ((TextView) returnView.findViewById(R.id.title));
				holder.summary = ((TextView) returnView.findViewById(R.id.tag));
				holder.lockToggle = ((ToggleButton) returnView.findViewById(R.id.lockUnlockImage));

				holder.lockToggle.setBackgroundResource(R.drawable.toggle);
				holder.lockToggle.setOnClickListener(new ToggleClickListener(this, holder));
								
				returnView.setTag(holder);
				// The tag is reset on every bind, so a recycled row's listener acts on the entry
				// now shown rather than the one it was created for.
				holder.lockToggle.setTag(this.apps.get(position));
			} else {
				holder = (AppViewHolder) returnView.getTag();
				holder.lockToggle.setTag(this.apps.get(position));
			}

			// The icon tasks compare this with their own position so they can drop results for
			// rows that were recycled.
			holder.position = position;

			holder.title.setText(((AppEntry) this.apps.get(position)).getLabel());
			holder.summary.setText(((AppEntry) this.apps.get(position)).getDescription());

			holder.type = ((AppEntry) this.apps.get(position)).getType();

			// Type-0 entries get their stored icon directly, with no background load even when it
			// is null.
			if (((AppEntry) this.apps.get(position)).getType() == 0) {
				Drawable d = ((AppEntry) this.apps.get(
						position)).getIcon();
				holder.icon.setImageDrawable(d);
			} else {
				Drawable icon = ((AppEntry) this.apps.get(position)).getIcon();
				if (icon == null) {
					// show the default icon until the real one is loaded in the background
					holder.icon.setImageDrawable(this.defaultIcon);
					// executeOnExecutor exists only from Honeycomb, so older releases fall back to
					// plain execute through IconLoadTask.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						new IconLoadPooledTask(this, position)
						.executeOnExecutor(AsyncTask. THREAD_POOL_EXECUTOR, new AppViewHolder[] { holder });
					else
						new IconLoadTask(this, position).execute(new AppViewHolder[] { holder });
				}
				else {
					holder.icon.setImageDrawable(icon);
				}
			}

			// Set on every bind so a recycled toggle shows this entry's state rather than the
			// previous one's.
			holder.lockToggle.setChecked(((AppEntry) this.apps.get(position)).isLocked());
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return returnView;
	}
}
