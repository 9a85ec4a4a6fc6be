/*
 * Covers the settings path. The first screen opens the settings with 778 or the set password. Each
 * switch reaches the SETTING preferences and the JSON store, and About opens its dialog. Chosen
 * protected apps reach a running StartService, and the user guide swipes and closes. jsonStore
 * opens the same files/spw store that LockScreenTest.settings writes, so a test can read values
 * the app wrote or change them while a screen is paused. Every test starts from an empty data
 * folder, so each first read gives the defaults.
 */
package com.dordenia.android.vplfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordenia.android.vplfree.cache.FileStore;
import com.dordenia.android.vplfree.ui.CustomDialogActivity;
import com.dordenia.android.vplfree.ui.PwdSetting_PreferencesActivity;
import com.dordenia.android.vplfree.ui.Voiceprint_PreferencesActivity;
import com.dordenia.android.vplfree.widget.Workspace;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SettingsTest {

	private Context context;

	@Before
	public void setUp() {
		context = Device.prepare();
	}

	/**
	 * prepare(false) readies the store for reading and rewriting what the app saved. store() reads
	 * the whole JSON again on each call.
	 */
	static FileStore jsonStore() {
		FileStore store = new FileStore();
		store.setPaths(Device.DATA + "files/spw", Device.DATA + "lib/spw");
		store.prepare(false);
		return store;
	}

	static JSONObject store() {
		return jsonStore().readJson();
	}

	private static void idle() {
		// Runs every task due now on the main looper without moving its clock, unlike
		// LockScreenTest.idle.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity a, int... ids) {
		for (int id : ids)
			a.findViewById(id).performClick();
	}

	/**
	 * Consumes the next recorded start from this activity and returns its class name, or null if
	 * there is none.
	 */
	private static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * Cancel first empties the pad, so each attempt types only the keys given. A null expected
	 * means a rejected login: nothing starts, and the error dialog shows str_pwd_WPWD. It is
	 * dismissed so the next attempt starts clean.
	 */
	private void login(FirstActivity first, String expected, int... keys) {
		click(first, R.id.button_keycancel);
		click(first, keys);
		click(first, R.id.keyboard_btn_login);
		if (expected != null) {
			assertEquals(expected, started(first));
		} else {
			assertNull(started(first));
			Dialog error = ShadowDialog.getLatestDialog();
			assertTrue(error.isShowing());
			assertEquals(context.getString(R.string.str_pwd_WPWD),
					((TextView) error.findViewById(R.id.aboutText)).getText().toString());
			error.dismiss();
		}
	}

	// a. 778 opens the settings while no password is set; a set password replaces it
	@Test
	public void firstActivityOpensSettingsWithTheRightCode() throws Exception {
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		// 77 is refused. 778 starts SettingActivity and finishes the first screen.
		login(first, null, R.id.button_key7, R.id.button_key7);
		login(first, SettingActivity.class.getName(), R.id.button_key7, R.id.button_key7, R.id.button_key8);
		assertTrue(first.isFinishing());

		FileStore store = jsonStore();
		// The hash of 25 is stored, and the new FirstActivity reads it when created. After that
		// 778 is refused and 25 is accepted.
		store.writeJson(store.readJson().put("PWD", PasswordHasher.hash("25")));
		first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		login(first, null, R.id.button_key7, R.id.button_key7, R.id.button_key8);
		login(first, SettingActivity.class.getName(), R.id.button_key2, R.id.button_key5);
	}

	// b. each switch reaches "SETTING" and the JSON store; the service, the sounds and the entries
	@Test
	public void settingSwitchesAndEntries() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("the lock service is on by default", StartService.class.getName(),
				shadowOf(settings).getNextStartedService().getComponent().getClassName());
		SharedPreferences prefs = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
		for (String key : new String[] { "check_ServiceStart", "check_openStart", "check_restedStart",
				"check_AppProtect", "check_SensorOpenScreen", "check_NotificationIcon", "check_Music" }) {
			CheckBoxPreference check = (CheckBoxPreference) settings.findPreference(key);
			// The expected value comes from each key's stored default. A click must flip the
			// check, SETTING and the store together, whatever that default is.
			boolean before = store().getBoolean(key);
			assertEquals(key, before, check.isChecked());
			check.performClick(settings.getPreferenceScreen());
			assertEquals(key, !before, prefs.getBoolean(key, before));
			assertEquals(key, !before, store().getBoolean(key));
		}
		// The loop flipped check_ServiceStart off, which stopped the service, and flipped
		// check_Music on. The two clicks below flip them back.
		assertEquals(StartService.class.getName(),
				shadowOf(settings).getNextStoppedService().getComponent().getClassName());
		assertTrue(((VplApp) settings.getApplication()).isMusicEnabled());
		settings.findPreference("check_ServiceStart").performClick(settings.getPreferenceScreen());
		assertEquals(StartService.class.getName(),
				shadowOf(settings).getNextStartedService().getComponent().getClassName());
		settings.findPreference("check_Music").performClick(settings.getPreferenceScreen());
		assertFalse(((VplApp) settings.getApplication()).isMusicEnabled());

		// Each entry key must start its own screen; started consumes one launch per click.
		String[][] entries = { { "PwdSetting", PwdSetting_PreferencesActivity.class.getName() },
				{ "VoiceprintSetting", Voiceprint_PreferencesActivity.class.getName() },
				{ "Userguide", UserguideActivity.class.getName() } };
		for (String[] entry : entries) {
			settings.findPreference(entry[0]).performClick(settings.getPreferenceScreen());
			assertEquals(entry[1], started(settings));
		}
	}

	// the screen shows the switches the password screen turned off while it was away
	@Test
	public void switchesFollowTheStoreWhenTheScreenComesBack() throws Exception {
		// The switch is turned on, then the store sets it back to false while the screen is
		// paused. On resume both the check and SETTING must follow the store.
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		CheckBoxPreference lock = (CheckBoxPreference) controller.get().findPreference("check_openStart");
		lock.performClick(controller.get().getPreferenceScreen());
		assertTrue(store().getBoolean("check_openStart"));
		controller.pause();
		FileStore store = jsonStore();
		store.writeJson(store.readJson().put("check_openStart", false));
		controller.resume();
		assertFalse(lock.isChecked());
		assertFalse(context.getSharedPreferences("SETTING", Context.MODE_PRIVATE).getBoolean("check_openStart", true));
	}

	// g. the About entry (AlertDialogPreference) opens CustomDialogActivity
	@Test
	public void aboutEntryOpensCustomDialog() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findPreference("About").performClick(settings.getPreferenceScreen());
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(CustomDialogActivity.class.getName(), intent.getComponent().getClassName());
		assertFalse(Robolectric.buildActivity(CustomDialogActivity.class, intent).setup().get().isFinishing());
	}

	/**
	 * Searches the view tree depth-first and returns the first ListView, or null.
	 */
	private static ListView findList(View view) {
		if (view instanceof ListView)
			return (ListView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Gives the package an activity answering MAIN with the LAUNCHER category, which is what gets
	 * it into the chooser.
	 */
	private void addLauncherApp(String pkg) {
		ComponentName app = new ComponentName(pkg, pkg + ".Main");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(app, filter);
	}

	/** taps the protected-apps entry: the list its background load brings, after the previous one */
	private static AlertDialog openChooser(SettingActivity settings, AlertDialog previous) throws Exception {
		// The list loads in the background. The loop sleeps in real time and drains the looper, up
		// to 200 times 20 ms, until a dialog other than previous appears. If none does, it returns
		// previous (null the first time).
		settings.findPreference("SoftwareProtection").performClick(settings.getPreferenceScreen());
		for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == previous; i++) {
			Thread.sleep(20);
			idle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	// e. the chooser lists the launcher apps, OK saves them and the running service protects them
	@Test
	public void protectedAppsReachTheService() throws Exception {
		// The service is already running, so the saved list must reach it without a restart.
		StartService service = Device.startService(context);
		addLauncherApp("com.example.mail");
		addLauncherApp("com.example.game");
		FileStore store = jsonStore();
		// mail is stored beforehand, so its row must start checked while the others do not.
		store.writeJson(store.readJson().put("SoftwareProtection", "com.example.mail"));

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		AlertDialog chooser = openChooser(settings, null);
		assertNotNull(chooser);
		ListView list = findList(chooser.getWindow().getDecorView());
		List<String> packages = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			packages.add((String) list.getItemAtPosition(i));
			// Each row is a CheckedTextView with an icon drawn on its left.
			CheckedTextView row = (CheckedTextView) list.getAdapter().getView(i, null, list);
			assertNotNull(row.getCompoundDrawables()[0]);
			assertEquals(packages.get(i), packages.get(i).equals("com.example.mail"), list.isItemChecked(i));
		}
		// The package installer added by Device.prepare comes first, then the two launcher apps,
		// three rows in all.
		assertEquals("com.android.packageinstaller", packages.get(0));
		assertEquals(3, packages.size());
		assertTrue(packages.containsAll(Arrays.asList("com.example.mail", "com.example.game")));

		// Checking game and pressing OK saves mail and game, two comma-separated entries,
		// identically in SETTING and the store.
		list.performItemClick(null, packages.indexOf("com.example.game"), 0);
		chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		String saved = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE)
				.getString("SoftwareProtection", null);
		assertEquals(2, saved.split(",").length);
		assertEquals(saved, store().getString("SoftwareProtection"));
		assertTrue(StartService.isProtectedApp(service, "com.example.mail"));
		assertTrue(StartService.isProtectedApp(service, "com.example.game"));
		// The installer is listed but left unchecked, so it is not protected.
		assertFalse(StartService.isProtectedApp(service, "com.android.packageinstaller"));

		// a device without that installer lists the launcher apps alone
		shadowOf(context.getPackageManager()).removeActivity(new ComponentName(
				"com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity"));
		// openChooser waits for a dialog other than chooser, so this count comes from a fresh
		// load.
		assertEquals(2, findList(openChooser(settings, chooser).getWindow().getDecorView()).getCount());
	}

	/**
	 * Drags across at mid height from fromX to toX in ten moves 50 ms apart, lifts at 600 ms, then
	 * advances the looper by 600 ms.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// a frame: the pager settles in computeScroll
		view.getRootView().draw(new Canvas());
	}

	// f. swiping moves the page and the highlighted dot; past the last dot the guide closes
	@Test
	public void userGuideSwipesAndCloses() {
		UserguideActivity guide = Robolectric.buildActivity(UserguideActivity.class).setup().get();
		Workspace pages = (Workspace) guide.findViewById(R.id.workspace);
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.llayout);
		// The workspace width is one page, so page n sits at scrollX n * width.
		int width = pages.getWidth();
		assertTrue(width > 0);
		assertTrue(dots.getChildAt(0).isEnabled());
		// One leftward swipe per dot after the first. Each moves exactly one page, and only that
		// page's dot is enabled.
		for (int page = 1; page < dots.getChildCount(); page++) {
			swipe(pages, width * 0.9f, width * 0.1f);
			assertEquals(page * width, pages.getScrollX());
			for (int i = 0; i < dots.getChildCount(); i++)
				assertEquals(i == page, dots.getChildAt(i).isEnabled());
			assertFalse(guide.isFinishing());
		}
		// A rightward swipe from the last page goes back one page, to the second-to-last dot.
		swipe(pages, width * 0.1f, width * 0.9f);
		assertEquals((dots.getChildCount() - 2) * width, pages.getScrollX());
		assertTrue(dots.getChildAt(dots.getChildCount() - 2).isEnabled());
		// The first leftward swipe returns to the last page; the second goes past it and finishes
		// the guide.
		swipe(pages, width * 0.9f, width * 0.1f);
		swipe(pages, width * 0.9f, width * 0.1f);
		assertTrue(guide.isFinishing());
	}
}
