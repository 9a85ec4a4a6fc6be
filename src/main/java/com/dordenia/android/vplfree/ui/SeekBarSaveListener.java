package com.dordenia.android.vplfree.ui;

import android.content.DialogInterface;

/**
 * A click listener that stores the entered value of the preference.
 * 
 * 
 */
final class SeekBarSaveListener implements DialogInterface.OnClickListener {

    private SeekBarPreference preference;

    SeekBarSaveListener(SeekBarPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Empty or non-numeric input stores nothing: the preference keeps its value.
        try {
            preference.value = Float.valueOf(preference.valueInput.getText().toString());
        } catch (NumberFormatException e) {
            return;
        }
        // Persisted before notifyChanged so a refresh reads the new value.
        preference.persistFloat(preference.value);
        preference.notifyChanged();
    }
}
