/*
 * Checks the first screen after a fresh install: the store holds its defaults, the clock shows the
 * current time, and the keypad types, clears and hides. A wrong login raises the error dialog.
 * setUp empties the data folder before the lazily loaded app starts, so every test sees a first
 * start.
 */
package com.dordenia.android.vplfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordenia.android.timepage.TimeContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FirstActivityTest {

	@Before
	public void setUp() {
		Device.prepare();
	}

	@Test
	public void startsWithKeypadPasswordFieldAndClock() throws Exception {
		// the app's first start leaves the default settings for the next one to read
		assertTrue(SettingsTest.store().getBoolean("VoicePrintModelIsNull"));
		// The time is read before and after the build, so the clock check still passes when the
		// minute turns during setup. For example, before 9:59 and after 10:00 both match.
		String before = DateFormat.format("h:mm", new Date()).toString();
		FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
		String after = DateFormat.format("h:mm", new Date()).toString();

		TimeContainer clock = first.findViewById(R.id.TimeContain_widget);
		assertTrue(clock.isShown());
		String shown = ((TextView) clock.getChildAt(0)).getText().toString();
		assertTrue(shown, shown.equals(before) || shown.equals(after));

		View keypad = first.findViewById(R.id.keyboard_layoutbg);
		assertTrue(keypad.isShown());
		EditText password = first.findViewById(R.id.keyboard_edit_login);
		assertTrue(password.isShown());
		// Keys 1, 0 and 9 give 109, and clear takes off only the last digit, leaving 10.
		for (int key : new int[] { R.id.button_key1, R.id.button_key0, R.id.button_key9, R.id.button_keyclear })
			first.findViewById(key).performClick();
		assertEquals("10", password.getText().toString());

		// The keyboard button toggles the pad: the first click hides it and the second shows it
		// again.
		first.findViewById(R.id.ImageButton_keyboard).performClick();
		assertFalse(keypad.isShown());
		first.findViewById(R.id.ImageButton_keyboard).performClick();
		assertTrue(keypad.isShown());

		// a wrong password shows the error, closed by its button
		first.findViewById(R.id.keyboard_btn_login).performClick();
		// getLatestDialog is the dialog shown last. Its aboutTitle view carries the error string,
		// and singleButton dismisses it.
		Dialog error = ShadowDialog.getLatestDialog();
		assertEquals(first.getString(R.string.error),
				((TextView) error.findViewById(R.id.aboutTitle)).getText().toString());
		error.findViewById(R.id.singleButton).performClick();
		assertFalse(error.isShowing());
	}
}
