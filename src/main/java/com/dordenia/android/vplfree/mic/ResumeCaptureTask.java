package com.dordenia.android.vplfree.mic;

/**
 * VoiceRecorder.resumeRecording 用：在新线程中再次运行采集（首次运行时未建好录音器则先建）。
 */
final class ResumeCaptureTask implements Runnable {

	private VoiceRecorder recorder;

	ResumeCaptureTask(VoiceRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public final void run() {
		recorder.run();
	}
}
