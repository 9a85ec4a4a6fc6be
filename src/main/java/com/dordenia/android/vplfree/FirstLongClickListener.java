package com.dordenia.android.vplfree;

import android.view.View;

/**
 * Consumes the long click on the password field, so no copy/paste menu opens.
 */
final class FirstLongClickListener implements View.OnLongClickListener {
	private FirstActivity activity;

	FirstLongClickListener(FirstActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(View v) {
		return activity.passwordEdit == v;
	}
}
