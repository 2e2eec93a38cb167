/*
 * Holds one row of the lock list: the label and description shown, the package and optional
 * activity used to find its icon, a type code and whether the row is locked. Adapters and toggle
 * handlers read and flip the locked flag, and the icon tasks fill in the icon later.
 */
package com.zaldavo.applock;

import android.graphics.drawable.Drawable;

public class AppEntry
{

  private String label;
  private Drawable icon;
  private String description;
  private String packageName;
  private String activityName;
  private boolean locked;
  private int type;

  public AppEntry() {}

  public AppEntry(Drawable icon, String l, String s, String p, int t, boolean lock)
  {
    this.label = l;
    this.description = s;
    this.packageName = p;
    this.icon = icon;
    this.locked = lock;
    this.type = t;
  }

  /**
   * Leaves the icon null so the list adapter loads it in the background from the package and
   * activity name.
   */
  public AppEntry(String l, String s, String p, String a, int t, boolean lock)
  {
    this.label = l;
    this.description = s;
    this.packageName = p;
    this.activityName = a;
    this.icon = null;
    this.locked = lock;
    this.type = t;
  }

  public String getLabel()
  {
    return this.label;
  }

  public void setIcon(Drawable d)
  {
    this.icon = d;
  }

  public void setLocked(boolean l)
  {
    this.locked = l;
  }

  public String getDescription()
  {
    return this.description;
  }

  public String getPackageName()
  {
    return this.packageName;
  }

  public String getActivityName()
  {
    return this.activityName;
  }

  public Drawable getIcon()
  {
    return this.icon;
  }

  public int getType()
  {
    return this.type;
  }

  public boolean isLocked()
  {
    return this.locked;
  }
}
