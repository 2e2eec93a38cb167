/*
 * Loads one list row's icon off the UI thread and shows it only if the row still shows the same
 * position. The background step caches the icon on the AppEntry, so later binds skip the load. Any
 * exception gives the adapter's default icon instead, and that icon is not cached. The adapter
 * starts this task on the shared thread pool.
 */
package com.zaldavo.applock;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

class IconLoadPooledTask extends AsyncTask
{
  final AppListAdapter host;
  private AppViewHolder holder;
  private final int position;

  IconLoadPooledTask(AppListAdapter adapter, int position)
  {
    this.host = adapter;
    this.position = position;
  }

  protected Drawable loadIcon(AppViewHolder[] holder) {
    Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    this.holder = holder[0];
    Drawable d = null;
    try
    {
      d = this.host.helper.getAppIcon(this.host.context, ((AppEntry)this.host.apps.get(this.position)).getPackageName(), ((AppEntry)this.host.apps.get(this.position)).getActivityName());

      ((AppEntry)this.host.apps.get(this.position)).setIcon(d);
    } catch (Exception e) {
      d = this.host.defaultIcon;
    }

    return d;
  }

  protected void showIcon(Drawable d)
  {
    super.onPostExecute(d);
    // the row may have been recycled for another position meanwhile
    if (this.holder.position == this.position)
      this.holder.icon.setImageDrawable(d);
  }

  @Override
  protected Object doInBackground(Object[] holders)
  {
    return loadIcon((AppViewHolder[])holders);
  }

  @Override
  protected void onPostExecute(Object icon) {
    showIcon((Drawable)icon);
  }
}
