package com.dordenia.android.vplfree.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 录音等待动画: the endless round progress indicator shown beside the mic while the lock
 * screen listens.
 */
public class MicProgressSpinner extends ProgressBar {

	public MicProgressSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
