/*
 * Turns each message 4 from VoiceCaptureThread into a level for its listener: while recording, it
 * scans the shared sample block for its peak and then clears the peak for the next block.
 */
package com.dordenia.android.vplfree.mic;

import android.os.Handler;
import android.os.Message;

final class AmplitudeHandler extends Handler {

	private VoiceCaptureThread capture;

	AmplitudeHandler(VoiceCaptureThread rec) {
		capture = rec;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 4:
			if (capture.state == RecordState.RECORDING) {
				for (int index = 0; index < capture.samples.length; index++) {
					// The peak starts at 0 and the comparison is signed, so only positive samples
					// raise it; a block peaking at 3883 reports 3883 / 388.3 = 10.0.
					if (capture.samples[index] > capture.amplitude) {
						capture.amplitude = capture.samples[index];
					}
				}
				capture.listener.onAmplitude(((float) capture.amplitude / 388.3f));
				capture.amplitude = 0f;
			}
			break;
		}
	}
}
