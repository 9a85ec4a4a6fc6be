/*
 * Tests the password settings screen: setting, changing and clearing a text password, and saving a
 * lock pattern that then opens the lock screen. Each change is checked both in the SPPWD
 * preferences and in the JSON store spw, where passwords are kept as PasswordHasher hashes.
 * Dialogs are opened by clicking their preference. ok presses the positive button, then checks the
 * toast and whether the dialog came back.
 */
package com.dordenia.android.vplfree.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.dordenia.android.vplfree.Device;
import com.dordenia.android.vplfree.PasswordHasher;
import com.dordenia.android.vplfree.R;
import com.dordenia.android.vplfree.TestView;
import com.dordenia.android.vplfree.cache.FileStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PasswordSettingTest {

	private Context context;
	private PwdSetting_PreferencesActivity screen;
	private SharedPreferences pwdPrefs;

	@Before
	public void setUp() {
		context = Device.prepare();
		// setup runs the activity through its lifecycle up to resumed.
		screen = Robolectric.buildActivity(PwdSetting_PreferencesActivity.class).setup().get();
		pwdPrefs = context.getSharedPreferences("SPPWD", Context.MODE_PRIVATE);
	}

	private static JSONObject store() {
		FileStore store = new FileStore();
		store.setPaths("/data/data/com.dordenia.android.vplfree/files/spw",
				"/data/data/com.dordenia.android.vplfree/lib/spw");
		store.prepare(false);
		return store.readJson();
	}

	private AlertDialog open(String key) {
		// Clicking the preference opens its dialog, which is then the latest alert dialog.
		screen.findPreference(key).performClick(screen.getPreferenceScreen());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	// OK on the dialog; the toast it shows and whether the dialog is back afterwards
	private void ok(AlertDialog dialog, int toast, boolean showing) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the toast and the re-shown dialog that the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(toast), ShadowToast.getTextOfLatestToast());
		assertEquals(showing, dialog.isShowing());
	}

	private void enter(String oldPwd, String newPwd, String verify) {
		screen.oldPwdEdit.setText(oldPwd);
		screen.newPwdEdit.setText(newPwd);
		screen.verifyPwdEdit.setText(verify);
	}

	// c. empty or unequal entries are refused and the dialog comes back; equal ones are saved
	@Test
	public void setPassword() throws Exception {
		AlertDialog dialog = open("PwdSettingPassword");
		// The old-password row is hidden while no password is set, and shown once one is saved.
		assertEquals(View.GONE, screen.pwdRow.getVisibility());
		for (EditText edit : new EditText[] { screen.oldPwdEdit, screen.newPwdEdit, screen.verifyPwdEdit }) {
			assertTrue(edit.getTransformationMethod() instanceof PasswordTransformationMethod);
			assertEquals(1, edit.getMaxLines());
		}
		// All fields are blank, so the new password is asked for first. Then verification is
		// missing, then it differs; none of these saves anything, so PWD is still empty in both
		// stores.
		ok(dialog, R.string.str_pwd_PleaseEnterNewPWD, true);
		enter("", "1234", "");
		ok(dialog, R.string.str_pwd_PleaseEnterVerifyPWD, true);
		enter("", "1234", "1235");
		ok(dialog, R.string.str_pwd_WVerifyPWD, true);
		assertEquals("", pwdPrefs.getString("PWD", ""));
		assertEquals("", store().getString("PWD"));
		enter("", "1234", "1234");
		ok(dialog, R.string.str_pwd_PWDSettingSuccess, false);
		assertEquals(PasswordHasher.hash("1234"), pwdPrefs.getString("PWD", null));
		assertEquals(PasswordHasher.hash("1234"), store().getString("PWD"));
		assertEquals(View.VISIBLE, screen.pwdRow.getVisibility());
	}

	// a change needs the right old password; clearing needs the current one and turns the locks off
	@Test
	public void changeAndClearNeedTheCurrentPassword() throws Exception {
		AlertDialog dialog = open("PwdSettingPassword");
		enter("", "1234", "1234");
		ok(dialog, R.string.str_pwd_PWDSettingSuccess, false);
		// These four lock switches are turned on in SETTING so that clearing the password can be
		// seen to turn them off.
		String[] locks = { "check_openStart", "check_restedStart", "check_AppProtect", "check_SensorOpenScreen" };
		SharedPreferences.Editor on = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE).edit();
		for (String key : locks)
			on.putBoolean(key, true);
		on.commit();

		dialog = open("PwdSettingPassword");
		// With a password set, a blank old password is refused. A wrong old one, 4321, is refused
		// even when the new password equals the current one. The typed old value stays in its
		// field and the stored hash is unchanged.
		enter("", "55", "55");
		ok(dialog, R.string.str_pwd_PleaseEnterOldPWD, true);
		enter("4321", "55", "55");
		ok(dialog, R.string.str_pwd_WPWD_PleaseEnter, true);
		enter("4321", "1234", "1234");
		ok(dialog, R.string.str_pwd_WPWD_PleaseEnter, true);
		assertEquals("4321", screen.oldPwdEdit.getText().toString());
		assertEquals(PasswordHasher.hash("1234"), store().getString("PWD"));
		enter("1234", "55", "55");
		ok(dialog, R.string.str_pwd_PWDSettingSuccess, false);
		assertEquals(PasswordHasher.hash("55"), pwdPrefs.getString("PWD", null));
		assertEquals(PasswordHasher.hash("55"), store().getString("PWD"));

		dialog = open("PwdSettingClear");
		// Clearing with the old password 1234 instead of the current 55 fails, closes the dialog
		// and keeps the hash.
		screen.clearPwdEdit.setText("1234");
		ok(dialog, R.string.str_pwd_WPWD, false);
		assertEquals(PasswordHasher.hash("55"), pwdPrefs.getString("PWD", null));
		dialog = open("PwdSettingClear");
		screen.clearPwdEdit.setText("55");
		// The right password empties PWD in both stores and turns all four locks off.
		ok(dialog, R.string.str_pwd_PWDCleanSuccess, false);
		assertEquals("", pwdPrefs.getString("PWD", null));
		assertEquals("", store().getString("PWD"));
		SharedPreferences settings = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
		for (String key : locks) {
			assertFalse(key, settings.getBoolean(key, true));
			assertFalse(key, store().getBoolean(key));
		}
		assertEquals(View.GONE, screen.pwdRow.getVisibility());
	}

	// draws the cells on a 3x3 pattern view with one finger
	private static void draw(LockPatternView view, int... cells) {
		long t = SystemClock.uptimeMillis();
		float w = view.getWidth() / 3f, h = view.getHeight() / 3f;
		for (int i = 0; i < cells.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action,
					w * (cells[i] % 3 + 0.5f), h * (cells[i] / 3 + 0.5f), 0));
		}
		int last = cells[cells.length - 1];
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * cells.length, MotionEvent.ACTION_UP,
				w * (last % 3 + 0.5f), h * (last / 3 + 0.5f), 0));
	}

	// d. a drawn and saved pattern is stored as LOCKPATTERN, and the lock screen accepts it
	@Test
	public void savedPatternOpensTheLockScreen() throws Exception {
		AlertDialog dialog = open("PwdSettingPattern");
		// Idling lays out the pattern view so that it has a width for the touch coordinates.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.lockPatternView.getWidth() > 0);
		// The top row, then down the right column.
		draw(screen.lockPatternView, 0, 1, 2, 5, 8);
		ok(dialog, R.string.str_patter_SettingSuccess, false);
		String saved = pwdPrefs.getString("LOCKPATTERN", "");
		assertFalse(saved.isEmpty());
		assertEquals(saved, store().getString("LOCKPATTERN"));

		Device.startService(context);
		TestView lock = Robolectric.buildActivity(TestView.class).setup().get();
		// The pattern button shows the lock screen's pattern view, pattern1.
		lock.findViewById(R.id.pattern_button).performClick();
		LockPatternView pattern = (LockPatternView) lock.findViewById(R.id.pattern1);
		shadowOf(Looper.getMainLooper()).idle();
		// A prefix of the saved pattern leaves the screen open; only the full pattern finishes it.
		draw(pattern, 0, 1, 2, 5);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(lock.isFinishing());
		draw(pattern, 0, 1, 2, 5, 8);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lock.isFinishing());
	}
}
