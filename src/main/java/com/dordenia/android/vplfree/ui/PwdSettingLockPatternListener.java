/*
 * Saves the pattern captured by the activity when the dialog button is pressed. While the
 * activity's pattern is null the press does nothing. Otherwise the encoded pattern is stored under
 * LOCKPATTERN in the password preferences and in the JSON config, a success toast is shown, the
 * pattern view is reset and the activity finishes its pattern setting.
 */
package com.dordenia.android.vplfree.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dordenia.android.vplfree.R;

import org.json.JSONException;

final class PwdSettingLockPatternListener implements
		android.content.DialogInterface.OnClickListener {
	
	private PwdSetting_PreferencesActivity activity;

	PwdSettingLockPatternListener(
			final PwdSetting_PreferencesActivity pwdSetting_PreferencesActivity) {
		activity = pwdSetting_PreferencesActivity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		if (activity.pattern != null) {
			final SharedPreferences.Editor editor = activity.pwdPrefs
					.edit();
			editor.putString("LOCKPATTERN", LockPatternView
					.encodePattern(activity.pattern));
			editor.commit();
			// The preference is already committed here, so a JSONException only skips the config
			// file update.
			try {
				activity.config.put("LOCKPATTERN", LockPatternView
						.encodePattern(activity.pattern));
				activity.configStore.writeJson(activity.config);
			} catch (final JSONException e) {
				e.printStackTrace();
			}
			activity.showToast(R.string.str_patter_SettingSuccess, Toast.LENGTH_LONG);
			activity.lockPatternView.reset();

			activity.finishPatternSetting();
		}

	}

}
