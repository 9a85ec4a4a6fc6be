package com.dordenia.android.vplfree.ui;

/**
 * Callback for a string result, e.g. the comma-joined packages chosen in IconDialogListPreference.
 */
public interface StringCallback {

	void onResult(String result);
}
