/*
 * Applies a toggle's checked state to the entry in its tag. getView resets that tag on each bind,
 * so a recycled row changes the entry it now shows. Type-2 entries go to setLockStatus, and all
 * others go to updateProtection.
 */
package com.zaldavo.applock;

import android.view.View;
import android.widget.ToggleButton;

class ToggleRunnable implements Runnable
{
  final ToggleClickListener parent;
  private final View view;
  private final AppViewHolder holder;

  ToggleRunnable(ToggleClickListener parent, View view, AppViewHolder holder)
  {
    this.parent = parent;
    this.view = view;
    this.holder = holder;
  }

  @Override
  public void run()
  {
    ToggleButton toggle = (ToggleButton)this.view;
    AppEntry app = (AppEntry)this.holder.lockToggle.getTag();
    app.setLocked(toggle.isChecked());

    if (app.getType() == 2)
      this.parent.adapter.setLockStatus(app, toggle.isChecked());
    else
      this.parent.adapter.updateProtection(app, toggle.isChecked());
  }
}
