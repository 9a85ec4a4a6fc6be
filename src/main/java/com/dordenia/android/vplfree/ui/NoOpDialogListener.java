package com.dordenia.android.vplfree.ui;

import android.content.DialogInterface;

/**
 * OK button of a tip dialog: closes the tip and changes nothing else.
 */
final class NoOpDialogListener implements DialogInterface.OnClickListener {

	private Voiceprint_PreferencesActivity activity;

	NoOpDialogListener(final Voiceprint_PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
