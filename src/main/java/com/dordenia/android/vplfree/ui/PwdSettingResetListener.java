/*
 * Dialog button handler that first clears the activity's lock pattern view and then cancels the
 * dialog, whichever button was pressed.
 */
package com.dordenia.android.vplfree.ui;

import android.content.DialogInterface;

final class PwdSettingResetListener implements
		android.content.DialogInterface.OnClickListener {
	
	private PwdSetting_PreferencesActivity activity;

	PwdSettingResetListener(
			final PwdSetting_PreferencesActivity pwdSetting_PreferencesActivity) {
		activity = pwdSetting_PreferencesActivity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.lockPatternView.reset();
		dialog.cancel();
	}
}
