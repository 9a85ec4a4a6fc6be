package com.dordenia.android.vplfree.ui;

import android.content.DialogInterface;

/**
 * Remembers the row picked in RadioPreference's radio list until OK is pressed.
 */
final class RadioSelectionListener implements DialogInterface.OnClickListener {

	private RadioPreference preference;
	private int selected;

	RadioSelectionListener(final RadioPreference preference, final int selected) {
		this.preference = preference;
		this.selected = selected;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		selected = which;
	}

	final int getSelected() {
		return selected;
	}
}
