/*
 * Applies a radio dialog choice: the selector's current index picks both the display entry and the
 * int value from the preference's arrays, then the value is persisted and notifyChanged is called.
 */
package com.dordenia.android.vplfree.ui;

import android.content.DialogInterface;

final class RadioPreferenceSelectListener implements DialogInterface.OnClickListener {

	private final RadioSelectionListener selector;
	private RadioPreference preference;

	RadioPreferenceSelectListener(final RadioPreference preference,
			final RadioSelectionListener selector) {
		this.preference = preference;
		this.selector = selector;
	}

	@Override
	public final void onClick(final DialogInterface dialog,
			final int whichButton) {
		preference.value = preference.entries[selector.getSelected()];
		preference.valueIndex = preference.entryValues[selector.getSelected()];
		preference.persistInt(preference.valueIndex);
		preference.notifyChanged();
	}
}
