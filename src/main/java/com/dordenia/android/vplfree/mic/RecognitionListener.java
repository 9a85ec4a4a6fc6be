/*
 * VoiceSearchDialog answers these by closing, starting the engine, or resetting the recorder.
 */
package com.dordenia.android.vplfree.mic;

public interface RecognitionListener {

	void onDismissRequested();

	void onStartProcessing();

	void onStopProcessing();
}
