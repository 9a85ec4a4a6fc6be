/*
 * A preference that reads android:entries and android:entryValues from its XML attributes, shows
 * the entries as a single-choice dialog and stores the chosen int. valueIndex holds the stored int
 * value, not a position. findSelected maps it to its position in entryValues, and value caches the
 * matching entry text, which is used as the summary. The dialog's listeners, separate classes in
 * the package, get this preference and can call persistInt and notifyChanged, which here just call
 * super.
 */
package com.dordenia.android.vplfree.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;

import com.dordenia.android.vplfree.R;

/**
 * Preference that picks one of android:entries in a radio-list dialog and stores the matching
 * int of android:entryValues (an integer-array).
 */
public class RadioPreference extends Preference {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	CharSequence value;
	int valueIndex;
	CharSequence[] entries;
	int[] entryValues;

	public RadioPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Resource ids are read by namespace, and 0 means the attribute is absent, which leaves an
		// empty array, an empty dialog and the plain summary.
		final int entriesId = attrs.getAttributeResourceValue(ANDROID_NS, "entries", 0);
		final int valuesId = attrs.getAttributeResourceValue(ANDROID_NS, "entryValues", 0);
		entries = entriesId != 0 ? context.getResources().getTextArray(entriesId) : new CharSequence[0];
		entryValues = valuesId != 0 ? context.getResources().getIntArray(valuesId) : new int[0];
	}

	// 目前值在 entryValues 中的位置，找不到為 -1
	private int findSelected() {
		for (int i = 0; i < entryValues.length; i++) {
			// Returns the first matching position, e.g. entryValues {5, 10, 15} with valueIndex 10
			// gives 1.
			if (entryValues[i] == valueIndex) return i;
		}
		return -1;
	}

	@Override
	protected Object onGetDefaultValue(final TypedArray a, final int index) {
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(final boolean restorePersistedValue, final Object defaultValue) {
		valueIndex = restorePersistedValue ? getPersistedInt(valueIndex) : (Integer) defaultValue;
		if (!restorePersistedValue) persistInt(valueIndex);
		final int selected = findSelected();
		// A position past the end of entries (arrays of different lengths) or -1 leaves value
		// null, so getSummary falls back to the plain summary.
		value = selected >= 0 && selected < entries.length ? entries[selected] : null;
	}

	@Override
	public CharSequence getSummary() {
		return value != null ? value : super.getSummary();
	}

	@Override
	protected void onClick() {
		super.onClick();
		// The selection listener starts at the current position (-1 if none) and takes each tapped
		// row; it is handed to the OK listener.
		final RadioSelectionListener selector = new RadioSelectionListener(this, findSelected());
		new AlertDialog.Builder(getContext())
				.setTitle(getTitle())
				.setSingleChoiceItems(entries, findSelected(), selector)
				.setPositiveButton(R.string.ok, new RadioPreferenceSelectListener(this, selector))
				.setNegativeButton(R.string.cancel, new RadioPreferenceCancelListener(this))
				.show();
	}

	// 讓同套件的監聽器可以呼叫
	@Override
	protected boolean persistInt(final int value) {
		return super.persistInt(value);
	}

	@Override
	protected void notifyChanged() {
		super.notifyChanged();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Only the stored int is saved; value is rebuilt from it on restore.
		final SavedState state = new SavedState(super.onSaveInstanceState());
		state.valueIndex = valueIndex;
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
		valueIndex = saved.valueIndex;
		// The entry text is looked up again and notifyChanged is called, so the shown summary
		// follows the restored value.
		final int selected = findSelected();
		value = selected >= 0 && selected < entries.length ? entries[selected] : null;
		notifyChanged();
	}

	static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator CREATOR = new RadioPreferenceSavedStateCreator();

		int valueIndex;

		SavedState(final Parcel source) {
			super(source);
			// Read order must match writeToParcel: the superclass state first, then the int.
			valueIndex = source.readInt();
		}

		SavedState(final Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(valueIndex);
		}
	}
}
