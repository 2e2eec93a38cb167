/*
 * Shows a lock toggle as pressed, then posts a ToggleRunnable to the same view 100 ms later, which
 * applies the toggle's new state.
 */
package com.zaldavo.applock;

import android.view.View;

class ToggleClickListener implements View.OnClickListener
{
  final AppListAdapter adapter;
  private final AppViewHolder holder;

  ToggleClickListener(AppListAdapter adapter, AppViewHolder holder)
  {
    this.adapter = adapter;
    this.holder = holder;
  }

  @Override
  public void onClick(View view)
  {
    AppListAdapter.pressToggle(this.adapter, view);
    view.postDelayed(new ToggleRunnable(this, view, this.holder), 100L);
  }
}
