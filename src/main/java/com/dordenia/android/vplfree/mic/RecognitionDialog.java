/*
 * A layout that shows speech recognition states: listening with a live microphone level meter, an
 * error, or a comparison result. Callers move it through prepare, then setLevel while audio
 * arrives, then showResult or showError; the idle and listening panels swap visibility on those
 * calls. Clicks on try-again and stop are sent as messages 1 and 2 to a RecognitionHandler, while
 * cancel goes to the listener. The constructor registers a broadcast receiver on the given
 * context, which release must unregister before the view is discarded.
 */
package com.dordenia.android.vplfree.mic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordenia.android.vplfree.R;

/**
 * 语音识别对话框
 * 
 * 
 */
public class RecognitionDialog extends LinearLayout implements View.OnClickListener {

	private TextView text;
	private ImageView image;
	private SoundIndicator micLevelMeter;
	private ImageView logo;
	private TextView brandingText;
	private TextView languageText;
	private View body;
	private Drawable caution;
	private BroadcastReceiver closeReceiver;
	private Context context;
	/**
	 * These fields have package visibility, unlike the private ones, so other classes in this
	 * package can reach them.
	 */
	Button tryAgainButton;
	private Button cancelButton;
	Button stopButton;
	RecognitionListener listener;
	Handler handler;
	/** 空闲面板（再试一次）和监听面板（停止） */
	View idleView;
	View listeningView;

	public RecognitionDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.recognition_dialog, this, true);

		text = (TextView) findViewById(R.id.text);
		image = (ImageView) findViewById(R.id.image);
		micLevelMeter = (SoundIndicator) findViewById(R.id.mic_level_meter);
		logo = (ImageView) findViewById(R.id.logo);
		brandingText = (TextView) findViewById(R.id.branding_text);
		languageText = (TextView) findViewById(R.id.language_text);
		tryAgainButton = (Button) findViewById(R.id.try_again_button);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		stopButton = (Button) findViewById(R.id.stop_button);
		body = findViewById(R.id.recognition_dialog_body);
		idleView = findViewById(R.id.idle_panel);
		listeningView = findViewById(R.id.listening_panel);

		tryAgainButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		stopButton.setOnClickListener(this);

		// Lets requestFocus in showListening and showError take focus in touch mode; showListening
		// logs an error if this is off.
		text.setFocusableInTouchMode(true);

		caution = context.getResources().getDrawable(R.drawable.caution);

		this.context = context;
		// closeReceiver is always null at this point, so each instance registers exactly one
		// receiver.
		if (closeReceiver == null) {
			closeReceiver = new CloseReceiver(this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.kei.VoiceClose");
			// The receiver stays registered on this context until release is called.
			this.context.registerReceiver(closeReceiver, intentFilter);
		}
		handler = new RecognitionHandler(this);
	}

	/**
	 * 注销关闭广播的接收器
	 * 
	 */
	public final void release() {
		if (closeReceiver != null) {
			context.unregisterReceiver(closeReceiver);
		}
	}

	/**
	 * 设置当前等级（电平的高低）
	 * @param level
	 */
	public final void setLevel(float level) {
		// Passes the raw level through; SoundIndicator scales and smooths it.
		micLevelMeter.setLevel(level);
	}

	/** 显示异常 */
	public final void showError(final int messageId) {
		// Stops the meter's redraw loop before hiding it.
		micLevelMeter.stop();
		text.setText(messageId);
		text.requestFocus();
		image.setImageDrawable(caution);
		image.setVisibility(View.VISIBLE);
		micLevelMeter.setVisibility(View.GONE);
		tryAgainButton.setVisibility(View.VISIBLE);
		logo.setVisibility(View.GONE);
		brandingText.setVisibility(View.GONE);
		languageText.setVisibility(View.GONE);
		// Yellow background and caution image mark the error state; try-again is shown so the user
		// can retry.
		body.setBackgroundResource(R.drawable.vs_dialog_yellow);
		cancelButton.setBackgroundResource(R.drawable.btn_right);
	}

	/**
	 * 设置回调接口
	 * @param listener
	 */
	public final void setListener(RecognitionListener listener) {
		this.listener = listener;
	}

	/** 显示监听状态 */
	public final void showListening() {
		text.setText(R.string.listening);
		image.setVisibility(View.GONE);
		micLevelMeter.setVisibility(View.VISIBLE);
		// Pulls the smoothed level toward zero before the meter restarts; with smoothing it drops
		// by 40% rather than to zero.
		micLevelMeter.setLevel(0);
		tryAgainButton.setVisibility(View.GONE);
		cancelButton.setBackgroundResource(R.drawable.btn_right);
		body.setBackgroundResource(R.drawable.vs_dialog_red);
		logo.setVisibility(View.VISIBLE);
	
		if (!text.isFocusableInTouchMode()) {
			Log.e("RecognitionDialog", "text must be focusable in touch mode.");
		}
		text.requestFocus();
		micLevelMeter.start();
	}

	/**
	 * 开启音量测量
	 */
	public final void startMeter() {
		micLevelMeter.start();
	}

	/**
	 * 停止音量测量
	 */
	public final void stopMeter() {
		micLevelMeter.stop();
	}

	/** 准备识别：切到监听面板并开始显示音量 */
	public final void prepare() {
		// Swaps to the listening panel so the stop button is shown instead of the idle panel.
		idleView.setVisibility(View.GONE);
		listeningView.setVisibility(View.VISIBLE);
		showListening();
	}

	/** 开始监听 */
	public final void startListening() {
		showListening();
	}

	/** 停止监听：停止音量显示 */
	public final void stopListening() {
		micLevelMeter.stop();
	}

	/**
	 * 显示比对结果：1 为本人，其他为非本人（可再试一次）
	 */
	public final void showResult(final int result) {
		idleView.setVisibility(View.VISIBLE);
		listeningView.setVisibility(View.GONE);
		// 1 shows the match text in blue with try-again visible; any other value goes to showError
		// with the no-match text, which also sets the yellow style.
		if (result == 1) {
			micLevelMeter.stop();
			text.setText(R.string.Myselt);
			micLevelMeter.setVisibility(View.GONE);
			tryAgainButton.setVisibility(View.VISIBLE);
			body.setBackgroundResource(R.drawable.vs_dialog_blue);
		} else {
			showError(R.string.NoMyselt);
		}
	}

	/**
	 * 点击响应
	 */
	@Override
	public void onClick(final View v) {
		// Buttons are compared by identity with the fields set in the constructor.
		if (v == tryAgainButton) {
			// Message 1 for try-again and 2 for stop; what they do is decided in
			// RecognitionHandler.
			handler.sendEmptyMessage(1);
		} else if (v == cancelButton) {
			// Cancel does nothing when setListener has not been called.
			if (listener != null) {
				listener.onDismissRequested();
			}

		} else if (v == stopButton) {
			handler.sendEmptyMessage(2);
		}

	}

}
