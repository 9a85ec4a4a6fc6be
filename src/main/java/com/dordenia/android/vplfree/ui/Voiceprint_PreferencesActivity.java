/*
 * Builds a voice print settings screen in code: a training entry, a model-compare entry, a
 * clear-model entry behind a confirmation dialog, and a threshold seek bar. Values come from the
 * SPPWD shared preferences, falling back to a JSON settings object that is either filled with
 * defaults or read from a file store. While resumed, the activity listens for preference changes
 * and mirrors three keys into that JSON object, writing it to the store after each one. Clicking
 * model compare opens a voice search dialog only when a model is recorded or a model file exists.
 */
package com.dordenia.android.vplfree.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.widget.Toast;

import com.dordenia.android.vplfree.AppDefaults;
import com.dordenia.android.vplfree.R;
import com.dordenia.android.vplfree.cache.FileStore;
import com.dordenia.android.vplfree.mic.VoiceMarker;
import com.dordenia.android.vplfree.mic.VoicePrintSettingDialog;
import com.dordenia.android.vplfree.mic.VoiceSearchDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Voiceprint_PreferencesActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener, OnPreferenceClickListener,
		VoiceMarker {

	/**
	 * Package-visible model path; cleanVoicePrint deletes only this file, while the lib/ path
	 * below is only checked for existence.
	 */
	static final String voicePrintFilePath = "/data/data/com.dordenia.android.vplfree/files/"
			+ "pBuf";

	private static final String voicePrintLibFilePath = "/data/data/com.dordenia.android.vplfree/lib/"
			+ "pBuf";

	/**
	 * Passed with the lib/ path to settingsStore.setPaths as the locations of the JSON settings
	 * file.
	 */
	private static final String passwordFilePath = "/data/data/com.dordenia.android.vplfree/files/"
			+ "spw";

	private static final String passwordLibFilePath = "/data/data/com.dordenia.android.vplfree/lib/"
			+ "spw";

	/**
	 * The SPPWD preferences; the preference manager is pointed at the same name, so keyed entries
	 * on this screen persist here and reach onSharedPreferenceChanged.
	 */
	SharedPreferences prefs;

	/**
	 * JSON copy of the settings written through settingsStore, and the fallback for defaults when
	 * SPPWD lacks a key.
	 */
	JSONObject settings;

	FileStore settingsStore;

	private PreferenceScreen preferenceScreen;
	private PwdSettingPreference voicePrintCleanPref;
	private Preference modelComparePref;
	private CheckBoxPreference noiseReductionPref;
	private CustomSeekBar_preference thresholdSeekBar;
	private File modelFile;
	private File modelLibFile;
	private static final AppDefaults appDefaults = new AppDefaults();

	/**
	 * Shows a long toast centered on screen for the given string resource.
	 */
	final void showToast(final int resourceId) {
		final Toast toast = Toast.makeText(getApplicationContext(),
				getResources().getString(resourceId), Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	// Deletes the stored voice print model and reports success.
	static void cleanVoicePrint(final Voiceprint_PreferencesActivity activity) {
		// Only the files/ copy is removed; the lib/ copy stays on disk.
		final File file = new File(voicePrintFilePath);
		if (file.exists()) {
			file.delete();
		}
		// Both toasts appear even when the file was absent or delete returned false.
		activity.showToast(R.string.DeleteSuccess);
		activity.showToast(R.string.str_VoiceClean_Success);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 读取SharePrefrence文件，获取用户设置
		prefs = getSharedPreferences("SPPWD", Context.MODE_PRIVATE);
		// Must match the name used for prefs, otherwise the screen's entries would persist to a
		// file this activity neither reads nor listens to.
		getPreferenceManager().setSharedPreferencesName("SPPWD");

		preferenceScreen = getPreferenceManager().createPreferenceScreen(this);
		final PreferenceCategory voicePrintPWDCategory = new PreferenceCategory(
				this);
		final PreferenceCategory voicePrintThresholdCategory = new PreferenceCategory(
				this);

		voicePrintPWDCategory.setTitle(R.string.VoiceP_setting);
		voicePrintThresholdCategory.setTitle(R.string.ThresholdValue);
		preferenceScreen.addPreference(voicePrintPWDCategory);
		preferenceScreen.addPreference(voicePrintThresholdCategory);

		settingsStore = new FileStore();
		settingsStore.setPaths(passwordFilePath, passwordLibFilePath);
		// prepare(true) runs before isReady is tested.
		settingsStore.prepare(true);

		// A ready store yields a fresh object filled by AppDefaults.putDefaults; otherwise the
		// settings are read back with readJson.
		if (settingsStore.isReady()) {
			settings = new JSONObject();
			AppDefaults.putDefaults(settings);
		} else
			settings = settingsStore.readJson();

		final VoicePrintSettingDialog trainingSettings = new VoicePrintSettingDialog(
				this);

		// Training and clearing entries are PwdSettingPreference objects wrapping a dialog;
		// setPersistent(false) keeps their keys out of SPPWD.
		final PwdSettingPreference voicePrintTrainingPref = new PwdSettingPreference(
				this, trainingSettings);

		voicePrintTrainingPref.setKey("VoicePringTrainning");
		voicePrintTrainingPref.setPersistent(false);
		voicePrintTrainingPref.setTitle(R.string.VoiceTrainning);
		voicePrintTrainingPref.setSummary(R.string.VoiceTrainning_Summary);
		voicePrintPWDCategory.addPreference(voicePrintTrainingPref);

		modelComparePref = new Preference(this);
		modelComparePref.setKey("click_modelcompare");
		modelComparePref.setPersistent(false);
		modelComparePref.setTitle(R.string.ModelCompare);
		modelComparePref.setSummary(R.string.ModelCompare);
		// This entry has no dialog of its own, so its clicks are handled in onPreferenceClick.
		modelComparePref.setOnPreferenceClickListener(this);
		voicePrintPWDCategory.addPreference(modelComparePref);

		// Noise overcoming。
		try {
			noiseReductionPref = new CheckBoxPreference(
					getApplicationContext());
			noiseReductionPref.setKey("check_noiseReduction");
			noiseReductionPref.setTitle(R.string.VoiceNoiseReduction);
			noiseReductionPref.setSummary(R.string.VoiceNoiseReduction_Summary);
			noiseReductionPref.setEnabled(false);
			// SPPWD wins when it holds the key and the JSON value is only the default; a missing
			// JSON key throws into the catch below.
			noiseReductionPref.setChecked(prefs.getBoolean(
					"check_noiseReduction",
					settings.getBoolean("check_noiseReduction")));
		} catch (final JSONException e) {
			e.printStackTrace();
		}

		// Voice print clean。
		final AlertDialog voicePrintCleanDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.VoiceClean)
				.setPositiveButton(android.R.string.ok,
						new ResetVoicePrintListener(this))
				.setNegativeButton(android.R.string.cancel,
						new CancelDialogListener(this))
				.setMessage(R.string.VoiceCleanSure).create();

		voicePrintCleanPref = new PwdSettingPreference(this,
				voicePrintCleanDialog);

		voicePrintCleanPref.setKey("VoicePrintClean");
		voicePrintCleanPref.setPersistent(false);
		voicePrintCleanPref.setTitle(R.string.VoiceClean);
		voicePrintCleanPref.setSummary(R.string.VoiceClean_Summary);

		modelFile = new File(voicePrintFilePath);
		modelLibFile = new File(voicePrintLibFilePath);
			// Enabled when SPPWD records a model (flag false, read as true when absent) or either
			// model file exists; with the flag absent and no files on disk it stays disabled.
			if (!prefs.getBoolean("VoicePrintModelIsNull", true)
					|| modelFile.exists()
					|| modelLibFile.exists())
				voicePrintCleanPref.setEnabled(true);
			else
				voicePrintCleanPref.setEnabled(false);

		voicePrintPWDCategory.addPreference(voicePrintCleanPref);

		final Preference thresholdTitle = new Preference(this);
		thresholdTitle.setTitle(R.string.Threshold);
		thresholdTitle.setSummary(R.string.ThresholdValue_Summary);
		// Disabled so it shows only as a caption above the seek bar.
		thresholdTitle.setEnabled(false);
		voicePrintThresholdCategory.addPreference(thresholdTitle);

		try {
			thresholdSeekBar = new CustomSeekBar_preference(this);
			thresholdSeekBar.setKey("ThresholdValue");
			// The default is SPPWD's ThresholdValue, else the JSON value; if the JSON key is
			// missing the exception skips adding the seek bar.
			thresholdSeekBar.setDefaultValue(prefs.getInt("ThresholdValue",
					settings.getInt("ThresholdValue")));
			voicePrintThresholdCategory.addPreference(thresholdSeekBar);
		} catch (final JSONException e) {
			e.printStackTrace();
		}

		setPreferenceScreen(preferenceScreen);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the registration in onResume, so changes made while paused are not mirrored
		// into the JSON settings.
		prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		// Only the model-compare key is handled; other clicks go straight to the false return.
		if (preference.getKey().equals("click_modelcompare")) {
			try {
				modelFile = new File(voicePrintFilePath);
				modelLibFile = new File(voicePrintLibFilePath);
				// Unlike onCreate, the flag is read from the JSON settings rather than SPPWD; a
				// missing key throws and the click shows nothing.
				if (settings.getBoolean("VoicePrintModelIsNull") == true
						&& !modelFile.exists()
						&& !modelLibFile.exists()) {
					new AlertDialog.Builder(this)
							.setTitle(R.string.Tips)
							.setPositiveButton(android.R.string.ok,
									new NoOpDialogListener(this))
							.setCancelable(false)
							.setMessage(R.string.VoiceModelNotInclude).create()
							.show();
				} else {
					final VoiceSearchDialog searchVoiceDialog = new VoiceSearchDialog(
							this);
					searchVoiceDialog.setListener(this);
					searchVoiceDialog.show();
				}
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
		// Returning false leaves the click unconsumed, so the preference's own click handling can
		// still run.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		prefs.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences prefs,
										  final String key) {
		try {
			if (key.equals("VoicePrintModelIsNull")) {
				// Clearing is disabled only when the flag is present and true; otherwise,
				// including when the key was removed, it is enabled.
				if (prefs.contains("VoicePrintModelIsNull")
						&& prefs.getBoolean("VoicePrintModelIsNull", false) == true) {
					if (prefs.getBoolean("VoicePrintModelIsNull", false) == true)
						voicePrintCleanPref.setEnabled(false);
				} else
					voicePrintCleanPref.setEnabled(true);
				// Runs after either branch; a removed key is written to the JSON settings as
				// false.
				settings.put("VoicePrintModelIsNull", prefs.getBoolean(
						"VoicePrintModelIsNull", false));
				settingsStore.writeJson(settings);
			} else if (key.equals("check_noiseReduction")) {
				settings.put("check_noiseReduction", prefs.getBoolean(
						"check_noiseReduction", false));
				settingsStore.writeJson(settings);
			} else if (key.equals("ThresholdValue")) {
				// 4700 is used only when ThresholdValue has been removed from SPPWD.
				settings.put("ThresholdValue", prefs.getInt(
						"ThresholdValue", 4700));
				settingsStore.writeJson(settings);
			}
		} catch (final JSONException e) {
			e.printStackTrace();
		}
	}

}
