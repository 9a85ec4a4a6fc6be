/*
 * Handler callback that ignores the message's contents, reposts the view's statusTask on
 * view.handler and returns true to mark the message handled.
 */
package com.dordenia.android.vplfree;

import android.os.Handler;
import android.os.Message;

final class PostRunnableCallback implements Handler.Callback {
	private TestView view;

	PostRunnableCallback(TestView view) {
		this.view = view;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		view.handler.post(view.statusTask);
		return true;
	}
}
