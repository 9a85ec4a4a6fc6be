package com.dordenia.android.vplfree;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A touch on the password field places the cursor; the digits come from the keypad, so the
 * system keyboard stays hidden.
 */
final class FirstEditTouchListener implements View.OnTouchListener {
	private FirstActivity activity;

	FirstEditTouchListener(FirstActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// the field itself moves the cursor
		activity.passwordEdit.onTouchEvent(event);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		return true;
	}
}
