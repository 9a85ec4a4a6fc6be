/*
 * A preference that stores a float and, when tapped, opens a dialog whose numeric text field is
 * filled with the current value. Save and cancel go to SeekBarSaveListener and
 * SeekBarCancelListener, which receive this preference. value is the in-memory copy shown as the
 * summary, and valueInput is the field of the most recently opened dialog. persistFloat and
 * notifyChanged are overridden with plain calls to super so classes in this package can call them.
 */
package com.dordenia.android.vplfree.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

import com.dordenia.android.vplfree.R;

/**
 * Preference holding a float that is edited as a number in a dialog.
 */
public class SeekBarPreference extends Preference {

	float value;
	EditText valueInput;

	public SeekBarPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(final TypedArray a, final int index) {
		// The XML default as a float, or 0 when it is not a float.
		return a.getFloat(index, 0f);
	}

	@Override
	protected void onSetInitialValue(final boolean restorePersistedValue, final Object defaultValue) {
		// Takes the stored float, or the XML default, which is then written back so later reads
		// find a stored value.
		value = restorePersistedValue ? getPersistedFloat(value) : (Float) defaultValue;
		if (!restorePersistedValue) persistFloat(value);
	}

	@Override
	public CharSequence getSummary() {
		// The summary is always the number itself, e.g. 1.5 shows as "1.5".
		return String.valueOf(value);
	}

	@Override
	protected void onClick() {
		super.onClick();
		// 以目前值開啟數字輸入框
		valueInput = new EditText(getContext());
		// The decimal and signed flags let the keyboard enter values such as "-0.5".
		valueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
				| InputType.TYPE_NUMBER_FLAG_SIGNED);
		valueInput.setText(String.valueOf(value));
		new AlertDialog.Builder(getContext())
				.setTitle(getTitle())
				.setView(valueInput)
				.setPositiveButton(R.string.ok, new SeekBarSaveListener(this))
				.setNegativeButton(R.string.cancel, new SeekBarCancelListener(this))
				.show();
	}

	// 讓同套件的監聽器可以呼叫
	@Override
	protected boolean persistFloat(final float value) {
		return super.persistFloat(value);
	}

	@Override
	protected void notifyChanged() {
		super.notifyChanged();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		final SavedState state = new SavedState(super.onSaveInstanceState());
		// Saves the in-memory value so it can be put back after the preference is rebuilt.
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
		// Redraws the entry so the summary shows the restored number.
		notifyChanged();
	}

	static class SavedState extends BaseSavedState {
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();

		float value;

		SavedState(final Parcel parcel) {
			super(parcel);
			value = parcel.readFloat();
		}

		SavedState(final Parcelable superState) {
			super(superState);
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			super.writeToParcel(dest, flags);
			dest.writeFloat(value);
		}
	}
}
