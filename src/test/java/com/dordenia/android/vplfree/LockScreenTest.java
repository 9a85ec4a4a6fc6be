/*
 * Drives TestView through each way it unlocks or refuses to. Each test starts from an empty data
 * folder, and settings writes the stored JSON before the activity is built, so the screen sees
 * those values when it is created. press and draw feed clicks and touch events, then run the main
 * looper so that work they posted has happened before the asserts. LockServiceTest imports
 * settings, idle and press from here.
 */
package com.dordenia.android.vplfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dordenia.android.timepage.TimeContainer;
import com.dordenia.android.vplfree.cache.FileStore;
import com.dordenia.android.vplfree.ui.LockPatternView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

/** The lock screen (TestView): keypad, pattern, shake, back key and clock. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LockScreenTest {

	private Context context;

	@Before
	public void setUp() {
		context = Device.prepare();
	}

	/** Writes files/spw through the app's store: the defaults with the given keys changed. */
	static void settings(Object... pairs) throws Exception {
		// These are the same two paths that SettingsTest.jsonStore reads with prepare(false), so
		// values written here are what the app and the other tests read back.
		FileStore store = new FileStore();
		store.setPaths(Device.DATA + "files/spw", Device.DATA + "lib/spw");
		store.prepare(true);
		JSONObject json = new JSONObject();
		AppDefaults.putDefaults(json);
		// pairs alternate key and value over the defaults. For example, settings("PWD", h,
		// "check_X", true) puts two entries, and a key given twice keeps its last value.
		for (int i = 0; i < pairs.length; i += 2)
			json.put((String) pairs[i], pairs[i + 1]);
		store.writeJson(json);
	}

	static void idle(long ms) {
		// Moves the paused main looper's clock forward by ms and runs whatever falls due. idle(0)
		// runs only what is due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void press(Activity activity, int... ids) {
		for (int id : ids)
			activity.findViewById(id).performClick();
		// A single idle after all the clicks lets any work they posted run before the caller
		// checks state.
		idle(0);
	}

	private TestView lockScreen() {
		// The service binding is registered before the build, and the activity is then created
		// from the current store.
		Device.startService(context);
		return Robolectric.buildActivity(TestView.class).setup().get();
	}

	@Test
	public void keypadPassword() throws Exception {
		// Only the PasswordHasher hash of 1234 is stored, never the digits themselves.
		settings("PWD", PasswordHasher.hash("1234"));
		Device.startService(context);
		ActivityController<TestView> controller = Robolectric.buildActivity(TestView.class).setup();
		TestView view = controller.get();
		press(view, R.id.kb_linearlayout1);
		assertEquals(View.VISIBLE, view.keyboardLayout.getVisibility());
		// Typing 9, 9, cancel, then 1, 2, 3, 5 leaves 1235. Cancel emptied both nines, unlike
		// clear, which drops one digit.
		press(view, R.id.button_key9, R.id.button_key9, R.id.button_keycancel, R.id.button_key1,
				R.id.button_key2, R.id.button_key3, R.id.button_key5);
		assertEquals("1235", view.passwordEdit.getText().toString());
		press(view, R.id.keyboard_btn_login);
		// A wrong password shows a toast with str_pwd_WPWD and leaves the screen open.
		assertEquals(context.getString(R.string.str_pwd_WPWD), ShadowToast.getTextOfLatestToast());
		assertFalse(view.isFinishing());
		// another app's unlock action is not taken
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.other", "Main"));
		// The UNLOCK action is sent from another package's context and must not close the screen.
		context.createPackageContext("com.example.other", 0).sendBroadcast(new Intent("com.dordenia.android.vplfree.UNLOCK"));
		idle(0);
		assertFalse(view.isFinishing());
		// Clearing the recorded broadcasts makes get(0) below the login's own UNLOCK broadcast.
		shadowOf(view.getApplication()).clearBroadcastIntents();
		// Clear drops the 5 from 1235 and then 4 makes 1234, the stored password, so the login
		// broadcasts UNLOCK and finishes.
		press(view, R.id.button_keyclear, R.id.button_key4, R.id.keyboard_btn_login);
		assertEquals("com.dordenia.android.vplfree.UNLOCK",
				shadowOf(view.getApplication()).getBroadcastIntents().get(0).getAction());
		assertTrue(view.isFinishing());
		controller.pause().stop().destroy();
		// After destroy, the thread behind the handler's looper must end within one second.
		Thread worker = view.handler.getLooper().getThread();
		worker.join(1000);
		assertFalse(worker.isAlive());
	}


	/**
	 * Touches the centres of the 3x3 grid cells, with cell % 3 as the column and cell / 3 as the
	 * row, so cell 5 lands at (2.5w, 1.5h). It sends cells.length + 1 events 1 ms apart: DOWN on
	 * the first cell, MOVE on each following one, and UP again on the last.
	 */
	private static void draw(View grid, int... cells) {
		float w = grid.getWidth() / 3f, h = grid.getHeight() / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= cells.length; i++) {
			int cell = cells[Math.min(i, cells.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP
					: MotionEvent.ACTION_MOVE;
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, w * (cell % 3 + .5f),
					h * (cell / 3 + .5f), 0));
		}
		idle(0);
	}

	@Test
	public void pattern() throws Exception {
		// With no stored pattern the button is disabled. lockScreen also registers the service
		// used by the build below.
		assertFalse(lockScreen().findViewById(R.id.pattern_button).isEnabled());
		// The cells 0, 4, 8 and 5 are top-left, centre, bottom-right and middle-right.
		settings("LOCKPATTERN", LockPatternView.encodePattern(Arrays.asList(0, 4, 8, 5)));
		TestView view = Robolectric.buildActivity(TestView.class).setup().get();
		assertTrue(view.findViewById(R.id.pattern_button).isEnabled());
		press(view, R.id.pattern_button);
		// An extra 100 ms of looper time lets delayed work run before the dialog's visibility is
		// read.
		idle(100);
		assertEquals(View.VISIBLE, view.findViewById(R.id.PatternDlg).getVisibility());
		View grid = view.findViewById(R.id.pattern1);
		assertTrue(grid.getWidth() > 0);
		// The first three cells alone leave the screen open; all four finish it.
		draw(grid, 0, 4, 8);
		assertFalse(view.isFinishing());
		draw(grid, 0, 4, 8, 5);
		assertTrue(view.isFinishing());
	}

	/**
	 * The sensor is added once the activity object exists, since its SensorManager comes from it,
	 * but before setup runs the lifecycle.
	 */
	private TestView shakeScreen(Sensor accelerometer) {
		ActivityController<TestView> controller = Robolectric.buildActivity(TestView.class);
		SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
		return controller.setup().get();
	}

	@Test
	public void shake() throws Exception {
		Device.startService(context);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		TestView off = shakeScreen(accelerometer);
		SensorManager sensors = (SensorManager) off.getSystemService(Context.SENSOR_SERVICE);
		assertEquals(context.getString(R.string.off), ((TextView) off.findViewById(R.id.txt_shakeScreen_oNoFF)).getText().toString());
		// With the defaults the switch reads off and no sensor listener is registered.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());

		settings("PWD", PasswordHasher.hash("1"), "check_SensorOpenScreen", true);
		TestView on = shakeScreen(accelerometer);
		sensors = (SensorManager) on.getSystemService(Context.SENSOR_SERVICE);
		assertEquals(context.getString(R.string.on), ((TextView) on.findViewById(R.id.txt_shakeScreen_oNoFF)).getText().toString());
		// A resting reading near gravity comes first, then 150 ms of real time later a jolt of 200
		// on x. The jolt finishes the screen and leaves no listener registered.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
		Thread.sleep(150);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {200, 0, 9.8f}).build());
		idle(0);
		assertTrue(on.isFinishing());
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void backKey() throws Exception {
		settings("PWD", PasswordHasher.hash("1"));
		TestView locked = lockScreen();
		// With a password set, back neither finishes the screen nor starts anything.
		locked.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(locked.isFinishing());
		assertNull(shadowOf(locked).getNextStartedActivity());

		// An empty PWD counts as no password, so back finishes the screen and starts the MAIN HOME
		// intent.
		settings("PWD", "");
		TestView open = Robolectric.buildActivity(TestView.class).setup().get();
		open.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(open.isFinishing());
		Intent home = shadowOf(open).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	/**
	 * The clock's first child is the TextView that holds the time.
	 */
	private static String shown(Activity activity) {
		TimeContainer clock = (TimeContainer) activity.findViewById(R.id.TimeContain_widget);
		return ((TextView) clock.getChildAt(0)).getText().toString();
	}

	@Test
	public void clocks() throws Exception {
		// The pattern follows the device's 24-hour setting: 14:05 under kk:mm, or 2:05 under h:mm.
		String format = DateFormat.is24HourFormat(context) ? "kk:mm" : "h:mm";
		Activity[] screens = { lockScreen(), Robolectric.buildActivity(FirstActivity.class).setup().get() };
		for (Activity screen : screens) {
			assertEquals(DateFormat.format(format, new Date()).toString(), shown(screen));
			TimeContainer clock = (TimeContainer) screen.findViewById(R.id.TimeContain_widget);
			assertTrue(clock.getWidth() > 0 && clock.getHeight() > 0);
			((TextView) clock.getChildAt(0)).setText("stale");
		}
		// Both clocks were set to stale. After one second of looper time each must show the
		// current time again, so both refresh within a second.
		idle(1000);
		for (Activity screen : screens)
			assertEquals(DateFormat.format(format, new Date()).toString(), shown(screen));
	}
}
