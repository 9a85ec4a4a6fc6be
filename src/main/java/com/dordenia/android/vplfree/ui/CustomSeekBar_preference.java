package com.dordenia.android.vplfree.ui;

import android.content.Context;
import android.preference.Preference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dordenia.android.vplfree.R;

/**
 * Preference whose row is a CustomSeekBar. Releasing the bar stores its value as an int under
 * the preference's key (ThresholdValue in "SPPWD").
 */
public class CustomSeekBar_preference extends Preference implements CustomSeekBar.Callback {

	private int value;

	public CustomSeekBar_preference(final Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(final ViewGroup parent) {
		return LayoutInflater.from(getContext()).inflate(R.layout.voice_threshold_seekbar, parent, false);
	}

	@Override
	protected void onBindView(final View view) {
		super.onBindView(view);
		final CustomSeekBar seekBar = (CustomSeekBar) view;
		seekBar.setValue(value);
		seekBar.setListener(this);
	}

	// The stored value wins; otherwise the default the activity set.
	@Override
	protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
		value = restoreValue ? getPersistedInt(value) : (Integer) defaultValue;
	}

	@Override
	public void onComplete() {
		value = CustomSeekBar.getValue();
		persistInt(value);
	}
}
