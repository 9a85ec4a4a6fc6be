/*
 * Handles what-codes sent to the dialog's message handler, on the looper of the thread that built
 * it. Code 1 advances the shared static step and redraws that screen. Codes 2 and 3 enable or
 * disable the cancel and quit buttons. Code 6 records a finished model in both the preferences and
 * the JSON config, 7 shows a result text picked by arg1, and 8 shows the database-writing text;
 * other codes are ignored.
 */
package com.dordenia.android.vplfree.mic;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.dordenia.android.vplfree.AppDefaults;
import com.dordenia.android.vplfree.R;

import org.json.JSONException;

final class DialogMessageHandler extends Handler {

	private VociePrint_Model_Dialog dialog;
	
	DialogMessageHandler(VociePrint_Model_Dialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	@Override 
	public final void handleMessage(Message inputMessage) {
		switch (inputMessage.what) {
        case 1:
        	// Incremented before showStep so the redraw uses the new value; from the 0 left by
        	// stopTraining, the first message 1 shows step 1.
        	VociePrint_Model_Dialog.step++;
        	VociePrint_Model_Dialog.showStep(dialog);
        	break;
        	
        case 2:
        	dialog.process2CancelButton.setEnabled(true);
        	dialog.extractionCancelButton.setEnabled(true);
        	dialog.extractionQuitButton.setEnabled(true);
        	break;
        	
        case 3:
        	dialog.process2CancelButton.setEnabled(false);
        	dialog.extractionCancelButton.setEnabled(false);
        	dialog.extractionQuitButton.setEnabled(false);
        	break;
        	
        case 6:
			dialog.setBrandingText(dialog.getResources().getString(R.string.modeltrainingEnd));
			SharedPreferences.Editor editor = dialog.prefs.edit();
			editor.putBoolean("VoicePrintModelIsNull", false);
			// commit() writes synchronously, so the flag is stored before the JSON copy is
			// touched; if the JSON step throws, only the preference holds the new value.
			editor.commit();
			try {
				// 重新读取JSON设置，保留训练期间其它界面保存的值（如ThresholdValue）
				dialog.config = dialog.store.fillJson(dialog.store.readJson(),
						AppDefaults.defaults.size(), AppDefaults.defaults);
				dialog.config.put("VoicePrintModelIsNull", false);
				dialog.store.writeJson(dialog.config);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
        	
        case 7: 
        	switch (inputMessage.arg1) {
			case -10:
				dialog.setBrandingText(dialog.getResources().getString(R.string.firstStatement));
				break;
				
			case -11:
				dialog.setBrandingText(dialog.getResources().getString(R.string.secondStatement));
				break;
				
			case -12:
				dialog.setBrandingText(dialog.getResources().getString(R.string.thirdStatement));
				break;
				
			case -13:
				dialog.setBrandingText(dialog.getResources().getString(R.string.thirdStatement));
				break;

			// An empty message 7 carries arg1 0 and so lands here.
			default:
				dialog.setBrandingText(dialog.getResources().getString(R.string.error));
				break;
			}
			break;
			
        case 8:
        	dialog.setBrandingText(dialog.getResources().getString(R.string.writedb));
			break;
		}
	}
}
