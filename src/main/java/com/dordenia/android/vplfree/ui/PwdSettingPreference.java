/*
 * A settings entry that holds a dialog given at construction and shows it on each tap, after the
 * base click handling.
 */
package com.dordenia.android.vplfree.ui;

import android.app.Dialog;
import android.content.Context;
import android.preference.Preference;

/**
 * Settings entry that shows its dialog when tapped.
 */
public class PwdSettingPreference extends Preference {

	private Dialog dialog;

	public PwdSettingPreference(final Context context, final Dialog dialog) {
		super(context);
		this.dialog = dialog;
	}

	@Override
	protected void onClick() {
		super.onClick();
		dialog.show();
	}
}
