/*
 * Clears the stored password once the user re-enters it in the activity's clear-password field.
 * The typed text is trimmed, hashed and compared with the PWD hash held in the activity's password
 * preferences; a mismatch empties the field and shows an error toast. On a match PWD is blanked,
 * four protection switches are turned off in the default preferences, and the same values are put
 * into the activity's JSON config, which is then written through its store.
 */
package com.dordenia.android.vplfree.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dordenia.android.vplfree.PasswordHasher;
import com.dordenia.android.vplfree.R;

import org.json.JSONException;

final class PwdSettingClearPasswordListener implements
		android.content.DialogInterface.OnClickListener {
	
	private PwdSetting_PreferencesActivity activity;

	PwdSettingClearPasswordListener(
			final PwdSetting_PreferencesActivity pwdSetting_PreferencesActivity) {
		activity = pwdSetting_PreferencesActivity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		if (!PasswordHasher.hash(
				activity.clearPwdEdit.getText().toString().trim()).equals(
				activity.pwdPrefs.getString("PWD", null))) {
			activity.clearPwdEdit.setText("");
			activity.showToast(R.string.str_pwd_WPWD, Toast.LENGTH_SHORT);
		} else {
			final SharedPreferences.Editor editorpwd = activity.pwdPrefs
					.edit();
			editorpwd.putString("PWD", "");
			editorpwd.commit();
			activity.clearPwdEdit.setText("");
			// 校验密码成功后，密码置为空，则默认取消以下开关。
			final SharedPreferences.Editor editorclosePwd = activity.defaultPrefs
					.edit();
			editorclosePwd.putBoolean("check_openStart", false);
			editorclosePwd.putBoolean("check_restedStart", false);
			editorclosePwd.putBoolean("check_AppProtect", false);
			editorclosePwd.putBoolean("check_SensorOpenScreen", false);
			editorclosePwd.commit();
			// Both preference commits happen before this block, so a JSONException here leaves
			// them cleared while the config write is skipped.
			try {
				activity.config.put("PWD", "");
				activity.config.put("check_openStart", false);
				activity.config.put("check_restedStart", false);
				activity.config.put("check_AppProtect", false);
				activity.config.put("check_SensorOpenScreen", false);
				activity.configStore.writeJson(activity.config);
			} catch (final JSONException e) {
				e.printStackTrace();
			}
			activity.showToast(R.string.str_pwd_PWDCleanSuccess, Toast.LENGTH_LONG);
		}

	}
}
