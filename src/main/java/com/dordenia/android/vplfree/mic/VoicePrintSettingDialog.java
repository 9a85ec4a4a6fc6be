/*
 * Full-screen dialog that hosts the voiceprint model view. onCreate() loads the shared sounds when
 * none are loaded and wires the view. Gaining window focus hides the loading spinner through
 * SettingHandler, and losing focus stops training and closes the dialog. The view can also close
 * it through onDismiss().
 */
package com.dordenia.android.vplfree.mic;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.WindowManager;

import com.dordenia.android.vplfree.R;
import com.dordenia.android.vplfree.ui.ProgressSpinner;

public final class VoicePrintSettingDialog extends Dialog implements DismissListener {

	private final static Integer soundIds[] = { R.raw.show_results, R.raw.disambig, R.raw.dialing, R.raw.error1, R.raw.error2, R.raw.cancel };

	private Context context;
	private SoundPlayer soundPlayer;

	VociePrint_Model_Dialog modelView;
	ProgressSpinner spinner;

	public VoicePrintSettingDialog(Context c) {
		super(c, R.style.Theme_VoiceSearchDialog);
		context = c;
	}

	@Override
	public final void onDismiss() {
		dismiss();
	}

	@Override
	protected final void onCreate(final Bundle savedState) {
		super.onCreate(savedState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		soundPlayer = new SoundPlayer(context);
		if (!soundPlayer.hasSounds()) {
			getContext().getSystemService(Context.VIBRATOR_SERVICE);
			// Loaded only when the SoundPlayer reports that it has no sounds yet.
			soundPlayer.loadSounds(soundIds);
		}

		setContentView(R.layout.voiceprint_setting_editor_dialog);

		modelView = (VociePrint_Model_Dialog) findViewById(R.id.VociePrint_Model_Dialog);
		spinner = (ProgressSpinner) findViewById(R.id.init_spinny);
		modelView.setListener(this);
	}

	/**
	 * Both branches use views set in onCreate(), which must have run first; stopTraining() runs
	 * before dismiss().
	 */
	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		Message message;

		if (!hasFocus) {
			modelView.stopTraining();
			dismiss();
		} else {
			message = new Message();
			message.what = 1;
			// Called directly, so the spinner is hidden during this focus change rather than by a
			// queued message.
			new SettingHandler(this).handleMessage(message);

		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public final void show() {
		super.show();
	}

}
