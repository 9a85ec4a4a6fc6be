package com.dordenia.android.vplfree.ui.dialog;

/** Buttons Setup - specifies which buttons are displayed */
enum DialogButtons {
	/** Single button */
	SINGLE_BUTTON,
	/** Two buttons, left and right */
	TWO_BUTTONS,
	/** Other scenarios, nothing by default */
	OTHER;
}
