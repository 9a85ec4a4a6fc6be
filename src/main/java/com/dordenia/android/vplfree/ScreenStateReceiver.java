package com.dordenia.android.vplfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * "android.kei.VoiceClose": a verification has ended, the voice UI goes back to idle.
 * UMS_CONNECTED: USB storage takes over, a running voice capture is stopped.
 */
final class ScreenStateReceiver extends BroadcastReceiver {
	private TestView view;

	ScreenStateReceiver(TestView view) {
		this.view = view;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("android.kei.VoiceClose".equals(action)) {
			view.uiHandler.sendEmptyMessage(306);
		} else if ("android.intent.action.UMS_CONNECTED".equals(action)) {
			if (TestView.recording)
				view.uiHandler.sendEmptyMessage(308);
		}
	}
}
