/*
 * Validates the change-password form and, when every check passes, stores the hashed new password.
 * If the old-password row is visible, the old entry must be non-empty and its hash must match the
 * first comma-separated part of PWD in the JSON config. The new and verify entries must then both
 * be non-empty and equal after trimming. Each failed check shows a toast and calls manuallyShow
 * before returning; success writes the hash to the password preferences and the config, then
 * toasts and calls manuallyShow too.
 */
package com.dordenia.android.vplfree.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.dordenia.android.vplfree.PasswordHasher;
import com.dordenia.android.vplfree.R;

import org.json.JSONException;

final class PwdSettingSavePasswordListener implements
		android.content.DialogInterface.OnClickListener {
	
	private PwdSetting_PreferencesActivity activity;

	PwdSettingSavePasswordListener(
			final PwdSetting_PreferencesActivity pwdSetting_PreferencesActivity) {
		activity = pwdSetting_PreferencesActivity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// When the row is GONE the old-password checks are skipped entirely.
		if (activity.pwdRow.getVisibility() != View.GONE) {
			if (activity.oldPwdEdit.getText().toString().trim().equals("")) {
				activity.showToast(R.string.str_pwd_PleaseEnterOldPWD, Toast.LENGTH_SHORT);
				activity.manuallyShow();
				return;
			} else {
				try {
					// Only the text before the first comma of PWD is compared; for a stored value
					// "h1,x" the old entry passes when its hash equals "h1".
					if (!PasswordHasher.hash(
							activity.oldPwdEdit.getText().toString().trim())
							.equals(
									activity.config.getString("PWD").split(",")[0])) {
						activity.showToast(R.string.str_pwd_WPWD_PleaseEnter, Toast.LENGTH_SHORT);
						activity.manuallyShow();
						return;
					}
				} catch (final JSONException e) {
					// A JSONException here is logged and the method carries on to the new-password
					// checks.
					e.printStackTrace();
				}
			}
		}

		if (activity.newPwdEdit.getText().toString().trim().equals("")) {
			activity.showToast(R.string.str_pwd_PleaseEnterNewPWD, Toast.LENGTH_SHORT);
			activity.manuallyShow();
			return;
		} else if (activity.verifyPwdEdit.getText().toString().trim()
				.equals("")) {
			activity.showToast(R.string.str_pwd_PleaseEnterVerifyPWD, Toast.LENGTH_SHORT);
			activity.manuallyShow();
			return;
		} else {
			if (!activity.newPwdEdit.getText().toString().trim().equals(
					activity.verifyPwdEdit.getText().toString().trim())) {
				activity.showToast(R.string.str_pwd_WVerifyPWD, Toast.LENGTH_SHORT);
				activity.manuallyShow();
				return;
			} else {
				// The same hash goes to both the preferences and the config, so the two stores
				// hold matching values.
				final SharedPreferences.Editor editorNewpwd = activity.pwdPrefs
						.edit();
				editorNewpwd.putString("PWD", PasswordHasher.hash(activity.newPwdEdit.getText()
						.toString().trim()));
				editorNewpwd.commit();
				try {
					activity.config.put("PWD", PasswordHasher.hash(activity.newPwdEdit.getText()
							.toString().trim()));
					activity.configStore.writeJson(activity.config);
				} catch (final JSONException e) {
					e.printStackTrace();
				}
				activity.showToast(R.string.str_pwd_PWDSettingSuccess, Toast.LENGTH_LONG);
				activity.manuallyShow();
			}
		}

	}
}
