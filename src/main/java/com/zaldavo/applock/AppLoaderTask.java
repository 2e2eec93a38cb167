/*
 * Builds the app lists for the Master screen on a background thread. doInBackground asks the
 * package manager for every launcher activity and sorts them by label. It skips the default
 * launcher and this app's own package, adds entries to Master's static generalList or
 * advancedList, and raises Master.scanCount for each one. Every activity it processes publishes
 * the running count, which onProgressUpdate writes to the count text. onPreExecute shows the
 * progress views and disables refreshing. onPostExecute hides them and calls populateList, so
 * Master.context and Master.settings must be set before the task is executed.
 */
package com.zaldavo.applock;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import java.util.Collections;
import java.util.List;

class AppLoaderTask extends AsyncTask<Void, Integer, Void> {

	AppLoaderTask(Master master) {
		this.master = master;
	}

	@Override
	protected Void doInBackground(Void... params)
    {
        // Only the pool thread running this scan gets the raised priority; the UI callbacks below
        // still run on the main thread.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

            try {
                final PackageManager pm = Master.context.getPackageManager();

                // Get a list of all installed launcher activities
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // A flags value of 0 applies no extra filtering, so every activity that answers
                // MAIN with the LAUNCHER category is returned.
                List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

                // Sort list based on label
                Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));

                // loadCount is the number of resolved activities, skipped ones included, while
                // scanCount counts only the entries actually added, so the two can differ.
                Master.loadCount = list.size();
                // The launcher package is read once, before the loop, and compared without regard
                // to case.
                String launcherPackage = Master.settings.getLauncherPackage(Master.context);

