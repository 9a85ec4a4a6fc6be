/*
 * A view that walks the user from a notice screen through four recording steps to a processing
 * screen that enrolls and saves a voice model. Clicks run on the UI thread, while the recording
 * and extraction checks run on one background HandlerThread and call the capture thread's
 * captureLoop. A passing check sends message 1 back through messageHandler, which bumps the static
 * step and calls showStep. The start button must run before any check, since it gives the capture
 * thread its parameters and recorder; stopTraining resets step and waits for the capture thread to
 * end.
 */
package com.dordenia.android.vplfree.mic;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordenia.android.superlock.audio.VOICEPARA;
import com.dordenia.android.superlock.audio.VoiceProcess;
import com.dordenia.android.vplfree.AppDefaults;
import com.dordenia.android.vplfree.R;
import com.dordenia.android.vplfree.cache.FileStore;

import org.json.JSONObject;

public class VociePrint_Model_Dialog extends LinearLayout implements View.OnClickListener, RecorderListener {

    private static final AppDefaults appDefaults = new AppDefaults();
    /**
     * Both paths go to store.setPaths in the constructor.
     */
    private static final String filesSpwPath = "/data/data/com.dordenia.android.vplfree/files/" + "spw";
    private static final String libSpwPath = "/data/data/com.dordenia.android.vplfree/lib/" + "spw";
    /**
     * Set up in the constructor with the two paths and prepared before the config is chosen.
     */
    FileStore store;
    /**
     * JSON settings, built from defaults or read from the store at construction and read again
     * before saving in message 6.
     */
    JSONObject config;
    
    private DismissListener listener;
    private TextView titleText;
    SoundIndicator micLevelMeter;
    
    TextView contentText;
    TextView brandingText;
    TextView languageText;
    TextView countdownText;
    private View recorderLayout;// 纪录的布局
    View processingLayout;
    private View extractionLayout;
    
    private View startEndLayout;//开始和初始界面的布局
    
    private View processingLayout2;
    ImageView imageView;
    View bodyView;
    ImageView logoView;// 图标

    private Button recorderStartButton;// 开始按钮
    private Button recorderStopButton;// 停止按钮
    private Button recorderCancelButton;// 取消按钮

    private Button processButton;
    private Button processTryAgainButton;
    private Button processQuitButton;

    Button process2CancelButton;// 取消按钮

    private Button extractionStartButton;
    Button extractionCancelButton;
    Button extractionQuitButton;
    
    private Button startEndStartButton;
    private Button startEndOkButton;
    private Button startEndCancelButton;
    
    
    private Drawable cautionIcon;

    private Context context;
    SharedPreferences prefs;
    
    /**
     * Private background thread that hosts recordingHandler and extractionHandler.
     */
    private HandlerThread handlerThread;
    Handler recordingHandler;
    Handler extractionHandler;
    Handler messageHandler;
    
    /**
     * Created and started in the constructor; the check tasks and most buttons reach the recorder
     * through it.
     */
    VoiceCaptureThread trainThread = null;    
    /**
     * Posted by the two handlers; each task holds this dialog and reaches its trainThread and
     * messageHandler.
     */
    Runnable recordingCheck = new RecordingCheckTask(this);  
    Runnable extractionCheck = new ExtractionCheckTask(this);  
    private VOICEPARA[] voiceParams;
    /**
     * Static, so all instances share one counter; showStep acts on 1 to 4 as recording steps and
     * on 5 as the processing screen, and ignores 0.
     */
    static int step = 0;
    

    
    
