package com.dordenia.android.vplfree;

/**
 * Shows the last input level on the mic level meter (runs on the UI thread).
 */
final class TestStepRunnable implements Runnable {
	private TestView view;

	TestStepRunnable(TestView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		view.micLevelMeter.setLevel(view.volumeLevel);
	}
}
