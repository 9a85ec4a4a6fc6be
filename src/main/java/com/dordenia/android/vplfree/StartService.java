/*
 * Runs as a foreground service that keeps the protected package names from the settings JSON and
 * can open the lock screen. onCreate loads settings from FileStore, builds the package list and
 * registers several listeners: a receiver for boot, screen-off and the APP_LOCK action, a
 * call-state listener and a SharedPreferences listener. It then posts the ForegroundAppMonitor
 * poller after 500 ms. The static helpers take the service as an argument and share the static
 * lastPackage, which must be set before launchTestView runs. onSharedPreferenceChanged copies
 * changed preferences into settings and refreshes the derived flags, and onDestroy undoes each
 * registration.
 */
package com.dordenia.android.vplfree;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dordenia.android.vplfree.cache.FileStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StartService extends Service implements
		OnSharedPreferenceChangeListener {
	private SharedPreferences prefs;
	private ActivityManager activityManager;
	List protectedApps;
	JSONObject settings;
	private Runnable poller;
	/**
	 * Which of the two ids is passed to startForeground depends on notificationIconEnabled.
	 */
	private int protectedNotifyId = 123597843;
	private int defaultNotifyId = 0;
	String appLabel = "VPLock";
	String currentApp = "";
	boolean appProtectEnabled = true;
	private boolean notificationIconEnabled = false;
	boolean restedStartEnabled = false;
	private KeyguardLock keyguardLock;
	private boolean keyguardDisabled;
	private BroadcastReceiver receiver = new BootReceiver(this);
	private final IBinder binder = new ServiceBinder(this);
	Handler handler = new Handler();
	private TelephonyManager telephony;
	private PhoneStateListener callStateListener = new CallStateListener(this);
	private FileStore fileStore;
	private static final AppDefaults appDefaults = new AppDefaults();

	private static final String passwordFilePath = "/data/data/com.dordenia.android.vplfree/files/" + "spw";
	private static final String passwordLibPath = "/data/data/com.dordenia.android.vplfree/lib/" + "spw";

	private void showForegroundNotification(String contentText,
			String contentTitle, String activityTitle) {
		// Tapping the ongoing notification opens FirstActivity, the password screen.
		Intent notificationIntent = new Intent(this, FirstActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.notify)
				.setTicker(contentText).setWhen(System.currentTimeMillis())
				.setContentTitle(contentTitle).setContentText(activityTitle)
				.setContentIntent(contentIntent).setOngoing(true).build();
		if (notificationIconEnabled)
			startForeground(protectedNotifyId, notification);
		else
			startForeground(defaultNotifyId, notification);
	}

	// Shows the transparent EmptyActivity, which in turn opens the lock screen
	static void launchEmptyActivity(StartService service) {
		PendingIntent open = PendingIntent.getActivity(service, 0,
				new Intent(service, EmptyActivity.class),
				PendingIntent.FLAG_CANCEL_CURRENT);
		try {
			open.send();
		} catch (PendingIntent.CanceledException e) {
		}
	}

	// True when the package is in the current list of protected apps
	static boolean isProtectedApp(StartService service, String packageName) {
		boolean found = false;
		// Linear scan that stops at the first match. An empty list returns false, and a non-String
		// element would throw ClassCastException at the cast.
		int size = service.protectedApps.size();
		for (int i = 0; i < size; i++) {
			found = ((String) service.protectedApps.get(i)).equals(packageName);
			if (found) {
				break;
			}
		}
		return found;
	}

	// Opens the lock screen for the package stored in lastPackage
	static void launchTestView(StartService service) {
		Intent lockScreen = new Intent(service, TestView.class);
		lockScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// lastPackage is read at send time, so the caller has to set it before calling this.
		lockScreen.putExtra("FlagePassPackage", lastPackage);
		lockScreen.putExtra("isNotBootCompleted_ScreenOff", true);
		lockScreen.putExtra("isTestViewOpenAD", true);
		PendingIntent open = PendingIntent.getActivity(service, 0, lockScreen,
				PendingIntent.FLAG_CANCEL_CURRENT);
		try {
			open.send();
		} catch (PendingIntent.CanceledException e) {
			Log.e(service.getClass().toString(), e.getMessage(), e);
		}
	}

	/**
	 * Example: "a,b," yields [a, b], because split drops trailing empty strings, while "a,,b"
	 * yields [a, "", b]. A missing key prints a stack trace and yields an empty list.
	 */
	private List loadProtectedApps() {
		ArrayList list = new ArrayList();
		String packages = "";
		try {
			packages = settings.getString("SoftwareProtection");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!packages.equals("")) {
			String[] packageNames = packages.split(",");
			for (String appName : packageNames) {
				list.add(appName);
			}
			return list;
		}
		return list;
	}

	public final void disableKeyguard() {
		// The flag keeps disable and reenable calls paired, so repeated calls do nothing. A null
		// lock skips the call entirely.
		if ((!keyguardDisabled) && (keyguardLock != null)) {
			keyguardLock.disableKeyguard();
			keyguardDisabled = true;
		}
	}

	public final void setAppProtectEnabled(boolean isEnabled) {
		// only while the settings switch is on: a paused lock screen must not turn it on
		appProtectEnabled = isEnabled && settings.optBoolean("check_AppProtect");
	}

	public final boolean unprotectApp(String appName) {
		// Removes only the first matching entry and reports whether one was found.
		return protectedApps.remove(appName);
	}

	public final void enableKeyguard() {
		if ((keyguardDisabled) && (keyguardLock != null)) {
			keyguardLock.reenableKeyguard();
			keyguardDisabled = false;
		}
	}

	public final boolean protectApp(String appName) {
		boolean addedProtectedApp = false;
		// Reloads the chosen list from settings on every call and adds appName only if it appears
		// there. A name already in protectedApps is added again.
		List chosenApps = loadProtectedApps();
		if (chosenApps.contains(appName)) {
			protectedApps.add(appName);
			addedProtectedApp = true;
		}
		return addedProtectedApp;
	}

	final String getForegroundPackage() {
		String name = "";
		try {
			// Asks for at most one task. An empty result makes get(0) throw
			// IndexOutOfBoundsException, which returns "".
			List tasks = activityManager.getRunningTasks(1);
			ComponentName topActivity = ((RunningTaskInfo) tasks
					.get(0)).topActivity;
			name = topActivity.getPackageName();
		} catch (IndexOutOfBoundsException e) {
			return "";
		}
		return name;
	}

	/**
	 * Static, so it is shared with launchTestView and any collaborator that sets it.
	 */
	static String lastPackage = "";


	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences("SETTING",
				Context.MODE_PRIVATE);
		fileStore = new FileStore();
		fileStore.setPaths(passwordFilePath, passwordLibPath);
		fileStore.prepare(true);
		// Unlike FirstActivity, the stored JSON is used here as read, without being merged with
		// the defaults.
		if (fileStore.isReady() == true) {
			settings = new JSONObject();
			AppDefaults.putDefaults(settings);
		} else
			settings = fileStore.readJson();
		protectedApps = loadProtectedApps();
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		IntentFilter filter = new IntentFilter(
				"android.intent.action.BOOT_COMPLETED");
		filter.addAction("android.intent.action.SCREEN_OFF");
		filter.addAction("com.dordenia.android.APP_LOCK");
		registerReceiver(receiver, filter);
		keyguardLock = ((KeyguardManager) getSystemService(KEYGUARD_SERVICE))
				.newKeyguardLock(getPackageName());
		keyguardDisabled = false;
		// Each getBoolean throws JSONException when its key is absent, which ends the block at
		// that point.
		try {
			appProtectEnabled = settings.getBoolean("check_AppProtect");
			notificationIconEnabled = settings
					.getBoolean("check_NotificationIcon");
			poller = new ForegroundAppMonitor(this);
			prefs.registerOnSharedPreferenceChangeListener(this);
			restedStartEnabled = settings.getBoolean("check_restedStart");
			// The keyguard is disabled when either the restart flag or the open-start flag is set.
			if (settings.getBoolean("check_restedStart")
					|| settings.getBoolean("check_openStart"))
				disableKeyguard();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Called after notificationIconEnabled is read, so the matching notification id is chosen.
		showForegroundNotification("", "VPLock Free", "");
		telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephony.listen(callStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		// Replaces the handler created at field initialisation; onDestroy removes the poller from
		// this new one.
		handler = new Handler();
		handler.postDelayed(poller, 500L);
	}

	@Override
	public void onDestroy() {
		Log.e("Service", "Stop");
		stopForeground(true);
		// Re-enables the keyguard so it does not stay disabled after the service stops.
		enableKeyguard();
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		handler.removeCallbacks(poller);
		unregisterReceiver(receiver);
		telephony.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		try {
			// Each branch reads the new value from prefs with a default, mirrors it into settings
			// and re-derives the matching field. The file store is not written here.
			if (key.equals("SoftwareProtection")) {
				settings.put("SoftwareProtection",
						prefs.getString("SoftwareProtection", ""));
				protectedApps = loadProtectedApps();
			} else if (key.equals("check_restedStart")) {
				settings.put("check_restedStart",
						prefs.getBoolean("check_restedStart", false));
				restedStartEnabled = settings
						.getBoolean("check_restedStart");
				try {
					if (settings.getBoolean("check_restedStart"))
						disableKeyguard();
					else
						enableKeyguard();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (key.equals("check_SensorOpenScreen")) {
				settings.put("check_SensorOpenScreen",
						prefs.getBoolean("check_SensorOpenScreen", false));

			} else if (key.equals("check_NotificationIcon")) {
				settings.put("check_NotificationIcon",
						prefs.getBoolean("check_NotificationIcon", false));
				notificationIconEnabled = settings
						.getBoolean("check_NotificationIcon");
				// Reposts the foreground notification so the id choice follows the new flag.
				showForegroundNotification("", "VPLock Free", "");
			} else if (key.equals("check_AppProtect")) {
				settings.put("check_AppProtect",
						prefs.getBoolean("check_AppProtect", false));
				appProtectEnabled = settings.getBoolean("check_AppProtect");
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// When the keyguard is already disabled, each start command re-enables it and then
		// disables it again. Otherwise nothing changes.
		if (keyguardDisabled) {
			enableKeyguard();
			disableKeyguard();
		}
	}
}
