/*
 * Checks when StartService raises the lock screen. That happens on screen off unless a call is
 * active, when a listed app comes to the front with protection on, and at boot. It also covers
 * settings changed while the service runs and its foreground notification. Each test writes the
 * store, binds the service, then sends broadcasts or fakes the running-task list and idles the
 * main looper. Launches are taken one at a time from the application's started-activity queue, so
 * each assert consumes what the step before it produced.
 */
package com.dordenia.android.vplfree;

import static com.dordenia.android.vplfree.LockScreenTest.idle;
import static com.dordenia.android.vplfree.LockScreenTest.press;
import static com.dordenia.android.vplfree.LockScreenTest.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

/** The lock service (StartService) and boot: what raises the lock screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LockServiceTest {

	/**
	 * The hash of the password 1, stored by every test here. protectedApps types key 1 to unlock.
	 */
	private static final String PWD = PasswordHasher.hash("1");
	private Context context;
	private ShadowApplication app;

	@Before
	public void setUp() {
		context = Device.prepare();
		app = shadowOf((Application) context);
	}

	/** The class of the next started activity, or null. */
	private String nextActivity() {
		// getNextStartedActivity removes the intent it returns, so repeated calls walk the queue
		// and give null once it is empty.
		Intent intent = app.getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private void screenOff() {
		context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(0);
	}

	@Test
	public void screenOffLocks() throws Exception {
		// check_restedStart is on and mail is listed, but check_AppProtect stays at its default.
		settings("PWD", PWD, "check_restedStart", true, "SoftwareProtection", "com.example.mail");
		StartService service = Device.startService(context);
		screenOff();
		// Screen off starts EmptyActivity first. Once it gains window focus it finishes, and
		// TestView is the next start.
		Intent empty = app.getNextStartedActivity();
		assertEquals(EmptyActivity.class.getName(), empty.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(EmptyActivity.class, empty).setup().windowFocusChanged(true)
				.get().isFinishing());
		Intent lock = app.getNextStartedActivity();
		assertEquals(TestView.class.getName(), lock.getComponent().getClassName());
		// Pausing the lock screen does not finish it.
		assertFalse(Robolectric.buildActivity(TestView.class, lock).setup().pause().get().isFinishing());
		front(service, "com.example.mail");
		assertNull("protect apps is off", nextActivity());

		TelephonyManager phone = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call and then an off-hook call both keep screen off from locking. Once the
		// call state is idle, screen off starts EmptyActivity again.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		screenOff();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		screenOff();
		assertNull(nextActivity());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		screenOff();
		assertEquals(EmptyActivity.class.getName(), nextActivity());
	}

	/** Brings the package to the front and lets the service's poller see it. */
	private void front(StartService service, String packageName) {
		// The faked task list holds one task whose top activity belongs to the package.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		// These 600 ms of looper time are what the service's poller gets to notice the new front
		// task.
		idle(600);
	}

	@Test
	public void protectedApps() throws Exception {
		// The list is comma separated. news is not on it, so it launches nothing, while mail
		// raises TestView.
		settings("PWD", PWD, "check_AppProtect", true, "SoftwareProtection", "com.example.mail,com.example.bank");
		StartService service = Device.startService(context);
		front(service, "com.example.news");
		assertNull(nextActivity());
		front(service, "com.example.mail");
		Intent lock = app.getNextStartedActivity();
		assertEquals(TestView.class.getName(), lock.getComponent().getClassName());
		// The lock intent names the protected package in FlagePassPackage.
		assertEquals("com.example.mail", lock.getStringExtra("FlagePassPackage"));
		TestView view = Robolectric.buildActivity(TestView.class, lock).setup().get();
		// A lock raised for an app shows the ad view.
		assertEquals(View.VISIBLE, view.findViewById(R.id.ad).getVisibility());

		// The app's own package is put in front, as it is while its lock screen shows.
		front(service, context.getPackageName());
		press(view, R.id.button_key1, R.id.keyboard_btn_login);
		assertTrue(view.isFinishing());
		// Once unlocked, mail coming back launches nothing. After another app has been in front,
		// mail locks again.
		front(service, "com.example.mail");
		assertNull(nextActivity());
		front(service, "com.example.news");
		front(service, "com.example.mail");
		assertEquals(TestView.class.getName(), nextActivity());
	}

	@Test
	public void backingOutOfAnAppLockKeepsTheAppLocked() throws Exception {
		settings("PWD", PWD, "check_AppProtect", true, "SoftwareProtection", "com.example.mail");
		StartService service = Device.startService(context);
		front(service, "com.example.mail");
		TestView view = Robolectric.buildActivity(TestView.class, app.getNextStartedActivity()).setup().get();
		front(service, context.getPackageName());
		// Backing out finishes the lock and starts HOME, but mail does not count as unlocked.
		// After the launcher comes up, mail locks again.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(view.isFinishing());
		assertTrue(app.getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		front(service, "com.example.launcher");
		front(service, "com.example.mail");
		assertEquals(TestView.class.getName(), nextActivity());
	}

	@Test
	public void notificationAndSettings() throws Exception {
		settings("PWD", PWD, "check_NotificationIcon", true, "SoftwareProtection", "com.example.mail");
		StartService service = Device.startService(context);
		// With check_NotificationIcon the service runs in the foreground, with a non-zero id and
		// an ongoing notification.
		Notification shown = shadowOf(service).getLastForegroundNotification();
		assertNotEquals(0, shadowOf(service).getLastForegroundNotificationId());
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// check_restedStart and check_AppProtect are at their defaults here, and neither screen
		// off nor mail launches anything.
		screenOff();
		front(service, "com.example.mail");
		assertNull(nextActivity());
		SharedPreferences prefs = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
		// The SETTING edits are committed while the service runs and take effect at once. Screen
		// off now locks, and bank is the app that locks.
		prefs.edit().putBoolean("check_restedStart", true).putBoolean("check_AppProtect", true)
				.putString("SoftwareProtection", "com.example.bank").commit();
		screenOff();
		assertEquals(EmptyActivity.class.getName(), nextActivity());
		front(service, "com.example.bank");
		assertEquals(TestView.class.getName(), nextActivity());

		service.onDestroy();
		// onDestroy takes the service out of the foreground.
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void boot() throws Exception {
		// BOOT_COMPLETED with check_openStart starts StartService and then the lock screen.
		settings("PWD", PWD, "check_openStart", true);
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(0);
		assertEquals(StartService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertEquals(TestView.class.getName(), nextActivity());

		// With check_ServiceStart false, boot starts neither the service nor the lock, even though
		// check_openStart is still on.
		settings("PWD", PWD, "check_openStart", true, "check_ServiceStart", false);
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(0);
		assertNull(app.getNextStartedService());
		assertNull(nextActivity());
	}
}
