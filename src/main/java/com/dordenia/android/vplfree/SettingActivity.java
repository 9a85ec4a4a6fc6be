/*
 * Builds the settings screen in code and keeps two stores in step. The switches save to the
 * "SETTING" shared preferences, and a listener that is registered only between onResume and
 * onPause copies each change of a checkKeys entry into the JSON settings, written back through
 * FileStore. The service switch also starts or stops StartService, and the music switch calls
 * VplApp. The app list reports its comma-joined selection through onResult. On each resume the
 * JSON is read again and the switches and app list are reset from it.
 */
package com.dordenia.android.vplfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.dordenia.android.vplfree.cache.FileStore;
import com.dordenia.android.vplfree.ui.AlertDialogPreference;
import com.dordenia.android.vplfree.ui.IconDialogListPreference;
import com.dordenia.android.vplfree.ui.PwdSetting_PreferencesActivity;
import com.dordenia.android.vplfree.ui.StringCallback;
import com.dordenia.android.vplfree.ui.Voiceprint_PreferencesActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main settings screen. Values live in the "SETTING" shared preferences (which StartService
 * listens to) and every change is copied into the JSON settings file files/spw.
 */
public class SettingActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener, StringCallback {

	/**
	 * Writable copy of the spw settings file; setPaths takes it first and the read-only lib copy
	 * second.
	 */
	private static final String passwordFilePath = "/data/data/com.dordenia.android.vplfree/files/"
			+ "spw";

	private static final String passwordLibFilePath = "/data/data/com.dordenia.android.vplfree/lib/"
			+ "spw";

	/** The switches on this screen, all copied into the JSON settings. */
	private static final String[] checkKeys = { "check_ServiceStart",
			"check_openStart", "check_restedStart", "check_AppProtect",
			"check_SensorOpenScreen", "check_NotificationIcon", "check_Music" };

	/**
	 * The same "SETTING" file the preference rows write to; the change listener is registered on
	 * it.
	 */
	SharedPreferences prefs;

	/**
	 * In-memory JSON settings; each path that changes a value here writes the whole object back at
	 * once.
	 */
	JSONObject settings;

	FileStore settingsStore;

	private VplApp app;
	private PreferenceScreen preferenceScreen;

	// 读取JSON设置文件，缺少的键以默认值补上
	private void loadSettings() {
		// Every checkKeys entry and SoftwareProtection has a value in AppDefaults, which
		// refreshChecks relies on when it reads them.
		final JSONObject stored = settingsStore.readJson();
		settings = settingsStore.fillJson(stored, AppDefaults.defaults.size(),
				AppDefaults.defaults);
	}

	/**
	 * Check boxes stay persistent, so a toggle saves to "SETTING" and reaches
	 * onSharedPreferenceChanged.
	 */
	private CheckBoxPreference addCheckBox(final PreferenceCategory category,
			final String key, final int title, final int summary) {
		final CheckBoxPreference pref = new CheckBoxPreference(this);
		pref.setKey(key);
		pref.setTitle(title);
		pref.setSummary(summary);
		category.addPreference(pref);
		return pref;
	}

	private Preference addEntry(final PreferenceCategory category,
			final Preference pref, final String key, final int title,
			final int summary) {
		pref.setKey(key);
		// Not persistent, so these rows write nothing to "SETTING" and never fire the change
		// listener.
		pref.setPersistent(false);
		pref.setTitle(title);
		pref.setSummary(summary);
		category.addPreference(pref);
		return pref;
	}

