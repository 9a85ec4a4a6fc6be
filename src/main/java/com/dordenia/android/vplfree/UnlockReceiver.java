package com.dordenia.android.vplfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 解锁: closes the lock screen and lets the app it guarded through the service. When the
 * system dialogs are closed (home key, recent apps) the lock stays; only a running voice capture
 * ends.
 */
final class UnlockReceiver extends BroadcastReceiver {
	private TestView view;

	UnlockReceiver(TestView view) {
		this.view = view;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.dordenia.android.vplfree.UNLOCK".equals(action)) {
			if (view.startService != null && TestView.flagPassPackage != null)
				view.startService.unprotectApp(TestView.flagPassPackage);
			view.finish();
		} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
			if (TestView.recording)
				view.uiHandler.sendEmptyMessage(308);
		}
	}
}
