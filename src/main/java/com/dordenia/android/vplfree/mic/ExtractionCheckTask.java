/*
 * Runs one capture-loop pass on the handler thread and, when it returns 2, sends message 1 so the
 * dialog advances a step; exceptions are printed, not rethrown.
 */
package com.dordenia.android.vplfree.mic;

final class ExtractionCheckTask implements Runnable {

	private VociePrint_Model_Dialog dialog;

	ExtractionCheckTask(VociePrint_Model_Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		try {
				if(dialog.trainThread.captureLoop() == 2) {
					dialog.messageHandler.sendEmptyMessage(1);
				}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
