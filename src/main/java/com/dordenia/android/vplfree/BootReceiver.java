package com.dordenia.android.vplfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The service's receiver: screen off (lock on screen off), APP_LOCK (lock now) and boot.
 */
final class BootReceiver extends BroadcastReceiver {
	private StartService service;

	BootReceiver(StartService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			if (service.restedStartEnabled)
				StartService.launchEmptyActivity(service);
		} else if ("com.dordenia.android.APP_LOCK".equals(action)) {
			// a lock not bound to an app: unlocking lets no app through
			StartService.lastPackage = "";
			StartService.launchTestView(service);
		} else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			// the system keyguard stays off when the lock screen replaces it
			if (service.settings.optBoolean("check_restedStart")
					|| service.settings.optBoolean("check_openStart")) {
				service.enableKeyguard();
				service.disableKeyguard();
			}
		}
	}
}
