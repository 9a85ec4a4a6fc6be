package com.dordenia.android.vplfree;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The password field takes its digits from the keypad: when it gets the focus the keypad shows
 * and the system keyboard stays hidden.
 */
final class FocusToggleListener implements View.OnFocusChangeListener {
	private TestView view;

	FocusToggleListener(TestView view) {
		this.view = view;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		InputMethodManager imm = (InputMethodManager) view.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		if (hasFocus && view.keyboardLayout != null)
			view.keyboardLayout.setVisibility(View.VISIBLE);
	}
}
