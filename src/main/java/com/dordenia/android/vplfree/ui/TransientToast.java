package com.dordenia.android.vplfree.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * 短暂提示: a text toast built from a string resource or a message.
 */
public class TransientToast extends Toast {

	private TransientToast(Context context, CharSequence text, int duration) {
		super(context);
		// the system's text toast view, then the text on it
		setView(Toast.makeText(context, text, duration).getView());
		setText(text);
		setDuration(duration);
	}

	public static TransientToast createTextToast(Context context, int resId, int duration) {
		return new TransientToast(context, context.getText(resId), duration);
	}

	/**
	 * Built on the application context, so the toast may outlive the screen that asked for it
	 * (e.g. the lock screen closing right after).
	 */
	public static TransientToast createSafeTextToast(Context context, int resId, int duration) {
		return createTextToast(context.getApplicationContext(), resId, duration);
	}

	public static TransientToast createErrorToast(Context context, String message, int duration) {
		return new TransientToast(context, message, duration);
	}
}
