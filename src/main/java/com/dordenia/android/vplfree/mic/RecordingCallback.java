/*
 * Turns any message on the recording handler into a post of the dialog's recording check on that
 * handler; returning true consumes the message.
 */
package com.dordenia.android.vplfree.mic;

import android.os.Handler;
import android.os.Message;

final class RecordingCallback implements Handler.Callback {
	private VociePrint_Model_Dialog dialog;

	RecordingCallback(VociePrint_Model_Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		dialog.recordingHandler.post(dialog.recordingCheck);
		return true;
	}
}
