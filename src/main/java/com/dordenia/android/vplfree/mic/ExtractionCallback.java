/*
 * Turns any message on the extraction handler into a post of the dialog's extraction check on that
 * handler; returning true consumes the message.
 */
package com.dordenia.android.vplfree.mic;

import android.os.Handler;
import android.os.Message;

final class ExtractionCallback implements Handler.Callback {
	private VociePrint_Model_Dialog dialog;

	ExtractionCallback(VociePrint_Model_Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		dialog.extractionHandler.post(dialog.extractionCheck);
		return true;
	}

}
