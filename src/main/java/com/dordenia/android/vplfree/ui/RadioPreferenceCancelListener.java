/*
 * Dialog button handler that cancels the dialog it belongs to whichever button was pressed,
 * leaving the preference's value unchanged.
 */
package com.dordenia.android.vplfree.ui;

import android.content.DialogInterface;

final class RadioPreferenceCancelListener implements
		android.content.DialogInterface.OnClickListener {

	private RadioPreference preference;

	RadioPreferenceCancelListener(final RadioPreference preference) {
		this.preference = preference;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int whichButton) {
		dialog.cancel();
	}
}
