package com.dordenia.android.vplfree;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * UI thread messages of the lock screen's voice unlock:
 * 307 starts it, 308 stops it, 306 ends the UI of a finished verification.
 */
final class TestViewHandler extends Handler {
	private TestView view;

	TestViewHandler(TestView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 307:
			TestView.recording = true;
			view.startLevelMeter();
			view.progressSpinner.setVisibility(View.VISIBLE);
			// recognition is set up on the handler thread, off the UI thread
			view.handler.obtainMessage().sendToTarget();
			break;
		case 308:
			if (view.recognitionThread != null)
				view.recognitionThread.reset();
			view.stopLevelMeter();
			view.progressSpinner.setVisibility(View.INVISIBLE);
			TestView.recording = false;
			break;
		case 306:
			// the recorder has already stopped itself
			view.stopLevelMeter();
			view.progressSpinner.setVisibility(View.INVISIBLE);
			TestView.recording = false;
			break;
		}
	}
}
