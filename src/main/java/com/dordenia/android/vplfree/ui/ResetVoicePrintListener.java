package com.dordenia.android.vplfree.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * OK button of the voice print clean dialog. Deletes the model and marks it empty in "SPPWD";
 * the activity's preference listener copies the flag into the JSON settings and disables the
 * clean entry.
 */
final class ResetVoicePrintListener implements DialogInterface.OnClickListener {

	private Voiceprint_PreferencesActivity activity;

	ResetVoicePrintListener(final Voiceprint_PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		Voiceprint_PreferencesActivity.cleanVoicePrint(activity);
		final SharedPreferences.Editor editor = activity.prefs.edit();
		editor.putBoolean("VoicePrintModelIsNull", true);
		editor.commit();
	}
}
