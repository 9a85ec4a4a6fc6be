/*
 * Shows a password screen with an on-screen numeric keypad; a correct entry opens SettingActivity.
 * onCreate loads the settings JSON from FileStore, using plain defaults when prepare leaves the
 * store reporting ready. It then places the clock widget, adds a banner ad and inflates the
 * keypad, whose buttons all route to onClick. onClick edits the field at the cursor and checks the
 * entry against the stored PWD value. openSettings and onDestroy both write settings back through
 * the same FileStore, and onDestroy also releases the sound player and clock widget.
 */
package com.dordenia.android.vplfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.dordenia.android.timepage.TimeContainer;
import com.dordenia.android.vplfree.cache.FileStore;
import com.dordenia.android.vplfree.mic.SoundPlayer;
import com.dordenia.android.vplfree.ui.dialog.AboutDialog;
import com.dordenia.android.vplfree.ui.dialog.BaseDialog;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstActivity extends Activity implements View.OnClickListener {
	private FileStore fileStore;
	private AdView adView;
	private FrameLayout adContainer;
	private VplApp app;
	private JSONObject settings;
	private TimeContainer timeWidget;
	private RelativeLayout mainLayout;
	private BaseDialog dialog;
	EditText passwordEdit;
	private LinearLayout keyboardLayout;
	/**
	 * Static, so every instance shares them; nothing in this class changes them from 0, which
	 * places the clock widget at the layout's top-left.
	 */
	private static int layoutx = 0;
	private static int layouty = 0;
	private static LayoutInflater inflater;
	private static final AppDefaults appDefaults = new AppDefaults();
	private static final String passwordFilePath = "/data/data/com.dordenia.android.vplfree/files/" + "spw";
	private static final String passwordLibPath = "/data/data/com.dordenia.android.vplfree/lib/" + "spw";
	private SoundPlayer soundPlayer;
	/**
	 * Loaded into the SoundPlayer only when it reports holding no sounds.
	 */
	private static final Integer sounds[] = { R.raw.show_results,
			R.raw.disambig, R.raw.dialing, R.raw.error1, R.raw.error2,
			R.raw.cancel };
	private View keyboardView;
	private PasswordHasher hasher;

	/**
	 * Settings are written before SettingActivity starts, so it sees the current values. finish()
	 * then removes this login screen from the back stack.
	 */
	private void openSettings() {
		// The click sound plays only when isMusicEnabled() returns false.
		if (app.isMusicEnabled() == false)
			soundPlayer.playSound(R.raw.show_results);
		Intent open = new Intent(this, SettingActivity.class);
		open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		fileStore.writeJson(settings);
		startActivity(open);
		finish();
	}

	private void bindKeyButton(int id) {
		Button v = (Button) keyboardView.findViewById(id);
		// An alpha of 220 out of 255 leaves each keypad button slightly translucent.
		v.getBackground().setAlpha(220);
		v.setOnClickListener(this);
	}

	/**
	 * Inserts at the selection start, so a digit lands at the cursor rather than always at the
	 * end.
	 */
	private void appendDigit(String val) {
		int pos = passwordEdit.getSelectionStart();
		passwordEdit.getText().insert(pos, val);
	}

	private void showError(int text) {
		if (app.isMusicEnabled() == false)
			soundPlayer.playSound(R.raw.error2);
		dialog = new AboutDialog(this, getResources().getString(R.string.error),
				getResources().getString(text), null);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.keyboard_edit_login:
			if (keyboardLayout.isShown() == false) {
				keyboardLayout.setVisibility(View.VISIBLE);
			}
			// falls through to the login check
		case R.id.keyboard_btn_login:
			try {
				// With no stored PWD, the trimmed entry is compared with a fixed literal.
				// Otherwise its hash is compared with the part of PWD before the first comma.
				if (settings.getString("PWD").equals(""))
					if (passwordEdit.getText().toString().trim().equals("778")) {
						openSettings();
					} else {
						showError(R.string.str_pwd_WPWD);
					}
				else {
					// Example: a stored PWD of "h1,extra" compares the hash of the entry against
					// "h1" only.
					if (PasswordHasher.hash(passwordEdit.getText().toString().trim())
							.equals(settings.getString("PWD").split(",")[0]))
						openSettings();
					else {
						showError(R.string.str_pwd_WPWD);
					}
				}
			} catch (JSONException e) {
				showError(R.string.Clear_Data);

			} catch (NullPointerException e) {
				showError(R.string.Clear_Data);
			}
			break;
		case R.id.ImageButton_keyboard:
			// Toggles the keypad between VISIBLE and GONE, so when hidden it takes up no layout
			// space.
			if (keyboardLayout.isShown() == false)
				keyboardLayout.setVisibility(View.VISIBLE);
			else
				keyboardLayout.setVisibility(View.GONE);
			break;
		case R.id.button_key1:
			appendDigit("1");
			break;
		case R.id.button_key2:
			appendDigit("2");
			break;
		case R.id.button_key3:
			appendDigit("3");
			break;
		case R.id.button_key4:
			appendDigit("4");
			break;
		case R.id.button_key5:
			appendDigit("5");
			break;
		case R.id.button_key6:
			appendDigit("6");
			break;
		case R.id.button_key7:
			appendDigit("7");
			break;
		case R.id.button_key8:
			appendDigit("8");
			break;
		case R.id.button_key9:
			appendDigit("9");
			break;
		case R.id.button_key0:
			appendDigit("0");
			break;
		case R.id.button_keycancel:
			passwordEdit.setText("");
			break;
		case R.id.button_keyclear:
			// Acts as backspace: it deletes the one character before the cursor and does nothing
			// when the cursor is at position 0.
			int start = passwordEdit.getSelectionStart();
			if (start != 0)
				passwordEdit.getText().delete(start - 1, start);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_activity);
		app = (VplApp) getApplication();
		fileStore = new FileStore();
		fileStore.setPaths(passwordFilePath, passwordLibPath);
		fileStore.prepare(true);
		// In the read branch, fillJson gets the stored object together with the defaults and their
		// count, and its result replaces settings.
		if (fileStore.isReady() == true) {
			settings = new JSONObject();
			AppDefaults.putDefaults(settings);
		} else {
			settings = fileStore.readJson();
			settings = fileStore.fillJson(settings,
					AppDefaults.defaults.size(), AppDefaults.defaults);
		}

		timeWidget = (TimeContainer) findViewById(R.id.TimeContain_widget);
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, layoutx,
				layouty);
		timeWidget.setLayoutParams(layoutParams);

		adContainer = (FrameLayout) findViewById(R.id.ad);
		// Create the adView
		adView = new AdView(this, AdSize.a,
				"YOUR_AD_UNIT_ID");
		adContainer.addView(adView);
		// Initiate a generic request to load it with an ad
		AdRequest adRequest = new AdRequest();

		Set<String> keywords = new HashSet<String>();
		keywords.add("Android");
		keywords.add("game");
		keywords.add("application");
		keywords.add("shopping");
		keywords.add("music");
		keywords.add("video");
		keywords.add("sex");
		keywords.add("app");
		adRequest.setKeywords(keywords);
		adRequest.a();
		adView.loadAd(adRequest);

		passwordEdit = (EditText) findViewById(R.id.keyboard_edit_login);
		Button loginButton = (Button) findViewById(R.id.keyboard_btn_login);
		loginButton.setOnClickListener(this);
		mainLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
		hasher = new PasswordHasher();
		soundPlayer = new SoundPlayer(this);
		// Sounds are loaded only when the player holds none yet, so existing ones are not
		// reloaded.
		if (soundPlayer.hasSounds() == false) {
			soundPlayer.loadSounds(sounds);
		}
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing mainLayout as root attaches the keypad to it and returns mainLayout itself. The
		// lookups through keyboardView therefore search the whole main layout.
		keyboardView = inflater.inflate(R.layout.keyboard_layout, mainLayout);
		keyboardLayout = (LinearLayout) keyboardView
				.findViewById(R.id.keyboard_layoutbg);

		bindKeyButton(R.id.button_key1);
		bindKeyButton(R.id.button_key2);
		bindKeyButton(R.id.button_key3);
		bindKeyButton(R.id.button_key4);
		bindKeyButton(R.id.button_key5);
		bindKeyButton(R.id.button_key6);
		bindKeyButton(R.id.button_key7);
		bindKeyButton(R.id.button_key8);
		bindKeyButton(R.id.button_key9);
		bindKeyButton(R.id.button_key0);
		bindKeyButton(R.id.button_keycancel);
		bindKeyButton(R.id.button_keyclear);

		// The keypad starts visible; the keyboard image button toggles it afterwards.
		keyboardLayout.setVisibility(View.VISIBLE);
		passwordEdit.setOnTouchListener(new FirstEditTouchListener(this));
		passwordEdit.setOnLongClickListener(new FirstLongClickListener(this));

	}

	@Override
	protected void onDestroy() {
		if (adView != null) {
			adView.a();
		}
		adView = null;
		adContainer = null;
		if (dialog != null)
			dialog = null;
		if (keyboardLayout != null)
			keyboardLayout = null;
		// The inflater is a static field, so clearing it stops it from outliving this activity.
		if (inflater != null)
			inflater = null;
		soundPlayer.release();
		timeWidget.release();
		// Settings must be written before the field is cleared on the next line.
		fileStore.writeJson(settings);
		settings = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
