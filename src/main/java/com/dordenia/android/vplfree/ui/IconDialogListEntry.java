/*
 * Holds one entry's icon, title and summary for the given preference; title and summary start as
 * empty strings, the icon as null.
 */
package com.dordenia.android.vplfree.ui;

import android.graphics.drawable.Drawable;

final class IconDialogListEntry {

	private IconDialogListPreference preference;
	Drawable icon;
	String entryTitle;
	String entrySummary;

	IconDialogListEntry(final IconDialogListPreference preference) {
		this.preference = preference;
		entryTitle = "";
		entrySummary = "";
	}
}
