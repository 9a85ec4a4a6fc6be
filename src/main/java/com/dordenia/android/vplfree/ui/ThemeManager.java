package com.dordenia.android.vplfree.ui;

import android.graphics.Typeface;
import android.util.TypedValue;

import com.dordenia.android.vplfree.VplApp;

/**
 * Looks up the themed fonts and sizes named by {@link UiResourceKey}.
 */
public final class ThemeManager {

	private ThemeManager() {
	}

	/**
	 * The three font keys map to system families; other keys get the default face.
	 */
	public static Typeface getTypeface(final UiResourceKey key) {
		switch (key) {
		case GENERAL_FONT_DIN_DISPLAY_THIN:
			return Typeface.create("sans-serif-thin", Typeface.NORMAL);
		case GENERAL_FONT_DIN_DISPLAY_LIGHT:
			return Typeface.create("sans-serif-light", Typeface.NORMAL);
		case GENERAL_FONT_ARIAL:
			return Typeface.create("sans-serif", Typeface.NORMAL);
		default:
			return Typeface.DEFAULT;
		}
	}

	// 10dp 換算成像素
	public static int getTenDpInPixels() {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f,
				VplApp.getAppContext().getResources().getDisplayMetrics());
	}
}
