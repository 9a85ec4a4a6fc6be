/*
 * Switches a RecognitionDialog between its idle and listening views. Cases 1 and 2 swap the views
 * and send 3 or 4 through the dialog's handler. Cases 3 and 4 then start or stop listening and
 * tell the listener, which may be null and is then skipped.
 */
package com.dordenia.android.vplfree.mic;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class RecognitionHandler extends Handler {

	private RecognitionDialog dialog;

	RecognitionHandler(RecognitionDialog rec) {
		dialog = rec;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			dialog.idleView.setVisibility(View.GONE);
			dialog.listeningView.setVisibility(View.VISIBLE);
			dialog.handler.sendEmptyMessage(3);
			break;
		case 2:
			dialog.idleView.setVisibility(View.VISIBLE);
			dialog.listeningView.setVisibility(View.GONE);
			dialog.handler.sendEmptyMessage(4);
			break;

		case 3:
			dialog.startListening();
			if (null != dialog.listener)
				dialog.listener.onStartProcessing();
			break;

		case 4:
			// The listener is told before listening stops, the reverse of the order in case 3.
			if (null != dialog.listener)
				dialog.listener.onStopProcessing();
			dialog.stopListening();
			break;

		}
	}
}