    public VociePrint_Model_Dialog(Context context,AttributeSet attributeSet) {
    	
		super(context, attributeSet);
		
		this.context = context;
		
		prefs = getContext().getSharedPreferences("SPPWD", Context.MODE_PRIVATE);
				
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot true makes the inflated views children of this layout, which lets the
		// findViewById calls below find them.
		inflater.inflate(R.layout.voiceprint_setting_dialog, this, true);
		
		titleText = (TextView) findViewById(R.id.text);
		
		imageView = (ImageView) findViewById(R.id.image);
		
		micLevelMeter = (SoundIndicator) findViewById(R.id.mic_level_meter);
		
		logoView = (ImageView) findViewById(R.id.logo);
		
		contentText = (TextView) findViewById(R.id.content_text);
		
		brandingText = (TextView) findViewById(R.id.branding_text);
		
		languageText = (TextView) findViewById(R.id.language_text);
		
		countdownText = (TextView) findViewById(R.id.countdown_text);
		
		bodyView = findViewById(R.id.voiceprint_setting_dialog_body);
		
		recorderLayout = findViewById(R.id.recorder_layout);
		processingLayout = findViewById(R.id.processing_layout);
		extractionLayout = findViewById(R.id.extraction_layout);
		
		startEndLayout = findViewById(R.id.start_end_layout);
		processingLayout2 = findViewById(R.id.processing_layout2);
		
		
		recorderStartButton = (Button) findViewById(R.id.recorder_start_button);
		recorderStopButton = (Button) findViewById(R.id.recorder_stop_button);// 停止按钮
		recorderCancelButton = (Button) findViewById(R.id.recorder_cancel_button);// 取消按钮
				

		processButton = (Button) findViewById(R.id.process_button);
		processTryAgainButton = (Button) findViewById(R.id.process_try_again_button);
		processQuitButton = (Button) findViewById(R.id.process_quit_button);
		
		process2CancelButton = (Button) findViewById(R.id.process2_cancel_button);
		
		
		extractionStartButton = (Button) findViewById(R.id.extraction_start_button);
		extractionCancelButton = (Button) findViewById(R.id.extraction_cancel_button);
		extractionQuitButton = (Button) findViewById(R.id.extraction_quit_button);
		
		
		startEndStartButton = (Button) findViewById(R.id.start_end_start_button);
		startEndOkButton = (Button) findViewById(R.id.start_end_ok_button);
		startEndCancelButton = (Button) findViewById(R.id.start_end_cancel_button);
		
		
		

		// All buttons share this listener; onClick tells them apart by identity.
		recorderStartButton.setOnClickListener(this);
		recorderStopButton.setOnClickListener(this);
		recorderCancelButton.setOnClickListener(this);
		
		processButton.setOnClickListener(this);
		processTryAgainButton.setOnClickListener(this);
		processQuitButton.setOnClickListener(this);
		
		process2CancelButton.setOnClickListener(this);
		
		extractionStartButton.setOnClickListener(this);
		extractionCancelButton.setOnClickListener(this);
		extractionQuitButton.setOnClickListener(this);
		
		startEndStartButton.setOnClickListener(this);
		startEndOkButton.setOnClickListener(this);
		startEndCancelButton.setOnClickListener(this);
		

		titleText.setFocusableInTouchMode(true);

		cautionIcon = context.getResources().getDrawable(R.drawable.caution);
		
		
		store = new FileStore();
		store.setPaths(filesSpwPath, libSpwPath);
		store.prepare(true);
		// A ready store starts from a fresh default config; otherwise the saved JSON is read.
		if (store.isReady()) {
			config = new JSONObject();
			AppDefaults.putDefaults(config);
		} else {
			config = store.readJson();
		}
		handlerThread = new HandlerThread("handler_thread");
		// The thread must be started before getLooper, which otherwise returns null; both handlers
		// share its looper, so recording and extraction checks never run at the same time.
		handlerThread.start();
		recordingHandler = new Handler(handlerThread.getLooper(), new RecordingCallback(this));
		extractionHandler = new Handler(handlerThread.getLooper(), new ExtractionCallback(this));
		// Bound to the constructing thread, so results from the check tasks are handled there, not
		// on the handler thread.
		messageHandler = new DialogMessageHandler(this);
		
        trainThread = new VoiceCaptureThread(this);
		
		trainThread.start();
		
	}
    
    
  //①正在录音的布局
    final void showRecordingStep(int resId, int branding ) {
		// Shows the recorder layout in its idle state, with start and cancel visible and stop
		// hidden, titled by resId with the branding string resource as its prompt.
		bodyView.setBackgroundResource(R.drawable.vs_dialog_blue);

		showLayout(recorderLayout);
				
		recorderStartButton.setVisibility(View.VISIBLE);
		recorderStopButton.setVisibility(View.GONE);
		recorderCancelButton.setVisibility(View.VISIBLE);
		
		micLevelMeter.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
		logoView.setVisibility(VISIBLE);
		
		recorderCancelButton.setBackgroundResource(R.drawable.btn_right);

		brandingText.setVisibility(View.VISIBLE);
		
		languageText.setVisibility(View.VISIBLE);
		
		countdownText.setVisibility(View.GONE);
		
		setTitle(resId);
		setBrandingText(getResources().getString(branding));
		contentText.setVisibility(GONE);
		
	}
    