	// 开关状态与JSON设置一致
	private void refreshChecks() {
		// Each key here needs a check box added in onCreate, or findPreference returns null and
		// the loop throws.
		for (final String key : checkKeys) {
			final CheckBoxPreference pref = (CheckBoxPreference) preferenceScreen
					.findPreference(key);
			try {
				// getBoolean throws when the key is absent or not a boolean; that box then keeps
				// its previous state and the loop goes on.
				pref.setChecked(settings.getBoolean(key));
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			// Passes the stored comma-joined package list to IconDialogListPreference, the same
			// call LoadAppsTask makes after OK.
			IconDialogListPreference.setSelectedPackages(settings
					.getString("SoftwareProtection"));
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * startService on a running service only delivers another start request to it, so onCreate may
	 * call this every time the screen opens.
	 */
	private void setServiceRunning(final boolean running) {
		final Intent service = new Intent(this, StartService.class);
		if (running)
			startService(service);
		else
			stopService(service);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = getSharedPreferences("SETTING", Context.MODE_PRIVATE);
		// Preferences built here save into "SETTING", the file prefs listens to.
		getPreferenceManager().setSharedPreferencesName("SETTING");
		app = (VplApp) getApplication();

		settingsStore = new FileStore();
		settingsStore.setPaths(passwordFilePath, passwordLibFilePath);
		settingsStore.prepare(true);
		loadSettings();
		// 锁屏服务默认开启：打开设置时即按开关启动
		if (settings.optBoolean("check_ServiceStart"))
			setServiceRunning(true);

		// Categories are added to the screen before their rows, in the order they appear.
		preferenceScreen = getPreferenceManager().createPreferenceScreen(this);
		final PreferenceCategory lockCategory = new PreferenceCategory(this);
		final PreferenceCategory protectCategory = new PreferenceCategory(this);
		final PreferenceCategory securityCategory = new PreferenceCategory(this);
		final PreferenceCategory otherCategory = new PreferenceCategory(this);
		lockCategory.setTitle(R.string.setting_cat_lock);
		protectCategory.setTitle(R.string.setting_cat_protect);
		securityCategory.setTitle(R.string.setting_cat_security);
		otherCategory.setTitle(R.string.setting_cat_other);
		preferenceScreen.addPreference(lockCategory);
		preferenceScreen.addPreference(protectCategory);
		preferenceScreen.addPreference(securityCategory);
		preferenceScreen.addPreference(otherCategory);

		// 锁屏
		addCheckBox(lockCategory, "check_ServiceStart",
				R.string.setting_ServiceStart, R.string.setting_ServiceStart_Summary);
		addCheckBox(lockCategory, "check_openStart",
				R.string.setting_openStart, R.string.setting_openStart_Summary);
		addCheckBox(lockCategory, "check_restedStart",
				R.string.setting_restedStart, R.string.setting_restedStart_Summary);
		addCheckBox(lockCategory, "check_SensorOpenScreen",
				R.string.setting_SensorOpenScreen,
				R.string.setting_SensorOpenScreen_Summary);

		// 软件保护
		addCheckBox(protectCategory, "check_AppProtect",
				R.string.setting_AppProtect, R.string.setting_AppProtect_Summary);
		// setCallback(this) routes the OK result of the app list dialog to onResult.
		final IconDialogListPreference appListPref = new IconDialogListPreference(
				this);
		appListPref.setCallback(this);
		addEntry(protectCategory, appListPref, "SoftwareProtection",
				R.string.setting_SoftwareProtection,
				R.string.setting_SoftwareProtection_Summary);

		// 密码与声纹
		addEntry(securityCategory, new Preference(this), "PwdSetting",
				R.string.setting_PwdSetting, R.string.setting_PwdSetting_Summary)
				.setIntent(new Intent(this, PwdSetting_PreferencesActivity.class));
		addEntry(securityCategory, new Preference(this), "VoiceprintSetting",
				R.string.VoiceP_setting, R.string.setting_Voiceprint_Summary)
				.setIntent(new Intent(this, Voiceprint_PreferencesActivity.class));

		// 其他
		addCheckBox(otherCategory, "check_NotificationIcon",
				R.string.setting_NotificationIcon,
				R.string.setting_NotificationIcon_Summary);
		addCheckBox(otherCategory, "check_Music", R.string.setting_Music,
				R.string.setting_Music_Summary);
		addEntry(otherCategory, new Preference(this), "Userguide",
				R.string.setting_Userguide, R.string.setting_Userguide_Summary)
				.setIntent(new Intent(this, UserguideActivity.class));
		addEntry(otherCategory, new AlertDialogPreference(this), "About",
				R.string.setting_About, R.string.setting_About_Summary);

		setPreferenceScreen(preferenceScreen);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The password screens write the JSON file too: read it again before copying changes.
		loadSettings();
		// Registered after refreshChecks, so setChecked there, which also persists to "SETTING",
		// is not copied back as a change.
		refreshChecks();
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While paused the JSON here may be stale, and writing it then could overwrite changes
		// that other screens made to the file.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences prefs,
			final String key) {
		// A null key would make key.equals below throw.
		if (key == null)
			return;
		try {
			for (final String checkKey : checkKeys) {
				if (key.equals(checkKey)) {
					final boolean value = prefs.getBoolean(key, false);
					settings.put(key, value);
					// The whole object is rewritten; e.g. unticking check_ServiceStart stores
					// false, writes the file, then stops the service.
					settingsStore.writeJson(settings);
					if (key.equals("check_ServiceStart"))
						setServiceRunning(value);
					else if (key.equals("check_Music"))
						app.setMusicEnabled(value);
					// Keys in checkKeys are distinct, so the first match ends the loop; keys not
					// in checkKeys fall through without any change.
					return;
				}
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}

	// 受保护的软件选定后也写入JSON设置
	@Override
	public void onResult(final String packages) {
		try {
			// Keeps the JSON in step with the string LoadAppsTask commits under
			// SoftwareProtection, so the next loadSettings shows the same choice.
			settings.put("SoftwareProtection", packages);
			settingsStore.writeJson(settings);
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}
}
