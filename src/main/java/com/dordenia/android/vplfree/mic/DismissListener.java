/*
 * Single close callback; VoicePrintSettingDialog implements it by calling dismiss().
 */
package com.dordenia.android.vplfree.mic;

public interface DismissListener {
	void onDismiss();
}
