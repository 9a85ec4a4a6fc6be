/*
 * Called by VoiceCaptureThread as capture starts and stops, and with each block's level.
 */
package com.dordenia.android.vplfree.mic;

public interface RecorderListener {
	
	void onRecordingStarted();
	
	void onRecordingStopped();

	void onAmplitude(float amplitude);
}
