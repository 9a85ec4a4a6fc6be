/*
 * States of VoiceCaptureThread; only READY lets captureLoop() start recording.
 */
package com.dordenia.android.vplfree.mic;

public enum RecordState {
	INITIALIZING, READY, RECORDING, ERROR, STOPPED;
}
