/*
 * For every message it receives, posts the recorder's pending task to the recorder's handler and
 * returns true so the message counts as consumed.
 */
package com.dordenia.android.vplfree.mic;

import android.os.Handler;
import android.os.Message;

final class RecorderPostCallback implements Handler.Callback {
	private VoiceRecorder recorder;
	
	RecorderPostCallback(VoiceRecorder recorder) {
		
		this.recorder = recorder;
	}
	

	@Override
	public final boolean handleMessage(Message msg) {
		recorder.handler.post(recorder.pendingTask);
		return true;
	}

}
