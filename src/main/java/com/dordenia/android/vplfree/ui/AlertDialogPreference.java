/*
 * A preference row that keeps no value of its own; a click runs the usual Preference click
 * handling and then opens CustomDialogActivity.
 */
package com.dordenia.android.vplfree.ui;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

public class AlertDialogPreference extends Preference {
	public AlertDialogPreference(final Context context) {
        super(context);
    }
    public AlertDialogPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    public AlertDialogPreference(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
    // Do not store anything in put/get
    @Override
    public boolean isPersistent() {
        return false;
    }
    @Override
    protected void onClick() {
		super.onClick();
		// super.onClick runs first, so any attached click listener fires before the dialog
		// activity is launched.
		Intent intent = new Intent(getContext(), CustomDialogActivity.class);
	    getContext().startActivity(intent);
	}
}
