/*
 * Runs one capture-loop pass on the handler thread and, when it returns 0, sends message 1 so the
 * dialog advances a step; exceptions are printed, not rethrown.
 */
package com.dordenia.android.vplfree.mic;

final class RecordingCheckTask implements Runnable {

	private VociePrint_Model_Dialog dialog;

	RecordingCheckTask(VociePrint_Model_Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
    	try {
			if (dialog.trainThread.captureLoop() == 0) {
				dialog.messageHandler.sendEmptyMessage(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
