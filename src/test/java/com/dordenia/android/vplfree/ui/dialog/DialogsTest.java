/*
 * Shows each of the app's dialogs over a plain Robolectric activity and checks the texts placed
 * into its views, that it keeps its layout's width, and that it closes from its own button and
 * from back. text reads a TextView's text by id, and fullWidth compares the parent of a given view
 * against 280dp converted to pixels. Each check sets the owner activity before closing the dialog.
 */
package com.dordenia.android.vplfree.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dordenia.android.vplfree.Device;
import com.dordenia.android.vplfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DialogsTest {

	private Activity owner;

	@Before
	public void setUp() {
		Device.prepare();
		owner = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	// the layout's 280dp, kept although BaseDialog inflates it with no parent
	private static void fullWidth(Dialog dialog, int id) {
		// Idling the main looper lets the dialog window finish its layout before the width is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		View root = (View) dialog.findViewById(id).getParent();
		// 280dp scales by the display density; at a density of 2 the root must be at least 560 px
		// wide.
		assertTrue(root.getWidth() >= 280 * root.getResources().getDisplayMetrics().density);
	}

	// what the window calls for the back key
	private static void back(Dialog dialog) {
		dialog.onBackPressed();
	}

	@Test
	public void aboutDialogClosesFromItsButtonAndBack() {
		AboutDialog about = new AboutDialog(owner, "Error", "Wrong password", null);
		about.show();
		assertEquals("Error", text(about, R.id.aboutTitle));
		assertEquals("Wrong password", text(about, R.id.aboutText));
		assertEquals("OK", text(about, R.id.singleButton));
		fullWidth(about, R.id.aboutText);
		about.setOwnerActivity(owner);	// as the activity's managed dialogs have
		about.findViewById(R.id.singleButton).performClick();
		assertFalse(about.isShowing());

		// An empty title hides the title view altogether instead of showing it blank.
		AboutDialog untitled = new AboutDialog(owner, "", "text", null);
		untitled.show();
		assertEquals(View.GONE, untitled.findViewById(R.id.aboutTitle).getVisibility());
		back(untitled);
		assertFalse(untitled.isShowing());
	}

	@Test
	public void progressDialogShowsSpinnerAndClosesFromBack() {
		ProgressDialog progress = new ProgressDialog(owner, "Wait", "Loading");
		progress.show();
		assertEquals("Wait", text(progress, R.id.aboutTitle));
		assertEquals("Loading", text(progress, R.id.aboutText));
		// The progress dialog shows its spinner in the same layout ids as the about dialog.
		assertEquals(View.VISIBLE, progress.findViewById(R.id.init_spinny).getVisibility());
		fullWidth(progress, R.id.aboutText);
		progress.setOwnerActivity(owner);
		back(progress);
		assertFalse(progress.isShowing());
	}

	@Test
	public void yesNoDialogsCloseFromNoAndBack() {
		YesNoDialog yesNo = new YesNoDialog(owner, "Clear", "Clear the password?");
		yesNo.show();
		assertEquals("Clear", text(yesNo, R.id.yesNoTitle));
		assertEquals("Clear the password?", text(yesNo, R.id.yesNoText));
		assertEquals("Yes", text(yesNo, R.id.leftBtn));
		// yes does nothing until its caller sets a listener
		yesNo.findViewById(R.id.leftBtn).performClick();
		assertTrue(yesNo.isShowing());
		yesNo.setOwnerActivity(owner);
		// The right button, "No", closes the dialog without any listener set.
		yesNo.findViewById(R.id.rightBtn).performClick();
		assertFalse(yesNo.isShowing());

		YesNoViewDialog view = new YesNoViewDialog(owner, "Password", null);
		final boolean[] yes = { false };
		// The listener is set before show and must still receive the click on the left button.
		view.setLeftButtonListener(v -> yes[0] = true);
		view.show();
		assertEquals("Password", text(view, R.id.yesNoTitle));
		assertEquals("Yes", ((Button) view.findViewById(R.id.leftBtn)).getText().toString());
		assertEquals("No", text(view, R.id.rightBtn));
		view.findViewById(R.id.leftBtn).performClick();
		assertTrue(yes[0]);
		view.setOwnerActivity(owner);
		back(view);
		assertFalse(view.isShowing());
	}
}
