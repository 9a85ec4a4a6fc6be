/*
 * Handles recorder messages on the thread that built it, reading and writing the recorder's state,
 * samples, amplitude and callback directly. Code 4 reports the buffer's peak sample to the level
 * callback, and code 5 shows a toast chosen by arg1. Code 2 cancels the poll timer, shows a long
 * toast and starts the callback; other codes are ignored.
 */
package com.dordenia.android.vplfree.mic;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dordenia.android.vplfree.R;
import com.dordenia.android.vplfree.ui.TransientToast;

final class RecorderMessageHandler extends Handler {
	private VoiceRecorder recorder;
	
	RecorderMessageHandler(VoiceRecorder recorder) {
		super();
		this.recorder = recorder;
	}
	
	@Override
	public final void handleMessage(Message input) {
		switch (input.what) {
		case 4:
			if (recorder.state == RecordStatus.RECORDING) {
				for (int i = 0; i < recorder.samples.length; i++) {   
					short c = recorder.samples[i];    
					if (c > recorder.amplitude) {    
						recorder.amplitude = c;   
					}   
				}
				recorder.callback.setLevel(recorder.amplitude/388.3f);
				recorder.amplitude = 0.0f;
			}
			break;
			
		case 5:
			// arg1 1 also stops the callback when one is set; -1 only shows the other toast, and
			// any other arg1 does nothing.
			if (input.arg1 == 1) {
				TransientToast.createTextToast(recorder.context, R.string.Myselt, Toast.LENGTH_SHORT).show();
				if (recorder.callback != null) {
					recorder.callback.stop();
				}
			}
			else 
				if (input.arg1 == -1) {
				TransientToast.createSafeTextToast(recorder.context, R.string.NoMyselt, Toast.LENGTH_SHORT).show();
			}
			break;
			
		case 2:
			if(recorder.pollTimer != null)
				recorder.pollTimer.cancel();
			Toast.makeText(recorder.context, "请重新登录", Toast.LENGTH_LONG).show();
			recorder.callback.start();
			break;
			
		default:
			break;
		}
	}
}
