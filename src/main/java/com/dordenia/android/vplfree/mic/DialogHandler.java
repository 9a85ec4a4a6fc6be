/*
 * Drives VoiceSearchDialog through its steps from messages that the dialog builds and passes
 * straight to handleMessage, so each case runs at once on the calling thread rather than through a
 * queue. Case 1 starts the engine and the recorder and hooks up the view. Case 3 tears down and
 * falls into case 5, which plays the error sound and closes the dialog.
 */
package com.dordenia.android.vplfree.mic;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dordenia.android.vplfree.R;
import com.dordenia.android.vplfree.ui.ProgressSpinner;

final class DialogHandler extends Handler {

	private VoiceSearchDialog dialog;

	DialogHandler(VoiceSearchDialog voiceSearchDialog) {
		dialog = voiceSearchDialog;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			dialog.recognitionView.prepare();
			dialog.startVoiceProcessing();
			// The spinner field is set only here, so cases 3, 4 and 5 need case 1 to have run
			// first.
			dialog.spinner = (ProgressSpinner) dialog.findViewById(R.id.init_spinny);
			dialog.spinner.setVisibility(View.GONE);
			dialog.recognitionView.setListener(dialog);
			break;		
		case 3:
			dialog.releaseResources();
			dialog.stopRecorder();
			dialog.spinner.setVisibility(View.VISIBLE);
			// Case 5 runs inside this call, so the spinner shown above is hidden again before the
			// method returns.
			msg = new Message();
			msg.what = 5;
			new DialogHandler(dialog).handleMessage(msg);
			break;
		case 4:
			dialog.spinner.setVisibility(View.GONE);
			dialog.recognitionView.showResult(msg.arg1);
			break;
		case 5:
			dialog.spinner.setVisibility(View.GONE);
			dialog.soundPlayer.playSound(R.raw.error1);
			dialog.recognitionView.stopListening();
			dialog.recognitionView.setVisibility(View.GONE);
			dialog.dismiss();
			break;
		}
	}
}
