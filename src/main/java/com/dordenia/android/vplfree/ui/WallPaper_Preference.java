/*
 * A preference holding one string. onSetInitialValue takes the stored string or the XML default,
 * and writes the default back when nothing is restored. value is carried through instance state by
 * SavedState as a parcel string. It overrides no summary and sends no change notice after a
 * restore.
 */
package com.dordenia.android.vplfree.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Preference holding the wallpaper setting as a string; the value survives a state restore.
 */
public class WallPaper_Preference extends Preference {

	String value;

	public WallPaper_Preference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(final TypedArray a, final int index) {
		// A string default from the XML attribute; TypedArray.getString gives null when it is not
		// a string.
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(final boolean restorePersistedValue, final Object defaultValue) {
		// With no stored value the XML default is used and persisted at once, so later reads find
		// it.
		value = restorePersistedValue ? getPersistedString(value) : (String) defaultValue;
		if (!restorePersistedValue) persistString(value);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final SavedState state = new SavedState(super.onSaveInstanceState());
		state.value = value;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		final SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		value = saved.value;
	}

	static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator CREATOR = new WallPaperPreferenceSavedStateCreator();

		String value;

		SavedState(final Parcel source) {
			super(source);
			// Read order must match writeToParcel: the superclass state first, then the string.
			value = source.readString();
		}

		SavedState(final Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(value);
		}
	}
}
