package com.dordenia.android.vplfree.ui;

import android.content.DialogInterface;

/**
 * Cancel button of the voice print clean dialog. It only cancels and keeps the voice print.
 */
final class CancelDialogListener implements DialogInterface.OnClickListener {

	private Voiceprint_PreferencesActivity activity;

	CancelDialogListener(final Voiceprint_PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}
