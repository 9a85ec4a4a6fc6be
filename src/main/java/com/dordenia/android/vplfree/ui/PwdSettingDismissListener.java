/*
 * Dialog button handler that cancels the dialog it is attached to whichever button was pressed, so
 * the dialog's cancel path runs.
 */
package com.dordenia.android.vplfree.ui;

import android.content.DialogInterface;

final class PwdSettingDismissListener implements
		android.content.DialogInterface.OnClickListener {
	
	private PwdSetting_PreferencesActivity activity;

	PwdSettingDismissListener(
			final PwdSetting_PreferencesActivity pwdSetting_PreferencesActivity) {
		activity = pwdSetting_PreferencesActivity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}
