package com.dordenia.android.vplfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The device's part that Robolectric does not play: the app's data folder (empty, as after a fresh
 * install) and the system package installer's activity. Test classes load the application lazily,
 * so that the folder is there before VplApp starts.
 */
public final class Device {

	static final String DATA = "/data/data/com.dordenia.android.vplfree/";

	private Device() {
	}

	public static Context prepare() {
		delete(new File(DATA));
		new File(DATA + "lib").mkdirs();
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName(
				"com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity"));
		return context;
	}

	/** Creates StartService and hands its binder to whoever binds to it, as the system does. */
	public static StartService startService(Context context) {
		StartService service = Robolectric.buildService(StartService.class).create().get();
		Intent intent = new Intent(context, StartService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				intent, intent.getComponent(), service.onBind(intent));
		return service;
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
}
