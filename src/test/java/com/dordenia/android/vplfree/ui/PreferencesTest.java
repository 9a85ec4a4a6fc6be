/*
 * Checks under Robolectric that the app's dialog-backed settings, RadioPreference and
 * SeekBarPreference, store a value only when their dialog is confirmed, show it as their summary
 * and carry it through saved instance state. setUp starts a bare PreferenceActivity and makes a
 * screen that each preference is attached to, so getSharedPreferences has a store to read and
 * write. Each check opens the dialog by clicking the preference, edits it through Robolectric's
 * shadow, presses a button, drains the main looper and then reads the stored value and summary.
 */
package com.dordenia.android.vplfree.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.EditText;

import com.dordenia.android.vplfree.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PreferencesTest {

	/** a bare settings screen to hold the preferences */
	public static class Host extends PreferenceActivity {
	}

	private PreferenceActivity activity;
	private PreferenceScreen screen;

	@Before
	public void setUp() {
		Device.prepare();
		activity = Robolectric.buildActivity(Host.class).setup().get();
		// The screen comes from the activity's own preference manager, so a preference added to it
		// shares that manager's shared preferences.
		screen = activity.getPreferenceManager().createPreferenceScreen(activity);
	}

	/**
	 * Entries and values pair by position, Password to 1, Pattern to 2 and Voice to 4, so a
	 * default of "2" shows "Pattern" as the summary.
	 */
	private RadioPreference radio(String defaultValue) {
		RadioPreference radio = new RadioPreference(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.key, "mode").addAttribute(android.R.attr.defaultValue, defaultValue)
				.build());
		radio.entries = new CharSequence[] { "Password", "Pattern", "Voice" };
		radio.entryValues = new int[] { 1, 2, 4 };
		screen.addPreference(radio);
		return radio;
	}

	/**
	 * Relies on the click showing the dialog at once, since it takes whichever alert dialog
	 * Robolectric recorded last.
	 */
	private static AlertDialog open(Preference preference) {
		preference.performClick(null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Draining the main looper runs any work the button posted, so the stored value is final
		// before the asserts read it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Saves the preference's state, parcels it and reads it back through its creator. */
	private static Parcelable roundTrip(Parcelable state, Parcelable.Creator creator) {
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		// Rewinding to the start lets the creator read exactly what writeToParcel just wrote.
		parcel.setDataPosition(0);
		return (Parcelable) creator.createFromParcel(parcel);
	}

	@Test
	public void radioSavesChoiceOnOkOnly() {
		RadioPreference radio = radio("2");
		assertEquals("Pattern", radio.getSummary());

		AlertDialog dialog = open(radio);
		// Item 2 is "Voice", whose value 4 is stored only once the positive button is pressed.
		shadowOf(dialog).clickOnItem(2);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(4, radio.getSharedPreferences().getInt("mode", 0));
		assertEquals("Voice", radio.getSummary());

		dialog = open(radio);
		shadowOf(dialog).clickOnItem(0);
		// "Password" was picked, but the negative button closes the dialog without storing its
		// value 1.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertEquals(4, radio.getSharedPreferences().getInt("mode", 0));
		assertEquals("Voice", radio.getSummary());

		// The fresh preference defaults to "Password", so the "Voice" summary can come only from
		// the restored state.
		RadioPreference restored = radio("1");
		restored.onRestoreInstanceState(roundTrip(radio.onSaveInstanceState(), RadioPreference.SavedState.CREATOR));
		assertEquals("Voice", restored.getSummary());
	}

	@Test
	public void seekBarPreferenceSavesEnteredNumber() {
		SeekBarPreference seek = new SeekBarPreference(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.key, "level").build());
		screen.addPreference(seek);

		AlertDialog dialog = open(seek);
		((EditText) shadowOf(dialog).getView()).setText("-2.5");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// A delta of 0 demands the exact float parsed from "-2.5".
		assertEquals(-2.5f, seek.getSharedPreferences().getFloat("level", 0), 0);
		assertEquals("-2.5", seek.getSummary());

		// an emptied field saves nothing
		dialog = open(seek);
		((EditText) shadowOf(dialog).getView()).setText("");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(-2.5f, seek.getSharedPreferences().getFloat("level", 0), 0);

		// cancel leaves it
		dialog = open(seek);
		((EditText) shadowOf(dialog).getView()).setText("7");
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(-2.5f, seek.getSharedPreferences().getFloat("level", 0), 0);

		// This preference has no key and is not on the screen, so its summary can come only from
		// the restored state.
		SeekBarPreference restored = new SeekBarPreference(activity, Robolectric.buildAttributeSet().build());
		restored.onRestoreInstanceState(roundTrip(seek.onSaveInstanceState(), SeekBarPreference.SavedState.CREATOR));
		assertEquals("-2.5", restored.getSummary());
	}
}
