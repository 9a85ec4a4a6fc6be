/*
 * Groups entry strings, checked flags, icons and value strings with the preference passed in; all
 * four arrays start null until assigned elsewhere.
 */
package com.dordenia.android.vplfree.ui;

import android.graphics.drawable.Drawable;

final class IconDialogListData {
	private IconDialogListPreference preference;
	String[] entries;
	boolean[] checkedStates;
	Drawable[] icons;
	String[] entryValues;

	IconDialogListData(final IconDialogListPreference preference) {
		this.preference = preference;
	}

}