                for (int i = 0; i < Master.loadCount; i++) {
                    // Retrieve an element from the curated list of apps
                    ResolveInfo element = list.get(i);

                    //Retrieve the package name
                    String pkgName = element.activityInfo.applicationInfo.packageName;

                    // The home app gets no entry in either list and publishes no progress.
                    if (pkgName.equalsIgnoreCase(launcherPackage))
                        continue;

                    // Default package type
                    String pkgType = "Third-party application";

                    //Retrive the application label
                    String lblName =
                            element.loadLabel(pm).toString();

                    //Get activity name
                    String actvName = element.activityInfo.name;

                    // Entries are typed as third-party unless isSystemApp says otherwise; the
                    // settings and store packages below have this type replaced with their own
                    // description.
                    if (master.isSystemApp(element))
                        //If this is system package
                        pkgType = "System application";

                    // This app's own package adds nothing and skips the publishProgress call, so
                    // the counter shown does not move for it.
                    if (!pkgName.equalsIgnoreCase("com.zaldavo.applock"))
                    {
                        // An activity labelled "phone" in any case adds two extra advanced entries
                        // that are not its own package: one keyed by the package installer with a
                        // bundled icon, and one keyed "call.incoming" that uses the phone's icon.
                        // Each such activity adds the pair again.
                        if (lblName.equalsIgnoreCase("phone"))
                        {
                            //Add virtual package to prevent installation /uninstallation of any application
                            Bitmap icon = ((BitmapDrawable)Master.context.getResources().getDrawable(R.drawable.more_apps_icon)).getBitmap();
                            // Advanced entries carry icons scaled to 60 by 60 pixels with
                            // filtering; general entries carry no drawable.
                            icon = Bitmap.createScaledBitmap(icon, 60, 60, true);
                            BitmapDrawable drawable = new BitmapDrawable(Master.context.getResources(),icon);
                            boolean locked = Master.settings.isLocked("com.android.packageinstaller");
                            // Advanced entries pass 0 where general entries pass 1 as the fifth
                            // argument; the lock state comes from settings, keyed by the same name
                            // the entry stores.
                            Master.advancedList.add(new AppEntry(drawable,"Install/Uninstall","prevent installing or uninstalling application","com.android.packageinstaller",0,locked));
                            Master.scanCount++;

                            //Add virtual package to prevent incomming call
                            icon = AppLockPrefs.iconBitmap(element.loadIcon(pm));
                            icon = Bitmap.createScaledBitmap(icon, 60, 60, true);
                            drawable = new BitmapDrawable(Master.context.getResources(),icon);
                            locked = Master.settings.isLocked("call.incoming");
                            Master.advancedList.add(new AppEntry(drawable,"Incoming Call","prevent others from taking incoming calls","call.incoming",0,locked));
                            Master.scanCount++;
                        }

                        // Every package except these two goes to the general list; the two listed
                        // here go to the advanced list instead.
                        if (!pkgName.equalsIgnoreCase("com.android.settings") && !pkgName.equalsIgnoreCase("com.android.vending"))
                        {
                            //Create a new application entry
                            boolean locked = Master.settings.isLocked(pkgName);

                            // General entries keep the activity name alongside the package, and
                            // the constructor used here takes no icon.
                            Master.generalList.add(new AppEntry(lblName, pkgType, pkgName, actvName, 1, locked));
                            Master.scanCount++;
                        }
                        else
                        if (!master.containsPackage(pkgName, Master.advancedList))
                        {
                            // The containsPackage check just above keeps a second launcher
                            // activity of the same package from adding another advanced row. When
                            // it passes, the type text is replaced with a description of what
                            // locking that package blocks.
                            if(pkgName.equalsIgnoreCase("com.android.settings"))
                                pkgType = "Prevent force-stop or uninsalling application from system settings";
                            else if(pkgName.equalsIgnoreCase("com.android.vending"))
                                pkgType = "Prevent installing or uninstalling application";

                            // Update the package icon
                            Bitmap icon = AppLockPrefs.iconBitmap(element.loadIcon(pm));
                            icon = Bitmap.createScaledBitmap(icon, 60, 60, true);
                            BitmapDrawable drawable = new BitmapDrawable(Master.context.getResources(),icon);

                            //Create a new pre defined item and add it to pre listview
                            boolean locked = Master.settings.isLocked(pkgName);
                            Master.advancedList.add(new AppEntry(drawable, lblName, pkgType, pkgName, 0, locked));
                            Master.scanCount++;
                        }

                        //Update the progress:
                        publishProgress(Master.scanCount);
                    }
                }
            } catch (Exception e) {
                // Any exception ends the scan early and keeps whatever was already added.
                // onPostExecute still runs and shows those entries.
                e.printStackTrace();
            }
            return null;
        }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onPreExecute runs on the UI thread before doInBackground starts, so the progress views
        // are visible for the whole scan.
        Master.progressBar.setVisibility(View.VISIBLE);
        Master.loadingText.setVisibility(View.VISIBLE);
        // The refreshing flag is cleared only after populateList returns without an exception.
        Master.refreshing = true;
        // refreshButton is null-checked here and in onPostExecute, so the task can run when that
        // button does not exist.
        if (Master.refreshButton!=null)
        Master.refreshButton.setEnabled(false);
    }
    @Override
	protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        Master.progressBar.setVisibility(View.GONE);
        Master.loadingText.setVisibility(View.GONE);
        try
        {
            // populateList reads the lists filled in doInBackground, which has finished by the
            // time this callback runs on the UI thread.
            master.populateList();
            Master.refreshing = false;
            if (Master.refreshButton!=null)
            Master.refreshButton.setEnabled(true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

	@Override
	protected void onProgressUpdate(Integer... values)
    {
        super.onProgressUpdate(values);
        // Only one value is ever published, the scanCount at that moment; for example, after
        // twelve entries have been added the text reads "Apps : 12".
        Master.totalAppsText.setText("Apps : " + values[0]);
    }

	/**
	 * The Master whose isSystemApp, containsPackage and populateList methods the task calls; the
	 * lists themselves are static on Master.
	 */
	final Master master;
}
