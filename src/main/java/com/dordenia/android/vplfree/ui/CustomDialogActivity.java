/*
 * An activity whose only work is to show the custom_dialog_activity layout.
 */
package com.dordenia.android.vplfree.ui;

import android.app.Activity;
import android.os.Bundle;

import com.dordenia.android.vplfree.R;

public class CustomDialogActivity extends Activity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.custom_dialog_activity);
	}
}
