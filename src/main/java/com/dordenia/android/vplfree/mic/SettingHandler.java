/*
 * Runs VoicePrintSettingDialog's focus step, message 1, which is passed in directly: it hides the
 * loading spinner and has the model view show its notice.
 */
package com.dordenia.android.vplfree.mic;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class SettingHandler extends Handler {

	private VoicePrintSettingDialog dialog;

	SettingHandler(VoicePrintSettingDialog voicesettingDialog) {
		dialog = voicesettingDialog;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			dialog.spinner.setVisibility(View.GONE);
			dialog.modelView.showNotice();
			break;
		}
	}
}
