/*
 * Loads a JSON settings object on each broadcast and uses it to decide what to start. When the
 * FileStore reports ready after prepare(true), the settings are the AppDefaults values; otherwise
 * they are the stored JSON. When check_ServiceStart is true, StartService is started. If
 * check_openStart is also true, the keyguard is disabled first and TestView is opened after the
 * service.
 */
package com.dordenia.android.vplfree.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordenia.android.vplfree.AppDefaults;
import com.dordenia.android.vplfree.StartService;
import com.dordenia.android.vplfree.TestView;
import com.dordenia.android.vplfree.cache.FileStore;

import org.json.JSONException;
import org.json.JSONObject;

public class BootReceiver extends BroadcastReceiver
{
	private static final AppDefaults appDefaults = new AppDefaults();
	/**
	 * Both paths are built once per process from AppDefaults directories plus "spw", and are
	 * passed to the store on every broadcast.
	 */
	private static final String filesSpwPath;
	private static final String libSpwPath;
	/**
	 * Created on first use and kept for later broadcasts delivered to this same receiver instance.
	 */
	private FileStore store;
	private JSONObject config;

	static {
		filesSpwPath = appDefaults.myFilesDir + "spw";
		libSpwPath = appDefaults.myLibDir + "spw";
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// Service起動設定
		if (store == null) store = new FileStore();
		// Paths must be set before prepare, which works on them.
		store.setPaths(filesSpwPath, libSpwPath);
		store.prepare(true);
		if (store.isReady()) {
			config = new JSONObject();
			AppDefaults.putDefaults(config);
		}
		else config = store.readJson();
		try {
			// A missing or non-boolean key throws JSONException, so nothing is started. A null
			// config reaches the NullPointerException branch instead.
			if (config.getBoolean("check_ServiceStart")) {
				if (config.getBoolean("check_openStart")) {
					final KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
					KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock(context.getPackageName());
					// The keyguard is disabled before the service and TestView start, so the
					// opened activity is not behind the system lock.
					keyguardLock.disableKeyguard();
				}
				context.startService(new Intent(context, StartService.class));
				if (config.getBoolean("check_openStart")) {
					final Intent lockScreen = new Intent(context, TestView.class);
					// NEW_TASK is needed because a receiver's context is not an Activity.
					lockScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(lockScreen);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
}
