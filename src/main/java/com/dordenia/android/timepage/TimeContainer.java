package com.dordenia.android.timepage;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

/**
 * 时钟: the time with the date below it. It shows the current time when created; it is
 * refreshed every second while it is on a window (its screen is up), or after start(...), until
 * release().
 */
public class TimeContainer extends LinearLayout implements Runnable {

	// every clock not yet released
	private static final ArrayList<TimeContainer> clocks = new ArrayList<TimeContainer>();

	private TextView timeText;
	private TextView dateText;
	private Handler handler = new Handler();
	private boolean running = false;

	public TimeContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		timeText = new TextView(context);
		timeText.setTextColor(Color.WHITE);
		timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
		addView(timeText);

		dateText = new TextView(context);
		dateText.setTextColor(Color.WHITE);
		dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		addView(dateText);

		showTime();
		clocks.add(this);
	}

	/**
	 * Keeps every clock on the listener's screen showing the current time.
	 */
	public static void start(TimeListener listener) {
		for (TimeContainer clock : clocks) {
			if (clock.getContext() == listener && !clock.running) {
				clock.running = true;
				clock.run();
			}
		}
	}

	/**
	 * Stops refreshing; the clock is no longer started by start(...).
	 */
	public void release() {
		running = false;
		handler.removeCallbacks(this);
		clocks.remove(this);
	}

	// 加到窗口上时走时，移除时停下
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!running) {
			running = true;
			run();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		running = false;
		handler.removeCallbacks(this);
		super.onDetachedFromWindow();
	}

	private void showTime() {
		Date now = new Date();
		String timeFormat = DateFormat.is24HourFormat(getContext()) ? "kk:mm" : "h:mm";
		timeText.setText(DateFormat.format(timeFormat, now));
		dateText.setText(DateFormat.format("EEEE, yyyy-MM-dd", now));
	}

	@Override
	public void run() {
		showTime();
		if (running) {
			// next tick at the start of the next second
			handler.postDelayed(this, 1000 - System.currentTimeMillis() % 1000);
		}
	}
}
