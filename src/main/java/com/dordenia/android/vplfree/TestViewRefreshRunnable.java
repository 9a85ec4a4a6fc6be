/*
 * Runnable that, when run, calls TestView.startRecognition with its view.
 */
package com.dordenia.android.vplfree;

final class TestViewRefreshRunnable implements Runnable {
	private TestView view;

	TestViewRefreshRunnable(TestView view) {
		this.view = view;
	}

	@Override
	public final void run() {
		TestView.startRecognition(view);
	}
}
