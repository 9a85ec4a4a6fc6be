/*
 * Full-screen dialog that checks the speaker by voice. When it gains focus, it starts a
 * VoiceProcess engine and a mode 0 VoiceRecorder. As a LevelMeter, it forwards levels to its
 * RecognitionDialog view. It closes through dismiss() when focus is lost, when the LevelMeter
 * reset or start arrives, or when the view asks. Settings come from the spw store or from
 * AppDefaults, and here they decide only noise reduction. DialogHandler steps are invoked
 * directly, so each one runs on the calling thread.
 */
package com.dordenia.android.vplfree.mic;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.view.WindowManager;

import com.dordenia.android.superlock.audio.VOICEPARA;
import com.dordenia.android.superlock.audio.VoiceParam;
import com.dordenia.android.superlock.audio.VoiceProcess;
import com.dordenia.android.vplfree.AppDefaults;
import com.dordenia.android.vplfree.R;
import com.dordenia.android.vplfree.cache.FileStore;
import com.dordenia.android.vplfree.ui.ProgressSpinner;

import org.json.JSONException;
import org.json.JSONObject;

public final class VoiceSearchDialog extends Dialog implements LevelMeter, RecognitionListener {

	private final static AppDefaults appDefaults = new AppDefaults();
	private final static String recognitionPathFiles = "/data/data/com.dordenia.android.vplfree/files/" + "spw";
	private final static String recognitionPathLib = "/data/data/com.dordenia.android.vplfree/lib/" + "spw";
	private final static Integer soundIds[] = { R.raw.show_results, R.raw.disambig, R.raw.dialing, R.raw.error1, R.raw.error2, R.raw.cancel };

	private VOICEPARA voiceParams[];
	private VoiceProcess voiceProcessor;

	private int stage = 0;
	private Context context;
	SoundPlayer soundPlayer;
	private FileStore modelStore;

	private JSONObject settings;

	ProgressSpinner spinner;
	RecognitionDialog recognitionView;

	private HandlerThread handlerThread;

	private VoiceMarker listener;

	private VoiceRecorder recorder;

	public VoiceSearchDialog(Context c) {
		super(c, R.style.Theme_VoiceSearchDialog);
		stage = 0;
		context = c;
		modelStore = new FileStore();
		modelStore.setPaths(recognitionPathFiles, recognitionPathLib);
		modelStore.prepare(true);

		// As in VoiceRecorder, isReady() being true means defaults are used instead of the stored
		// JSON.
		if (modelStore.isReady()) {
			settings = new JSONObject();
			appDefaults.putDefaults(settings);
		} else {
			settings = modelStore.readJson();
		}

		// Started here and quit only in dismiss().
		handlerThread = new HandlerThread("handler_thread");
		handlerThread.start();
	}

	@Override
	public final void dismiss() {
		// The order is: engine references, recorder, view, then sounds. stopRecorder() joins the
		// capture thread before the view goes and the window closes. A second dismiss (focus lost
		// after reset or start closed it) finds the view gone and does nothing.
		if (recognitionView == null)
			return;
		releaseResources();
		stopRecorder();
		recognitionView.release();
		recognitionView = null;
		soundPlayer.release();
		handlerThread.quit();
		super.dismiss();
	}

	/**
	 * Only drops this dialog's references; the engine parameters are uninitialised by the
	 * recorder's clearResources(), which holds the same array.
	 */
	final void releaseResources() {
		voiceParams = null;
		voiceProcessor = null;
	}

	/**
	 * reset() moves the recorder out of RECORDING so its loop ends. releaseRecorder() frees the
	 * AudioRecord, and clearResources() uninitialises the engine and quits the recorder's handler
	 * thread. join() then waits for run() to return. The recorder reference itself is kept.
	 */
	final void stopRecorder() {
		if (recorder != null) {
			recorder.reset();
			recorder.releaseRecorder();
			recorder.clearResources();
			try {
				recorder.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected final void onCreate(final Bundle savedState) {
		super.onCreate(savedState);
		soundPlayer = new SoundPlayer(context);
		if (!soundPlayer.hasSounds()) {
			soundPlayer.loadSounds(soundIds);
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.editor_dialog);

		recognitionView = (RecognitionDialog) findViewById(R.id.recognition_dialog);
	}

	/**
	 * Called from DialogHandler case 1 and from onStartProcessing(); each call builds a new engine
	 * and replaces the recorder reference. A missing noise-reduction setting throws a
	 * JSONException, which is logged and only skips noise reduction.
	 */
	final void startVoiceProcessing() {
		voiceProcessor = new VoiceProcess();
		int[] status = new int[1];
		voiceParams = voiceProcessor.Voice_TDSVInit(8000, status);

		try {
			if (settings.getBoolean("check_noiseReduction")) {
				final int[] noiseIn = { 1 };
				int paraResult = voiceProcessor.Voice_TDSVSetPara(voiceParams, VoiceParam.DO_NOISE_REDUCTION.getValue(), noiseIn, "int");
				System.out.println("Noise paraResult:" + paraResult);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A recorder is made only for init status 6; otherwise no capture starts. It gets purpose
		// 0, so a verification does not call back reset().
		if (status[0] == 6) {
			recorder = new VoiceRecorder(context, this, voiceParams, 0);
			try {
				
				recorder.start();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		Message message;

		// Losing focus closes the dialog; gaining it runs DialogHandler case 1, which needs the
		// recognitionView set in onCreate().
		if (!hasFocus) {
			dismiss();
		} else {
			message = new Message();
			message.what = 1;
			new DialogHandler(this).handleMessage(message);

		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * The LevelMeter reset runs DialogHandler case 3 and then case 5 within this call: it tears
	 * down, plays the error sound and dismisses.
	 */
	@Override
	public final void reset() {
		Message message = new Message();
		message.what = 3;
		new DialogHandler(this).handleMessage(message);
	}

	@Override
	public final void setLevel(float level) {
		recognitionView.setLevel(level);
	}

	public final void setListener(VoiceMarker listener) {
		this.listener = listener;
	}

	@Override
	public final void show() {
		super.show();
	}

	/**
	 * The LevelMeter start signal closes the dialog; stop is ignored.
	 */
	@Override
	public final void start() {
		dismiss();
	}

	@Override
	public final void stop() {
	}

	@Override
	public final void onDismissRequested() {
		dismiss();
	}

	@Override
	public final void onStartProcessing() {
		startVoiceProcessing();
	}

	/**
	 * Only ends the recorder's capture loop; the AudioRecord and the engine stay until dismiss().
	 */
	@Override
	public final void onStopProcessing() {
		if (recorder != null)
			recorder.reset();
	}

}