    private void showLayout(View layout) {
		// Exactly one of the five layouts ends visible; a view with any other id leaves all
		// visibility unchanged.
		switch (layout.getId()) {
        case R.id.recorder_layout:
        	recorderLayout.setVisibility(View.VISIBLE);
    		processingLayout.setVisibility(View.GONE);
    		extractionLayout.setVisibility(View.GONE);
			
    		startEndLayout.setVisibility(View.GONE);
    		processingLayout2.setVisibility(View.GONE);
			break;
        case R.id.processing_layout:
        	recorderLayout.setVisibility(View.GONE);
    		processingLayout.setVisibility(View.VISIBLE);
    		extractionLayout.setVisibility(View.GONE);
    		
    		startEndLayout.setVisibility(View.GONE);
    		processingLayout2.setVisibility(View.GONE);
			break;
        case R.id.extraction_layout:
        	recorderLayout.setVisibility(View.GONE);
    		processingLayout.setVisibility(View.GONE);
    		extractionLayout.setVisibility(View.VISIBLE);
    		
    		startEndLayout.setVisibility(View.GONE);
    		processingLayout2.setVisibility(View.GONE);
			break;
        case R.id.processing_layout2:
        	recorderLayout.setVisibility(View.GONE);
    		processingLayout.setVisibility(View.GONE);
    		extractionLayout.setVisibility(View.GONE);
    		
    		startEndLayout.setVisibility(View.GONE);
    		processingLayout2.setVisibility(View.VISIBLE);
			break;
        case R.id.start_end_layout:
        	recorderLayout.setVisibility(View.GONE);
    		processingLayout.setVisibility(View.GONE);
    		extractionLayout.setVisibility(View.GONE);
    		
    		startEndLayout.setVisibility(View.VISIBLE);
    		processingLayout2.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
    
    final void setTitle(int titleId) {
		titleText.setText(titleId);
	}
    
    // 根据当前步骤切换界面
    static void showStep(VociePrint_Model_Dialog dialog) {
    	// Steps 1 to 4 differ only in their title and prompt strings; step 5 shows the processing
    	// layout, and 0 or anything above 5 changes nothing.
    	if (step == 1) 		
    		dialog.showRecordingStep(R.string.first_step_notice, R.string.first_contextText);
    		
    	else if (step == 2)
    		dialog.showRecordingStep(R.string.second_step_notice, R.string.second_contextText);
    		
    	else if (step == 3)	
        	dialog.showRecordingStep(R.string.third_step_notice, R.string.third_contextText);
    	
    	else if (step == 4)
    		dialog.showRecordingStep(R.string.fourth_step_notice, R.string.fourth_contextText);
    	
    	else if (step == 5) {
    		dialog.bodyView.setBackgroundResource(R.drawable.vs_dialog_blue);

    		dialog.showLayout(dialog.processingLayout);
    		
    		dialog.micLevelMeter.setVisibility(View.VISIBLE);
    		dialog.imageView.setVisibility(View.GONE);
    		dialog.logoView.setVisibility(View.VISIBLE);

    		dialog.brandingText.setVisibility(View.VISIBLE);
    		dialog.languageText.setVisibility(View.VISIBLE);
    		dialog.countdownText.setVisibility(View.GONE);
    		
    		dialog.setTitle(R.string.modeltraining);
    		dialog.setBrandingText(dialog.getResources().getString(R.string.modeltrainingNotice));
    		dialog.contentText.setVisibility( View.GONE);
    	}
    }
    
    @Override
	public final void onRecordingStopped() {
		// Zeroed before stopping so the meter rests empty.
		micLevelMeter.setLevel(0.0f);
		
		micLevelMeter.stop();
	}


    @Override
	public final void onAmplitude(float amplitude) {
		micLevelMeter.setLevel(amplitude);
	}
    
    public final void setListener(DismissListener listener) {
		this.listener = listener;
	}
    
    public final void setBrandingText(String text) {
		// Null hides the view, but non-null text does not show it again; callers that need it
		// visible set that themselves first.
		if (text == null) {
			brandingText.setVisibility(View.GONE);
		} else {
			brandingText.setText(text);
		}
	}
    
    @Override
	public final void onRecordingStarted() {
		micLevelMeter.start();
	}
    
    public final void showNotice() {
		// Returns to the opening screen: start and cancel shown, the meter and prompt texts
		// hidden, and the notice text shown in their place.
		bodyView.setBackgroundResource(R.drawable.vs_dialog_blue);

		showLayout(startEndLayout);
				
		startEndStartButton.setVisibility(View.VISIBLE);
		startEndOkButton.setVisibility(View.GONE);
		startEndCancelButton.setVisibility(View.VISIBLE);
		
		micLevelMeter.setVisibility(View.GONE);
		imageView.setVisibility(View.VISIBLE);
		logoView.setVisibility(GONE);
		
		startEndCancelButton.setBackgroundResource(R.drawable.btn_right);

		brandingText.setVisibility(View.GONE);
		languageText.setVisibility(View.GONE);
		contentText.setVisibility(View.VISIBLE);
		
		
		countdownText.setVisibility(View.GONE);
		
		setTitle(R.string.notice);
		contentText.setText(R.string.notice_content);
		contentText.invalidate();
	}
    
    public final void stopTraining() {
    	// Reset before the thread is stopped, so a restarted run counts from step 1 again.
    	step = 0;
		if (trainThread != null) {
			trainThread.stopIfRecording();
			trainThread.release();
			try {
				// join blocks the calling thread, here the click handler, until the capture thread
				// ends.
				trainThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		
		if (v == startEndStartButton) {
			VoiceProcess vp = new VoiceProcess();
			int[] statusCode = new int[1];
			// Voice parameters must be set and the recorder initialised before the check is
			// queued, since the check calls captureLoop on them.
			voiceParams = vp.Voice_TDSVInit(8000, statusCode);
			trainThread.setVoiceParams(voiceParams);
			trainThread.initRecorder();
			// The empty message makes RecordingCallback post recordingCheck on the handler thread.
			recordingHandler.obtainMessage().sendToTarget();
		}
		
		else if (v == startEndCancelButton) {
			stopTraining();
			// listener must have been set through setListener before this button is clicked.
			listener.onDismiss();
		}
		
		else if (v == startEndOkButton) {
			stopTraining();
		}
		
		else if (v == recorderCancelButton) {
			// Meter, training and the queued extraction check are all stopped before the host is
			// told to dismiss.
			micLevelMeter.stop();
			stopTraining();
			extractionHandler.removeCallbacks(extractionCheck);
			listener.onDismiss();
		}
		
		else if (v == recorderStartButton) {
			recorderStartButton.setVisibility(View.GONE);
			recorderStopButton.setVisibility(View.VISIBLE);
			recorderStopButton.setBackgroundResource(R.drawable.btn_left);
			// Drops any queued recording check so only the extraction check runs from here on.
			recordingHandler.removeCallbacks(recordingCheck);
			
			micLevelMeter.setLevel(0.0f);
			micLevelMeter.start();
			// Queues the extraction check, which advances the step when captureLoop returns 2.
			extractionHandler.obtainMessage().sendToTarget();	
		}
		
		else if (v == recorderStopButton) {
			// After stopping, the start button comes back so the same step can be recorded again;
			// step is not changed.
			micLevelMeter.stop();
			trainThread.stopIfRecording();
			trainThread.resetDetect();
			recorderStopButton.setVisibility(View.GONE);
			recorderStartButton.setVisibility(View.VISIBLE);
			recorderStartButton.setBackgroundResource(R.drawable.btn_left);
		}
		
		else if(v == processButton) {
			// Queued, so when the dialog was built on the UI thread the writing text appears only
			// after this handler returns.
			messageHandler.sendEmptyMessage(8);
			
			processButton.setEnabled(false);
			processTryAgainButton.setEnabled(false);
			Message msg = new Message();
			// enrollAndSave runs synchronously here. Result 0 sends 6; -10 to -13 send 7 with that
			// arg1; any other result sends 7 with arg1 0, which shows the error text.
			switch (trainThread.enrollAndSave()) {
			case 0:
				messageHandler.sendEmptyMessage(6);
				break;
			case -10:
				msg.arg1 = -10;
				msg.what = 7;
				messageHandler.sendMessage(msg);
				break;
			case -11:
				msg.arg1 = -11;
				msg.what = 7;
				messageHandler.sendMessage(msg);
				break;
			case -12:
				msg.arg1 = -12;
				msg.what = 7;
				messageHandler.sendMessage(msg);
				break;
			case -13:
				msg.arg1 = -13;
				msg.what = 7;
				messageHandler.sendMessage(msg);
				break;
			default:
				messageHandler.sendEmptyMessage(7);
				break;
			}
			
			// Re-enabled as soon as enrollAndSave returns, whatever its result.
			processButton.setEnabled(true);
			processTryAgainButton.setEnabled(true);
		}
		
		else if(v == processTryAgainButton) {
			micLevelMeter.stop();
			// Removing the queued check before stopTraining keeps it from calling captureLoop on a
			// released capture thread.
			extractionHandler.removeCallbacks(extractionCheck);
			trainThread.resetDetect();
			// stopTraining zeroes step, and showNotice returns to the opening screen for a fresh
			// run.
			stopTraining();
			showNotice();
		}
		
        else if(v == processQuitButton) {
        	micLevelMeter.stop();
			extractionHandler.removeCallbacks(extractionCheck);
			stopTraining();
			listener.onDismiss();
		}
        
        else if(v == process2CancelButton) {
        	// Only cancels a queued recording check; the view stays as it is.
        	recordingHandler.removeCallbacks(recordingCheck);
		}
        
        else if(v == extractionStartButton) {
        	// Only swaps the buttons; nothing is queued.
        	extractionStartButton.setVisibility(View.GONE);
			extractionCancelButton.setVisibility(View.VISIBLE);
		}
        
        else if(v == extractionCancelButton) {
        	extractionHandler.removeCallbacks(extractionCheck);
			extractionStartButton.setVisibility(View.VISIBLE);
			extractionCancelButton.setVisibility(View.GONE);
		}
        
        else if(v == extractionQuitButton) {
			extractionHandler.removeCallbacks(extractionCheck);
			// Training stops only when a listener is set; the queued check is removed either way.
			if (listener != null) {
				stopTraining();
			}
		}
	}

}
