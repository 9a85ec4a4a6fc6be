/*
 * States of VoiceRecorder; captureAndProcess() records only from READY and otherwise sets ERROR.
 */
package com.dordenia.android.vplfree.mic;

public enum RecordStatus {
	INITIALIZING, READY, RECORDING, ERROR, STOPPED
}
