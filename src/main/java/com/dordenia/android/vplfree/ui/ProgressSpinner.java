/*
 * A ProgressBar that puts itself in indeterminate mode when created, so it spins without a set
 * amount.
 */
package com.dordenia.android.vplfree.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 等待动画: an endless round progress indicator.
 */
public class ProgressSpinner extends ProgressBar {

	public ProgressSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
