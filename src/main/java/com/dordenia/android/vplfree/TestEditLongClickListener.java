package com.dordenia.android.vplfree;

import android.view.View;

/**
 * Consumes the long click on the password field, so no copy/paste menu opens.
 */
final class TestEditLongClickListener implements View.OnLongClickListener {
	private TestView view;

	TestEditLongClickListener(TestView view) {
		this.view = view;
	}

	@Override
	public final boolean onLongClick(View v) {
		return view.passwordEdit == v;
	}
}
