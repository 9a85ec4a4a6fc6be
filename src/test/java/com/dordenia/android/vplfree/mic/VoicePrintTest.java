/*
 * Drives the voice-print screens end to end. Speaker feeds recorded phrases into every
 * AudioRecord. The training dialog takes four takes and builds the model file pBuf. The compare
 * dialog, lock screen, clean entry and threshold bar are then checked against that model.
 * Recording and matching post their results from background threads, so the tests wait with await,
 * which idles the main looper until a condition holds. The model flag and the threshold are kept
 * both in the SPPWD preferences and in the JSON store at files/spw, and the tests check both.
 * Phrases a1 to a5 train and match each other, while b1 and v1 are refused.
 */
package com.dordenia.android.vplfree.mic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dordenia.android.vplfree.Device;
import com.dordenia.android.vplfree.R;
import com.dordenia.android.vplfree.TestView;
import com.dordenia.android.vplfree.cache.FileStore;
import com.dordenia.android.vplfree.ui.CustomSeekBar;
import com.dordenia.android.vplfree.ui.Voiceprint_PreferencesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VoicePrintTest {

	/**
	 * The app's private files directory, where pBuf and spw are written.
	 */
	static final String FILES = "/data/data/com.dordenia.android.vplfree/files/";

	private Context context;
	private Speaker mic;

	@Before
	public void setUp() {
		context = Device.prepare();
		// The constructor registers the speaker as the source for every AudioRecord; tearDown
		// clears it again so that a later test does not read this one's queue.
		mic = new Speaker();
	}

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	/** runs the main looper until the background threads have posted what makes cond true */
	static void await(BooleanSupplier cond) throws InterruptedException {
		// Polls every 5 ms for up to 20 s, idling the main looper each round so that results
		// posted from the recorder threads are handled, and fails with "timed out" past the limit.
		for (long end = System.currentTimeMillis() + 20000; !cond.getAsBoolean(); Thread.sleep(5)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Clicks each row of the settings list whose preference has this key, then idles the looper so
	 * the opened dialog is shown. An absent key clicks nothing.
	 */
	static void clickPref(PreferenceActivity a, String key) {
		ListView list = a.getListView();
		ListAdapter items = list.getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (key.equals(((Preference) items.getItem(i)).getKey()))
				list.performItemClick(null, i, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private boolean titleIs(Dialog d, int res) {
		return text(d, R.id.text).equals(context.getString(res));
	}

	/** the settings' training entry, as a new user goes through it with four takes: its result text */
	private String train(PreferenceActivity a, String... takes) throws Exception {
		// The notice comes first, and the start button moves on to the first step. Each take is
		// queued on the microphone, then record is pressed, and the title moves to the next step;
		// after the fourth take it reads modeltraining.
		clickPref(a, "VoicePringTrainning");
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog is given the window focus as a shown window would receive it.
		d.onWindowFocusChanged(true);
		assertTrue(titleIs(d, R.string.notice));
		d.findViewById(R.id.start_end_start_button).performClick();
		await(() -> titleIs(d, R.string.first_step_notice));
		int[] next = { R.string.second_step_notice, R.string.third_step_notice, R.string.fourth_step_notice,
				R.string.modeltraining };
		for (int i = 0; i < 4; i++) {
			// The phrase is queued before recording starts; Speaker puts 0.6 s of background ahead
			// of it.
			mic.say(takes[i]);
			d.findViewById(R.id.recorder_start_button).performClick();
			int step = next[i];
			await(() -> titleIs(d, step));
		}
		// Processing builds the model and writes the outcome into the branding text; quit then
		// closes the dialog.
		d.findViewById(R.id.process_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String result = text(d, R.id.branding_text);
		d.findViewById(R.id.process_quit_button).performClick();
		assertFalse(d.isShowing());
		return result;
	}

	private PreferenceActivity settings() {
		return Robolectric.setupActivity(Voiceprint_PreferencesActivity.class);
	}

	@Test
	public void trainingBuildsTheModel() throws Exception {
		// Four takes of one phrase give the end text, a non-empty pBuf and a false model flag in
		// both stores.
		assertEquals(context.getString(R.string.modeltrainingEnd), train(settings(), "a1", "a2", "a3", "a4"));
		assertTrue(new File(FILES + "pBuf").length() > 0);
		SharedPreferences prefs = context.getSharedPreferences("SPPWD", 0);
		assertFalse(prefs.getBoolean("VoicePrintModelIsNull", true));
		assertFalse(store().getBoolean("VoicePrintModelIsNull"));
	}

	@Test
	public void aPhraseUnlikeTheOthersGivesNoModel() throws Exception {
		// A first take unlike the other three gives firstStatement, writes no pBuf and leaves the
		// flag true.
		assertEquals(context.getString(R.string.firstStatement), train(settings(), "b1", "a2", "a3", "a4"));
		assertFalse(new File(FILES + "pBuf").exists());
		assertTrue(context.getSharedPreferences("SPPWD", 0).getBoolean("VoicePrintModelIsNull", true));
	}

	/** says the phrase once the button is pressed: the verification's toast */
	private String answer(View button, String phrase) throws Exception {
		// The toast count is reset first, so the toast awaited is the one from this attempt.
		ShadowToast.reset();
		button.performClick();
		mic.say(phrase);
		await(() -> ShadowToast.shownToastCount() > 0);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** the compare entry: each phrase said into the verification dialog gives its toast */
	@Test
	public void modelCompare() throws Exception {
		PreferenceActivity a = settings();
		// With no model yet, the entry shows only an alert with VoiceModelNotInclude; its positive
		// button closes it.
		clickPref(a, "click_modelcompare");
		AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.VoiceModelNotInclude), shadowOf(tips).getMessage().toString());
		tips.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		train(a, "a1", "a2", "a3", "a4");
		clickPref(a, "click_modelcompare");
		Dialog d = ShadowDialog.getLatestDialog();
		d.onWindowFocusChanged(true);
		View again = d.findViewById(R.id.try_again_button);
		ShadowToast.reset();
		// Once the dialog has the focus it listens without a button press, so the phrase is simply
		// said; the try-again button is used for the later phrases.
		mic.say("a5");
		await(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(context.getString(R.string.Myselt), ShadowToast.getTextOfLatestToast());
		assertEquals(context.getString(R.string.NoMyselt), answer(again, "b1"));
		assertEquals(context.getString(R.string.NoMyselt), answer(again, "v1"));
		d.dismiss();
		d.onWindowFocusChanged(false);	// the closed window then loses the focus
	}

	/**
	 * Unlocking is seen as an UNLOCK broadcast among the intents the application has sent.
	 */
	private boolean unlocked() {
		return shadowOf((android.app.Application) context).getBroadcastIntents().stream()
				.anyMatch(i -> "com.dordenia.android.vplfree.UNLOCK".equals(i.getAction()));
	}

	/** the lock screen, its keypad put away (it shows as the password field takes the focus) */
	private TestView lockScreen() {
		// The service is started before the lock screen is created.
		Device.startService(context);
		TestView view = Robolectric.setupActivity(TestView.class);
		view.findViewById(R.id.kb_linearlayout2).performClick();
		return view;
	}

	/** the lock screen's record button: another phrase leaves it locked, the trained one unlocks */
	@Test
	public void voiceUnlock() throws Exception {
		TestView locked = lockScreen();
		// Without a model, the record button only toasts VoiceModelNotInclude.
		locked.findViewById(R.id.recorder_start_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.VoiceModelNotInclude), ShadowToast.getTextOfLatestToast());

		train(settings(), "a1", "a2", "a3", "a4");
		TestView view = lockScreen();
		View record = view.findViewById(R.id.recorder_start_button);
		// A foreign phrase is refused and the screen stays open without an unlock; the trained
		// phrase matches, finishes the screen and sends UNLOCK.
		assertEquals(context.getString(R.string.NoMyselt), answer(record, "b1"));
		assertFalse(view.isFinishing() || unlocked());
		assertEquals(context.getString(R.string.Myselt), answer(record, "a5"));
		await(view::isFinishing);
		assertTrue(unlocked());
	}

	/** a damaged model file is refused as a whole: the trained phrase gets no verdict, no unlock */
	@Test
	public void damagedModelUnlocksNothing() throws Exception {
		train(settings(), "a1", "a2", "a3", "a4");
		// Flips the lowest bit of the byte at offset 400 of the model file.
		try (RandomAccessFile model = new RandomAccessFile(FILES + "pBuf", "rw")) {
			model.seek(400);
			model.write(model.read() ^ 1);
		}
		TestView view = lockScreen();
		view.findViewById(R.id.recorder_start_button).performClick();
		mic.say("a5");
		// The VoiceClose broadcast marks the end of the verification attempt, after which no toast
		// must have been shown.
		await(() -> shadowOf((android.app.Application) context).getBroadcastIntents().stream()
				.anyMatch(i -> "android.kei.VoiceClose".equals(i.getAction())));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
		assertFalse(view.isFinishing() || unlocked());
	}

	/** the clean entry: its OK removes the model, the flag is back and the entry disabled */
	@Test
	public void cleanVoicePrint() throws Exception {
		PreferenceActivity a = settings();
		Preference clean = a.findPreference("VoicePrintClean");
		// The clean entry stays disabled until a model exists.
		assertFalse(clean.isEnabled());
		train(a, "a1", "a2", "a3", "a4");
		assertTrue(clean.isEnabled());
		clickPref(a, "VoicePrintClean");
		// Cancelling the confirmation keeps the model file.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(new File(FILES + "pBuf").exists());
		clickPref(a, "VoicePrintClean");
		// Confirming removes pBuf, sets the flag back to true in both stores and disables the
		// entry again.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(FILES + "pBuf").exists());
		assertTrue(context.getSharedPreferences("SPPWD", 0).getBoolean("VoicePrintModelIsNull", false));
		assertTrue(store().getBoolean("VoicePrintModelIsNull"));
		assertFalse(clean.isEnabled());
	}

	/** the threshold bar moved to its top: stored, and the trained phrase is then refused */
	@Test
	public void matchThreshold() throws Exception {
		PreferenceActivity a = settings();
		train(a, "a1", "a2", "a3", "a4");
		ListView list = a.getListView();
		// Scrolls to the last item so that the bar is laid out as the list's last child.
		list.setSelection(list.getCount() - 1);	// scrolled down to the bar
		shadowOf(Looper.getMainLooper()).idle();
		CustomSeekBar bar = (CustomSeekBar) list.getChildAt(list.getChildCount() - 1);
		long t = SystemClock.uptimeMillis();
		// A press in the middle of the bar and a release at its right edge move it to the top of
		// its range, stored as 10000.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 10, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth(), 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10000, context.getSharedPreferences("SPPWD", 0).getInt("ThresholdValue", 0));
		assertEquals(10000, store().getInt("ThresholdValue"));

		clickPref(a, "click_modelcompare");
		Dialog d = ShadowDialog.getLatestDialog();
		d.onWindowFocusChanged(true);
		mic.say("a5");
		await(() -> ShadowToast.shownToastCount() > 0);
		// At the top threshold even the trained phrase a5 is refused.
		assertEquals(context.getString(R.string.NoMyselt), ShadowToast.getTextOfLatestToast());
		d.dismiss();
		train(a, "a1", "a2", "a3", "a4");
		assertEquals("training again keeps the threshold", 10000, store().getInt("ThresholdValue"));
	}

	/**
	 * Reads the JSON store at files/spw, with lib/spw as the fallback; prepare(false) asks it not
	 * to create anything.
	 */
	static org.json.JSONObject store() {
		FileStore store = new FileStore();
		store.setPaths(FILES + "spw", "/data/data/com.dordenia.android.vplfree/lib/spw");
		store.prepare(false);
		return store.readJson();
	}
}
