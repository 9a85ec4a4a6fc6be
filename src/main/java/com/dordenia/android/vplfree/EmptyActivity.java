/*
 * Opens the TestView lock screen through a PendingIntent as soon as it is created, then finishes
 * the first time its window gains focus. The extras mark this launch as not coming from screen-off
 * and as showing no ad. The package value stays the empty static.
 */
package com.dordenia.android.vplfree;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class EmptyActivity extends Activity {
	private static String passPackage = "";
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent lockScreen = new Intent(this, TestView.class);
		lockScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		lockScreen.putExtra("FlagePassPackage", passPackage);
		lockScreen.putExtra("isNotBootCompleted_ScreenOff", false);
		lockScreen.putExtra("isTestViewOpenAD", false);
		// FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code before
		// this one is created and sent.
		PendingIntent open = PendingIntent.getActivity(this, 0, lockScreen,
				PendingIntent.FLAG_CANCEL_CURRENT);
		try {
			open.send();

		} catch (PendingIntent.CanceledException e) {

			Log.e(getClass().toString(), e.getMessage(), e);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus == true)
			finish();

	}

}
