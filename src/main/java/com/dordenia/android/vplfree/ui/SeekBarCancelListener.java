/*
 * Button listener that only cancels the dialog it belongs to, so the dialog's cancel handling runs
 * and no preference value is stored.
 */
package com.dordenia.android.vplfree.ui;

import android.content.DialogInterface;

/**
 * A click listener that cancels the dialog.
 * 
 * 
 */
final class SeekBarCancelListener implements DialogInterface.OnClickListener {

    private SeekBarPreference preference;

    SeekBarCancelListener(SeekBarPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
