/*
 * A preference that stores nothing; a click starts a LoadAppsTask, unless one is already running.
 * loadApps builds IconDialogListEntry items: the system package installer first when it exists,
 * then every launcher activity except this app's own. fillEntries copies those entries into
 * parallel arrays for a dialog, checking those whose package name appears in the comma-separated
 * selectedPackages. selectedPackages, listView, iconLoader and sharedPrefs are static, so all
 * instances share them.
 */
package com.dordenia.android.vplfree.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class IconDialogListPreference extends Preference {
	// Variables
	ArrayList appItems;
	AppEntry adapter;
	StringCallback callback;
	AsyncTask loadTask;
	Context context;
	static ListView listView;
	/**
	 * A comma-separated list of package names; the empty string means nothing is selected.
	 */
	static String selectedPackages = "";
	static IconDialogListData iconLoader;
	static SharedPreferences sharedPrefs;

	public IconDialogListPreference(final Context context) {
        super(context);
        this.context = context;
    }
    public IconDialogListPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    public IconDialogListPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    // Do not store anything in put/get
    @Override
    public boolean isPersistent() {
        return false;
    }

    // Fills the dialog arrays from the loaded apps and checks the selected packages
    static void fillEntries(final IconDialogListPreference preference, final CharSequence[] titles,
    		final CharSequence[] packageNames, final Drawable[] icons, final boolean[] checkedItems) {
    	// The caller's arrays must hold at least appItems.size() elements, since every index up to
    	// that size is written.
    	sharedPrefs = preference.getSharedPreferences();
    	String[] selected = new String[preference.appItems.size()];
    	// For "a.b,c.d" the split gives two names, each compared with a package exactly, without
    	// trimming.
    	if (selectedPackages != "") selected = selectedPackages.split(",");
    	for (int i=0; i<preference.appItems.size(); i++) {
    		final IconDialogListEntry entry = (IconDialogListEntry) preference.appItems.get(i);
    		titles[i] = entry.entryTitle;
    		packageNames[i] = entry.entrySummary;
    		icons[i] = entry.icon;
    		if (selectedPackages != "") {
    			checkedItems[i] = false;
    			for (final String packageName : selected) {
    				if (packageName.equals(packageNames[i])) {
    					checkedItems[i] = true;
    					break;
    				}
    			}
    		}
    		else checkedItems[i] = false;
    	}
    }

    /**
     * Queries the package manager and loads a label and icon for every app found.
     */
    final ArrayList loadApps() {
        final ArrayList appList = new ArrayList();
            PackageManager packageManager = this.context.getPackageManager();
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);
			final int length = apps.size();
			// This first entry is used only for the installer; when the installer is missing it is
			// dropped, and the loop makes fresh entries.
			IconDialogListEntry entry = new IconDialogListEntry(this);
			// The system package installer is the first entry, ahead of the launcher apps; a device
			// without it lists the launcher apps alone.
			try {
			final ActivityInfo systemInstallerInfo = packageManager.getActivityInfo(
					new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity"),
					0);
			entry.entryTitle = systemInstallerInfo.loadLabel(getContext().getPackageManager()).toString();
        	entry.icon = systemInstallerInfo.loadIcon(getContext().getPackageManager());
        	entry.entrySummary = systemInstallerInfo.packageName;
        	appList.add(entry);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
        	for (int i=0; i<length; i++) {
        		final ActivityInfo appInfo = apps.get(i).activityInfo;
        		entry = new IconDialogListEntry(this);
        		entry.entryTitle = appInfo.loadLabel(getContext().getPackageManager()).toString();
        		entry.icon = appInfo.loadIcon(getContext().getPackageManager());
        		entry.entrySummary = appInfo.packageName;
        		appList.add(entry);
        		// This app's own launcher entry is added and then removed at once, so it never
        		// shows in the list.
        		if(appInfo.packageName.equals(this.context.getPackageName())) appList.remove(entry);
        	}
        	return appList;
    }

    static void cancelLoading(final IconDialogListPreference preference) {
    	// cancel(false) does not interrupt a doInBackground that is already running, and loadTask
    	// must have been created by an earlier click.
    	preference.loadTask.cancel(false);
    }

    public final void setCallback(final StringCallback callback) {
        this.callback = callback;
    }

    /**
     * Static, so the value is seen by every instance's next fillEntries.
     */
    public static void setSelectedPackages(final String packages) {
    	selectedPackages = packages;
    }

    // Event handlers
	@Override
    protected void onClick() {
		super.onClick();
		sharedPrefs = getSharedPreferences();
		// A load still running is not started again; an AsyncTask runs only once, so a finished
		// one is replaced and execute is called only while the task is PENDING.
		if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) loadTask = new LoadAppsTask(this);
		if (loadTask.getStatus() == AsyncTask.Status.PENDING) loadTask.execute(new Void[0]);
		else Log.e("IconLoading", "App is Loading.");
	}
}
