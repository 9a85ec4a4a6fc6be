package com.dordenia.android.vplfree;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A touch on the password field places the cursor and opens the keypad instead of the system
 * keyboard.
 */
final class TestEditTouchListener implements View.OnTouchListener {
	private TestView view;

	TestEditTouchListener(TestView view) {
		this.view = view;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// the field itself moves the cursor
		view.passwordEdit.onTouchEvent(event);
		InputMethodManager imm = (InputMethodManager) view.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		if (event.getAction() == MotionEvent.ACTION_UP && view.keyboardLayout != null)
			view.keyboardLayout.setVisibility(View.VISIBLE);
		return true;
	}
}
