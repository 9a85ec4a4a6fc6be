/*
 * Full-screen lock screen activity whose window is raised to the keyguard dialog type; the user
 * unlocks by numeric password, drawn pattern, shake, or the voice recorder. An instance
 * initializer loads settings from a JSON file store before onCreate runs, and several static flags
 * copy values from them, so those flags are shared by every instance. onCreate builds the keypad
 * and pattern overlays on the main layout and starts a background handler thread. onStart binds
 * StartService, whose keyguard is disabled on connection and may be re-enabled in onDestroy.
 * Password, pattern and shake unlocks each set unlocked and broadcast the UNLOCK action handled by
 * the registered UnlockReceiver.
 */
package com.dordenia.android.vplfree;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.dordenia.android.superlock.audio.VOICEPARA;
import com.dordenia.android.superlock.audio.VoiceParam;
import com.dordenia.android.superlock.audio.VoiceProcess;
import com.dordenia.android.timepage.TimeContainer;
import com.dordenia.android.timepage.TimeListener;
import com.dordenia.android.vplfree.cache.FileStore;
import com.dordenia.android.vplfree.mic.LevelMeter;
import com.dordenia.android.vplfree.mic.SoundIndicator;
import com.dordenia.android.vplfree.mic.SoundPlayer;
import com.dordenia.android.vplfree.mic.VoiceRecorder;
import com.dordenia.android.vplfree.sensor.ShakeCallback;
import com.dordenia.android.vplfree.sensor.ShakeDetector;
import com.dordenia.android.vplfree.ui.ListResultListener;
import com.dordenia.android.vplfree.ui.LockPatternView;
import com.dordenia.android.vplfree.ui.MicProgressSpinner;
import com.dordenia.android.vplfree.ui.TransientToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TestView extends Activity implements ServiceConnection,
		View.OnClickListener, TimeListener, ShakeCallback, LevelMeter, ListResultListener {

	/**
	 * Set from the binder in onServiceConnected and cleared on disconnect; each use checks it for
	 * null first.
	 */
	StartService startService;
	/**
	 * Filled from the FlagePassPackage intent extra in onCreate, and reset to empty if reading the
	 * intent throws.
	 */
	static String flagPassPackage = "";
	/**
	 * Registered in onCreate for the UNLOCK and CLOSE_SYSTEM_DIALOGS actions, and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver unlockReceiver = new UnlockReceiver(this);
	/**
	 * Created lazily by registerSystemReceiver, which both onCreate and onPause call. The null
	 * check there keeps a single registration until onDestroy clears it.
	 */
	private BroadcastReceiver systemEventReceiver;
	private TextView shakeText;
	private TimeContainer timeWidget;

	// password widget layout
	LinearLayout keyboardLayout = null;
	private LinearLayout patternDialog = null;
	private View keyboardView;
	EditText passwordEdit;
	private Button loginButton;
	private LinearLayout keyboardPanel1, keyboardPanel2;
	private ImageView arrowOut, arrowIn;
	private AnimationDrawable arrowAnimation;

	// lock pattern
	private LockPatternView patternView;
	private ImageButton patternButton;
	/**
	 * Last pattern reported through onResult; cleared when singleButton closes the pattern dialog.
	 */
	private List patternList = null;
	private static boolean needPattern = false;

	// voice recognition
	static boolean recording = false;
	/**
	 * Latest value passed to setLevel, read by levelUpdateTask on the UI thread.
	 */
	float volumeLevel = 0;
	/**
	 * Created once by startRecognition and reused afterwards through resumeRecording. onDestroy
	 * resets, releases and joins it.
	 */
	VoiceRecorder recognitionThread;
	VOICEPARA[] voiceParams;

	private ImageButton recordButton;
	SoundIndicator micLevelMeter;
	MicProgressSpinner progressSpinner;

	/**
	 * startRecognition creates a recorder only while this is 0.
	 */
	int micState = 0;

	// voice print
	private final static String passwordFilePath = "/data/data/com.dordenia.android.vplfree/files/" + "spw";
	private final static String passwordLibPath = "/data/data/com.dordenia.android.vplfree/lib/" + "spw";	
	/**
	 * Each voice print exists as a files copy and a lib copy. onClick refuses to record only when
	 * both are missing.
	 */
	private final static String voicePrintFilePath = "/data/data/com.dordenia.android.vplfree/files/" + "pBuf";
	private final static String voicePrintLibPath = "/data/data/com.dordenia.android.vplfree/lib/" + "pBuf";
	private File voicePrintFile;
	private File voicePrintLibFile;
	
	// sensor
	ShakeDetector sensorMonitor = null;

	// threads
	Handler handler;
	/**
	 * Receives the numeric message codes sent from onClick and reset; TestViewHandler decides what
	 * each one does.
	 */
	Handler uiHandler;
	/**
	 * Background looper thread for handler; started in onCreate and quit in onDestroy.
	 */
	private HandlerThread handlerThread;

	// main layout
	private RelativeLayout mainLayout;
	private PackageManager packageManager;

	// LayoutInflater
	private static LayoutInflater keyboardInflater = null;
	private static LayoutInflater patternInflater = null;
	/**
	 * Static and set in onCreate, so showMessage builds toasts on the most recently created
	 * instance; onDestroy nulls it.
	 */
	private static Context context = null;
	/**
	 * When true, the package is neither added to nor removed from preferred, losing focus does not
	 * close system dialogs, and keys are not swallowed.
	 */
	static boolean isNotBootCompletedScreenOff = false;
	private static boolean testViewOpenAd = false; // 廣告
	static boolean sensorOpenScreen = false; // 摇晃手機　解鎖

	private static final AppDefaults appDefaults = new AppDefaults();

	/**
	 * Each unlock path sets this before broadcasting. onPause reads it to decide whether to turn
	 * app protection on, and onCreate clears it.
	 */
	private static boolean unlocked = false;
	/**
	 * Stored pattern string compared in onResult; an empty value disables the pattern button in
	 * onStart.
	 */
	private static String lockPattern = "";
	/**
	 * Never reassigned in this class, so the clock widget is placed at the layout's origin.
	 */
	private static int x = 0, y = 0;
	private FileStore settingsStore;
	JSONObject settings;

	// true while no password has been set
	private static boolean noPassword = true;
	private static boolean autoStart = false;
	/**
	 * Copied from check_restedStart; when true, onDestroy does not re-enable the keyguard.
	 */
	private static boolean restedStart = false;

	/**
	 * Raw sounds loaded into soundPlayer in onCreate, but only when it holds none yet.
	 */
	private static final Integer[] sounds = new Integer[] {
			R.raw.show_results, R.raw.disambig, R.raw.dialing, R.raw.error1,
			R.raw.error2, R.raw.cancel, };

	private FrameLayout adContainer;
	private AdView adView;
	/**
	 * Posted to the UI thread by setLevel for each new level.
	 */
	private Runnable levelUpdateTask = new TestStepRunnable(this);

	Runnable statusTask = new TestViewRefreshRunnable(this);

	SoundPlayer soundPlayer;
	VplApp app;
	
	{
		// Runs before onCreate, so settings and the static flags are ready when the UI is built.
		// When the store reports ready, AppDefaults fill a fresh object; unlike VplApp, they are
		// not written back here. Otherwise the stored JSON is read.
		try {
			settingsStore = new FileStore(); 
			settingsStore.setPaths(passwordFilePath, passwordLibPath);
			settingsStore.prepare(true);
			if (settingsStore.isReady()) {
				settings = new JSONObject();
				appDefaults.putDefaults(settings);
			} else {
				settings = settingsStore.readJson();
			}
			
			// An empty stored PWD means no password has been set.
			noPassword = settings.getString("PWD").equals("");
			autoStart = settings.getBoolean("check_openStart");
			restedStart = settings.getBoolean("check_restedStart");
			sensorOpenScreen = settings.getBoolean("check_SensorOpenScreen");
			lockPattern = settings.getString("LOCKPATTERN");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// set keypad button OnClick listener
	private void bindKeyButton(int buttonID) {
		// keyboardView must already be inflated, so this runs only after onCreate inflates the
		// keypad layout.
		Button b = (Button) keyboardView.findViewById(buttonID);
		b.setOnClickListener(this);
	}

	private void showMessage(int msgid) {
		// The error sound plays only when app music is disabled; the toast is shown either way.
		if( !app.isMusicEnabled() )
			soundPlayer.playSound(R.raw.error2);

		TransientToast t = TransientToast.createSafeTextToast(context, msgid, Toast.LENGTH_SHORT);
		t.show();
	}

	// keypad button onClick event
	private void appendDigit(String digits) {
		// Inserts at the cursor rather than at the end. For example, text 12 with the cursor after
		// 1 and digit 5 gives 152.
		Editable digitsText = passwordEdit.getText();
		int start = passwordEdit.getSelectionStart();
		digitsText.insert(start, digits);
	}

	private void setAdVisible(boolean visible) {
		if (visible)
			adContainer.setVisibility(View.VISIBLE);
		else
			adContainer.setVisibility(View.GONE);
	}

	// creates the recognition thread on first use, otherwise resumes it
	static void startRecognition(TestView view) {
		// The first call initialises the voice engine with 8000 and optionally turns on noise
		// reduction. It starts a VoiceRecorder only when the engine reports status 6; later calls
		// just resume the existing thread.
		if (view.recognitionThread == null) {
			VoiceProcess process = new VoiceProcess();
			// A one-element array serves as an out parameter for the init status.
			int[] status = new int[1];
			view.voiceParams = process.Voice_TDSVInit(8000, status);
			try {
				if (view.settings.getBoolean("check_noiseReduction")) {
					// The parameter value is passed as a one-element int array, tagged with the
					// type name int.
					int[] enabled = {1};
					process.Voice_TDSVSetPara(view.voiceParams, VoiceParam.DO_NOISE_REDUCTION.getValue(), enabled,
							"int");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// On any other status recognitionThread stays null, so the next call tries
			// initialisation again.
			if (status[0] == 6) {
				if (view.recognitionThread == null && view.micState == 0) {
					view.recognitionThread = new VoiceRecorder(view, view, view.voiceParams, 1);
				}
				view.recognitionThread.start();
			}
		} else {
			view.recognitionThread.resumeRecording();
		}
	}

	@Override
	public void onAttachedToWindow() {
		// Raises the window to the keyguard dialog type once it is attached.
		this.getWindow().setType(
				WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
	}

	// onClick method
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Opening the pattern dialog first stops any recording and hides the keypad, so only one
		// input panel is visible.
		case R.id.pattern_button:
			if (recording)
				uiHandler.sendEmptyMessage(308);

			if (keyboardLayout.getVisibility() == View.VISIBLE) {
				keyboardLayout.setVisibility(View.GONE);
			}
			patternDialog.setVisibility(View.VISIBLE);
			break;

		case R.id.singleButton:
			// Closing the dialog also discards the pattern drawn so far.
			patternView.clearPattern();
			patternList = null;
			patternDialog.setVisibility(View.GONE);

			break;


		// speech recognition
		case R.id.recorder_start_button:
			// Recording can start only while neither the pattern dialog nor the keypad is shown.
			// With either one shown, a press can still stop a running recording.
			if (patternDialog.getVisibility() != View.VISIBLE && keyboardLayout.getVisibility() != View.VISIBLE) {
				if (recording){
					uiHandler.sendEmptyMessage(308);
					
				} else{
					try{
					voicePrintFile = new File(voicePrintFilePath);
					voicePrintLibFile = new File(voicePrintLibPath);

					// Refuses only when the settings say there is no voice print model and neither
					// voice print file exists.
					if( settings.getBoolean("VoicePrintModelIsNull") && !voicePrintFile.exists() && !voicePrintLibFile.exists() ){
							showMessage(R.string.VoiceModelNotInclude);
							
					} else {
						uiHandler.sendEmptyMessage(307);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
			} else if( recording ){
				uiHandler.sendEmptyMessage(308);
			}
			break;

		case R.id.ImageButton_keyboard: {
			if (keyboardLayout.isShown()) {
				keyboardLayout.setVisibility(View.GONE);

			} else {

				keyboardLayout.setVisibility(View.VISIBLE);
			}
		}
			break;


		// Tapping the password field shows the keypad if it is hidden, then falls through to the
		// login case and checks the password at once.
		case R.id.keyboard_edit_login:
			if (!keyboardLayout.isShown()) {
				keyboardLayout.setVisibility(View.VISIBLE);

			}
		case R.id.keyboard_btn_login:

			try {
				
				// Stored PWD is comma separated, and only its first field is compared with the
				// hash of the trimmed input. For example, a stored value of H,extra matches input
				// whose hash is H.
				if( PasswordHasher.hash( passwordEdit.getText().toString().trim() ).equals( settings.getString("PWD").split(",")[ 0 ] ) ){
					// unlocked is set before the broadcast, so onPause does not turn app
					// protection back on.
					unlocked = true;
					Intent unLock = new Intent("com.dordenia.android.vplfree.UNLOCK");
					sendBroadcast(unLock);
					} else {
						showMessage(R.string.str_pwd_WPWD);
					}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			break;

		case R.id.button_key1:
			appendDigit("1");

			break;

		case R.id.button_key2:
			appendDigit("2");

			break;

		case R.id.button_key3:
			appendDigit("3");
			break;

		case R.id.button_key4:
			appendDigit("4");

			break;

		case R.id.button_key5:
			appendDigit("5");

			break;

		case R.id.button_key6:
			appendDigit("6");

			break;

		case R.id.button_key7:
			appendDigit("7");

			break;

		case R.id.button_key8:
			appendDigit("8");

			break;

		case R.id.button_key9:
			appendDigit("9");

			break;

		case R.id.button_key0:
			appendDigit("0");

			break;

		case R.id.button_keycancel:
			passwordEdit.setText("");

			break;

		case R.id.button_keyclear:
			// Deletes the character before the cursor; at position 0 there is nothing to remove.
			int start = passwordEdit.getSelectionStart();
			if (start != 0) {
				passwordEdit.getText().delete(start - 1, start);
			}
			break;

		case R.id.kb_linearlayout1:

			// Expands the keypad. It stops recording, closes the pattern dialog, slides panel 2
			// and the keypad in, and switches to the inward arrow animation.
			if (recording) {
				uiHandler.sendEmptyMessage(308);
			}
			if (patternDialog.getVisibility() == View.VISIBLE) {
				patternDialog.setVisibility(View.GONE);
			}

			slideOutAnim = AnimationUtils.loadAnimation(this,
					R.anim.push_left_in);
			keyboardPanel1.startAnimation(slideOutAnim);
			keyboardPanel1.setVisibility(View.INVISIBLE);
			keyboardPanel2.setVisibility(View.VISIBLE);
			keyboardLayout.setVisibility(View.VISIBLE);
			slideInAnim = AnimationUtils.loadAnimation(this,
					R.anim.slide_bottom_to_top);
			keyboardLayout.startAnimation(slideInAnim);
			// set background resources
			arrowAnimation.stop();
			arrowAnimation = (AnimationDrawable) arrowIn.getBackground();
			arrowAnimation.start();

			break;

		case R.id.kb_linearlayout2:

			// Collapses the keypad, shows panel 1 again and switches back to the outward arrow
			// animation.
			slideOutAnim = AnimationUtils.loadAnimation(this,
					R.anim.push_left_out);
			keyboardPanel2.startAnimation(slideOutAnim);
			keyboardPanel2.setVisibility(View.INVISIBLE);
			keyboardPanel1.setVisibility(View.VISIBLE);
			slideInAnim = AnimationUtils.loadAnimation(this,
					R.anim.slide_top_to_bottom);
			keyboardLayout.setVisibility(View.GONE);

			// set background resources
			arrowAnimation.stop();
			arrowAnimation = (AnimationDrawable) arrowOut.getBackground();
			arrowAnimation.start();

			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// set VPL config
		super.onCreate(savedInstanceState);

		// Static flags outlive an instance, so they are reset for each new lock screen.
		unlocked = false ;
		recording = false;
		getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, which the platform enforces.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.text_view);

		app = (VplApp) this.getApplication();
		context = this;

		shakeText = (TextView) findViewById(R.id.txt_shakeScreen_oNoFF);
		mainLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);

		timeWidget = (TimeContainer) findViewById(R.id.TimeContain_widget);
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y);
		timeWidget.setLayoutParams(layoutParams);
		TimeContainer.start(this);

		// add ad view
		adContainer = (FrameLayout) findViewById(R.id.ad);
		adView = new AdView(this, AdSize.a, "YOUR_ADMOB_PUBLISHER_ID");
		adContainer.addView(adView);
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest();

		Set<String> keywords = new HashSet<String>();
		keywords.add("Android");
		keywords.add("game");
		keywords.add("application");
		keywords.add("shopping");
		keywords.add("music");
		keywords.add("video");
		keywords.add("sex");
		keywords.add("app");
		adRequest.setKeywords(keywords);
		adRequest.a();
		adView.loadAd(adRequest);
		// The ad stays hidden unless the intent asks for it with isTestViewOpenAD.
		setAdVisible(false);

		// virtual keyboard
		passwordEdit = (EditText) findViewById(R.id.keyboard_edit_login);
		loginButton = (Button) findViewById(R.id.keyboard_btn_login);
		keyboardPanel1 = (LinearLayout) findViewById(R.id.kb_linearlayout1);
		keyboardPanel2 = (LinearLayout) findViewById(R.id.kb_linearlayout2);
		arrowOut = (ImageView) findViewById(R.id.key_arrow_out);

		arrowIn = (ImageView) findViewById(R.id.key_arrow_in);
		patternButton = (ImageButton) findViewById(R.id.pattern_button);

		// pattern
		patternInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with mainLayout as root attaches the overlay to the main layout and returns
		// that root; the dialog's views are then looked up in it.
		View patternLayout = patternInflater.inflate(
				R.layout.lock_pattern_layout, mainLayout);

		Button singleButton = (Button) patternLayout
				.findViewById(R.id.singleButton);
		singleButton.setOnClickListener(this);

		patternView = (LockPatternView) patternLayout
				.findViewById(R.id.pattern1);
		patternView.setOnPatternListener(this);

		patternDialog = (LinearLayout) patternLayout
				.findViewById(R.id.PatternDlg);

		// Alpha 200 out of 255 leaves the dialog background partly see-through.
		int alpha = 200;
		patternDialog.getBackground().setAlpha(alpha);

		patternDialog.setVisibility(View.GONE);

		// sound pool
		soundPlayer = new SoundPlayer(this);
		
		if( !soundPlayer.hasSounds() )
			soundPlayer.loadSounds( sounds );
		
		try {
			// Missing extras fall back to null for the string and false for the booleans. The
			// catch resets two of the fields if reading the intent throws.
			Intent intent = this.getIntent();
			flagPassPackage = intent.getStringExtra("FlagePassPackage");
			isNotBootCompletedScreenOff = intent.getBooleanExtra(
					"isNotBootCompleted_ScreenOff", false);
			testViewOpenAd = intent.getBooleanExtra("isTestViewOpenAD", false);
			setAdVisible(testViewOpenAd);
		} catch (Exception e) {
			flagPassPackage = "";
			isNotBootCompletedScreenOff = false;
		}

		// package manager
		if (!isNotBootCompletedScreenOff) {
			packageManager = getPackageManager();
			String packageName = getPackageName();
			packageManager.addPackageToPreferred(packageName);
			
		}

		// set receiver to IntentFilter
		IntentFilter unlockIntentFilter = new IntentFilter("com.dordenia.android.vplfree.UNLOCK");
		unlockIntentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		// only senders holding the app's own signature permission can unlock
		registerReceiver(unlockReceiver, unlockIntentFilter, "com.dordenia.android.vplfree.permission.UNLOCK", null);

		// password keyboard
		keyboardInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Also attaches to mainLayout. It must come before the bindKeyButton calls, which search
		// keyboardView.
		keyboardView = keyboardInflater.inflate(R.layout.keyboard_layout,
				mainLayout);
		keyboardLayout = (LinearLayout) keyboardView
				.findViewById(R.id.keyboard_layoutbg);

		bindKeyButton(R.id.button_key1);
		bindKeyButton(R.id.button_key2);
		bindKeyButton(R.id.button_key3);
		bindKeyButton(R.id.button_key4);
		bindKeyButton(R.id.button_key5);
		bindKeyButton(R.id.button_key6);
		bindKeyButton(R.id.button_key7);
		bindKeyButton(R.id.button_key8);
		bindKeyButton(R.id.button_key9);
		bindKeyButton(R.id.button_key0);
		bindKeyButton(R.id.button_keycancel);
		bindKeyButton(R.id.button_keyclear);
		keyboardLayout.setVisibility(View.GONE);

		passwordEdit.setOnFocusChangeListener(new FocusToggleListener(this));
		passwordEdit.setOnTouchListener(new TestEditTouchListener(this)) ;
		passwordEdit.setOnLongClickListener( new TestEditLongClickListener(this) );
		registerSystemReceiver();

		// speech recognition
		recordButton = (ImageButton) findViewById(R.id.recorder_start_button);
		recordButton.setOnClickListener(this);
		micLevelMeter = (SoundIndicator) findViewById(R.id.mic_level_meter);
		progressSpinner = (MicProgressSpinner) findViewById(R.id.mic_ProgressSpinner);

		// The thread is started before its looper is requested, because getLooper returns null for
		// a thread that has not started.
		handlerThread = new HandlerThread("handler_thread");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper(),
				new PostRunnableCallback(this));

		uiHandler = new TestViewHandler(this);

	}

	@Override
	protected void onDestroy() {

		if (adView != null)
			adView.a();
		adView = null;
		adContainer = null;
		if (keyboardLayout != null)
			keyboardLayout = null;

		if (keyboardInflater != null)
			keyboardInflater = null;

		if (context != null)
			context = null;

		arrowAnimation.stop();

		soundPlayer.release();
		timeWidget.release();
		timeWidget = null;

		// Exceptions from removing the preferred package are ignored so teardown continues.
		try {
			if (!isNotBootCompletedScreenOff) {
				packageManager.removePackageFromPreferred(getPackageName());
			}
		} catch (Exception e) {
		}
		
		// Re-enables the keyguard only when the service is bound and check_restedStart was off
		// when settings were loaded.
		if (startService != null && !restedStart){
			startService.enableKeyguard();

		}

		unregisterReceiver(unlockReceiver);
		this.unbindService(this);
		handlerThread.quit();
		// The recorder is reset and released before join, so the join can return once the thread
		// finishes.
		if (recognitionThread != null) {
			recognitionThread.reset();
			recognitionThread.releaseRecorder();
			recognitionThread.clearResources();

			try {
				recognitionThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (voiceParams != null) {
			voiceParams = null;
		}
		if (systemEventReceiver != null) {
			unregisterReceiver(systemEventReceiver);
			systemEventReceiver = null;
		}

		super.onDestroy();

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyevent) {

		// keys are swallowed while the screen is locked by a password
		boolean handled = true;
		// With a password set and outside the screen-off case, every key is consumed here.
		// Otherwise back goes to the home screen and finishes the activity, search is swallowed,
		// and other keys get default handling.
		if( isNotBootCompletedScreenOff || noPassword ){
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				// back to main dock
				setAdVisible(false);

				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else if (keyCode != KeyEvent.KEYCODE_SEARCH) {
				handled = super.onKeyDown(keyCode, keyevent);
			}
		}
		return handled;

	}


	@Override
	protected void onPause() {
		super.onPause();
		// Leaving without unlocking turns on the service's app protection. registerSystemReceiver
		// does nothing if the receiver is already registered.
		if( !unlocked && startService != null )
			startService.setAppProtectEnabled( true );

		registerSystemReceiver();

	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// Casts the binder to ServiceBinder to get direct access to StartService, then disables
		// its keyguard while this screen is in use.
		ServiceBinder binder = (ServiceBinder) service;
		startService = binder.service;
		
		if( startService != null )
			startService.disableKeyguard();

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		startService = null;

	}

	private void registerSystemReceiver(){
		if( systemEventReceiver == null ){
			systemEventReceiver = new ScreenStateReceiver(this) ;
			IntentFilter systemEventFilter = new IntentFilter() ;
			systemEventFilter.addAction("android.kei.VoiceClose");
			systemEventFilter.addAction("android.intent.action.UMS_CONNECTED") ;
			registerReceiver(systemEventReceiver , systemEventFilter) ;
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// onServiceConnected runs after this bind completes. arrowAnimation is first assigned
		// here, before onClick or onWindowFocusChanged use it.
		Intent serviceIntent = new Intent(this, StartService.class);
		bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
		loginButton.setOnClickListener(this);
		keyboardPanel1.setOnClickListener(this);
		keyboardPanel2.setOnClickListener(this);
		arrowAnimation = (AnimationDrawable) arrowOut.getBackground();
		hasher = new PasswordHasher();
		patternButton.setOnClickListener(this);
		// Both checks test for an empty pattern; with none stored, the pattern button stays
		// disabled.
		if (lockPattern == "" || lockPattern.equals("")) {
			patternButton.setEnabled(false);
		}

		sensorMonitor = new ShakeDetector(this);
		sensorMonitor.setListener(this);
		shakeText.setText((sensorOpenScreen ? R.string.on : R.string.off));
		// Shake detection starts only when enabled in settings and the static
		// ShakeDetector.isRunning reports that no detector is running yet.
		if (!ShakeDetector.isRunning() && sensorOpenScreen)
			sensorMonitor.start();
	}

	@Override
	protected void onStop() {
		// Stops the detector only if one is running, then drops the references that onStart
		// recreates.
		if (ShakeDetector.isRunning())
			sensorMonitor.stop();

		if (hasher != null)
			hasher = null;

		if (sensorMonitor != null)
			sensorMonitor = null;

		super.onStop();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		// On gaining focus the arrow animation is toggled rather than simply started; on losing
		// focus a running animation is stopped.
		if(hasFocus){
			
			if(arrowAnimation.isRunning()){
				
				arrowAnimation.stop();
				
			} else {
				
				arrowAnimation.start();

			}
		} else if(arrowAnimation.isRunning()){
				
			arrowAnimation.stop();
				
		}
		
		// close system dialogs and collapse the status bar when focus is lost
		if (!isNotBootCompletedScreenOff && !hasFocus) {
			// closeSystemDialogs is skipped until the system is ready, and a RemoteException is
			// ignored.
			if (ActivityManagerNative.isSystemReady()) {
				try {
					ActivityManagerNative.getDefault().closeSystemDialogs(null);
				} catch (RemoteException e) {
				}
			}
			Object statusbarService = this.getSystemService("statusbar");
			if (statusbarService != null) {
				// The status bar service's collapse method is found by name through reflection and
				// invoked once with no arguments.
				for (Method collapse : statusbarService.getClass().getMethods()) {
					if (collapse.getName().equals("collapse")) {
						try {
							collapse.invoke(statusbarService, (Object[]) null);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						break;
					}
				}
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}


	@Override
	public void start() {
	}

	@Override
	public void stop() {
		// Shared unlock path for shake and pattern: marks the screen unlocked, then broadcasts
		// UNLOCK.
		unlocked = true;
		Intent unLock = new Intent("com.dordenia.android.vplfree.UNLOCK");
		sendBroadcast(unLock);

	}

	@Override
	public void onShake() {
		stop();
		
	}

	@Override
	public void reset() {
		
		// Forwards to the UI thread as message 306.
		uiHandler.sendEmptyMessage(306);
		
	}

	@Override
	public void setLevel(float level) {
		
		this.volumeLevel = level;
		
		// The UI update runs through levelUpdateTask on the UI thread, reading volumeLevel there.
		runOnUiThread(levelUpdateTask);
		
	}

	@Override
	public void onResult(List result) {
		
		this.patternList = result;
		
			// Converts the drawn pattern to a string and compares it with the stored one. On a
			// mismatch the dialog stays open, with the drawn pattern kept in patternList.
			if (LockPatternView.patternToString(result).equals(lockPattern)) {
				patternDialog.setVisibility(View.GONE);
				stop();
				
			}
		
	}

	public final void startLevelMeter() {
		micLevelMeter.start();
	}

	public final void stopLevelMeter() {
		micLevelMeter.stop();
	}

	private PasswordHasher hasher;
	/**
	 * Keypad slide animations, reloaded on each panel click.
	 */
	private Animation slideOutAnim, slideInAnim;

}
