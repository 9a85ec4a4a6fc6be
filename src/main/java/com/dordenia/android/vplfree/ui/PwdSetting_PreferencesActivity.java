/*
 * Builds the settings screen in code with three entries, and each one opens an AlertDialog created
 * once in onCreate: set or change the password, clear it, or draw a lock pattern. Settings come
 * from the JSON file through FileStore, with missing keys filled from AppDefaults. The
 * old-password row is shown only while "PWD" is non-empty, checked first from that JSON and then
 * on each "SPPWD" change. Button handling is done by separate listener classes that receive this
 * activity. manuallyShow and run reopen the password dialog unless the last toast was the success
 * text, and the drawn pattern is held in pattern until OK or cancel.
 */
package com.dordenia.android.vplfree.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordenia.android.vplfree.AppDefaults;
import com.dordenia.android.vplfree.R;
import com.dordenia.android.vplfree.cache.FileStore;

import java.util.List;

import org.json.JSONObject;

/**
 * Password and lock pattern settings: set or change the password, clear it, and draw the lock
 * pattern. Values go into the "SPPWD" shared preferences and the JSON settings file.
 */
public class PwdSetting_PreferencesActivity extends PreferenceActivity implements
		ListResultListener, OnSharedPreferenceChangeListener,
		DialogInterface.OnCancelListener, Runnable {

	private static final String passwordFilePath = "/data/data/com.dordenia.android.vplfree/files/"
			+ "spw";

	private static final String passwordLibFilePath = "/data/data/com.dordenia.android.vplfree/lib/"
			+ "spw";

	/**
	 * Package-private, so classes in this package that are given this activity, such as the dialog
	 * listeners, can read and write these fields.
	 */
	SharedPreferences pwdPrefs;

	/**
	 * Opened from the "SETTING" preferences file, separate from "SPPWD".
	 */
	SharedPreferences defaultPrefs;

	JSONObject config;

	FileStore configStore;

	EditText clearPwdEdit;

	/** 旧密码一行，已设密码时显示 */
	View pwdRow;

	EditText oldPwdEdit;

	EditText newPwdEdit;

	EditText verifyPwdEdit;

	/** The cells the pattern view reported last, null until a pattern is drawn. */
	List pattern;

	LockPatternView lockPatternView;

	private AlertDialog passwordDialog;
	private AlertDialog clearDialog;
	private AlertDialog patternDialog;

	/** The text of the last toast shown: only a saved password shows the success one. */
	private int lastToast;

	/**
	 * Shows a toast centred on the screen; duration 0 is short, 1 long.
	 */
	final void showToast(final int resId, final int duration) {
		// Recorded before showing, because manuallyShow decides whether to reopen the dialog by
		// this value.
		lastToast = resId;
		// duration is passed straight to Toast, where 0 and 1 are LENGTH_SHORT and LENGTH_LONG.
		final Toast toast = Toast.makeText(getApplicationContext(),
				getResources().getString(resId), duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * After the Save button: a refused entry shows the dialog again with what was typed; a saved
	 * password leaves it closed and empties its fields.
	 */
	final void manuallyShow() {
		// After a successful save the fields are emptied and the old-password row is shown for the
		// next change; the dialog stays closed.
		if (lastToast == R.string.str_pwd_PWDSettingSuccess) {
			oldPwdEdit.setText("");
			newPwdEdit.setText("");
			verifyPwdEdit.setText("");
			pwdRow.setVisibility(View.VISIBLE);
			return;
		}
		// 按钮处理完后对话框会自行关闭，之后再显示
		getWindow().getDecorView().post(this);
	}

	@Override
	public void run() {
		// Posted from manuallyShow, so it runs after the click has been handled and the dialog has
		// closed, and reopens it with the typed text still in the fields.
		passwordDialog.show();
	}

	final void finishPatternSetting() {
		// Drops the held pattern and closes the dialog; unlike onCancel, it does not reset the
		// pattern view.
		pattern = null;
		patternDialog.dismiss();
	}

	private EditText newPasswordEdit() {
		final EditText edit = new EditText(this);
		// 密码只由数字键盘输入；单行在前，输入类型随后设定密码遮盖
		edit.setSingleLine(true);
		// Number class with the password variation: a digit keyboard and masked text.
		edit.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		return edit;
	}

	private LinearLayout addRow(final LinearLayout parent, final int label,
			final EditText edit) {
		// The row is returned so the caller can hide the whole row (label and field), as is done
		// with pwdRow.
		final LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.VERTICAL);
		final TextView text = new TextView(this);
		text.setText(label);
		row.addView(text);
		row.addView(edit);
		parent.addView(row);
		return row;
	}

	private LinearLayout newDialogLayout() {
		final LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// 16 dp of padding on every side, e.g. 32 px at density 2.
		final int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		return layout;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pwdPrefs = getSharedPreferences("SPPWD", Context.MODE_PRIVATE);
		defaultPrefs = getSharedPreferences("SETTING", Context.MODE_PRIVATE);

		configStore = new FileStore();
		configStore.setPaths(passwordFilePath, passwordLibFilePath);
		configStore.prepare(true);
		// 缺少的键以默认值补上（空文件时全部为默认值）
		config = configStore.fillJson(configStore.readJson(),
				AppDefaults.defaults.size(), AppDefaults.defaults);

		// 设置/修改密码
		final LinearLayout passwordLayout = newDialogLayout();
		oldPwdEdit = newPasswordEdit();
		newPwdEdit = newPasswordEdit();
		verifyPwdEdit = newPasswordEdit();
		pwdRow = addRow(passwordLayout, R.string.str_pwd_OldPwdLabel, oldPwdEdit);
		addRow(passwordLayout, R.string.str_pwd_NewPwdLabel, newPwdEdit);
		addRow(passwordLayout, R.string.str_pwd_VerifyPwdLabel, verifyPwdEdit);
		// Initial visibility comes from the JSON "PWD"; later changes arrive through
		// onSharedPreferenceChanged.
		pwdRow.setVisibility(config.optString("PWD", "").equals("") ? View.GONE
				: View.VISIBLE);
		passwordDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.str_pwd_SettingTitle)
				.setView(passwordLayout)
				.setPositiveButton(android.R.string.ok,
						new PwdSettingSavePasswordListener(this))
				.setNegativeButton(android.R.string.cancel,
						new PwdSettingCancelListener(this)).create();

		// 清除密码
		final LinearLayout clearLayout = newDialogLayout();
		clearPwdEdit = newPasswordEdit();
		addRow(clearLayout, R.string.str_pwd_CurrentPwdLabel, clearPwdEdit);
		clearDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.str_pwd_ClearTitle)
				.setView(clearLayout)
				.setPositiveButton(android.R.string.ok,
						new PwdSettingClearPasswordListener(this))
				.setNegativeButton(android.R.string.cancel,
						new PwdSettingDismissListener(this)).create();

		// 图案锁
		lockPatternView = new LockPatternView(this);
		lockPatternView.setOnPatternListener(this);
		patternDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.str_patter_SettingTitle)
				.setMessage(R.string.str_patter_DrawNotice)
				.setView(lockPatternView)
				.setPositiveButton(android.R.string.ok,
						new PwdSettingLockPatternListener(this))
				.setNegativeButton(android.R.string.cancel,
						new PwdSettingResetListener(this)).create();
		// Handles back or a touch outside the dialog, which do not go through the Cancel button
		// listener.
		patternDialog.setOnCancelListener(this);

		final PreferenceScreen preferenceScreen = getPreferenceManager()
				.createPreferenceScreen(this);
		final PreferenceCategory category = new PreferenceCategory(this);
		category.setTitle(R.string.str_pwd_CategoryTitle);
		preferenceScreen.addPreference(category);

		// Non-persistent entries: they store no value of their own and only open their dialog.
		final PwdSettingPreference passwordPref = new PwdSettingPreference(this,
				passwordDialog);
		passwordPref.setKey("PwdSettingPassword");
		passwordPref.setPersistent(false);
		passwordPref.setTitle(R.string.str_pwd_SettingTitle);
		passwordPref.setSummary(R.string.str_pwd_SettingSummary);
		category.addPreference(passwordPref);

		final PwdSettingPreference clearPref = new PwdSettingPreference(this,
				clearDialog);
		clearPref.setKey("PwdSettingClear");
		clearPref.setPersistent(false);
		clearPref.setTitle(R.string.str_pwd_ClearTitle);
		clearPref.setSummary(R.string.str_pwd_ClearSummary);
		category.addPreference(clearPref);

		final PwdSettingPreference patternPref = new PwdSettingPreference(this,
				patternDialog);
		patternPref.setKey("PwdSettingPattern");
		patternPref.setPersistent(false);
		patternPref.setTitle(R.string.str_patter_SettingTitle);
		patternPref.setSummary(R.string.str_patter_SettingSummary);
		category.addPreference(patternPref);

		setPreferenceScreen(preferenceScreen);

		// Registered after pwdRow exists, since the callback uses it; onDestroy unregisters it.
		pwdPrefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		pwdPrefs.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	// 图案视图报告的格子
	@Override
	public void onResult(final List result) {
		// Each finished drawing replaces the held cells; they are cleared on cancel and in
		// finishPatternSetting.
		pattern = result;
	}

	// 密码设定或清除后，旧密码一行随之显示或隐藏
	@Override
	public void onSharedPreferenceChanged(final SharedPreferences prefs,
			final String key) {
		if ("PWD".equals(key)) {
			// Reads the new value from the preferences that changed, with a missing key counted as
			// empty.
			pwdRow.setVisibility(prefs.getString("PWD", "").equals("") ? View.GONE
					: View.VISIBLE);
		}
	}

	// 图案对话框取消时丢弃已画的图案
	@Override
	public void onCancel(final DialogInterface dialog) {
		pattern = null;
		// Also clears the lines and dots drawn in the view, so reopening the dialog starts blank.
		lockPatternView.reset();
	}
}
