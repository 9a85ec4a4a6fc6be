/*
 * Exercises the app's custom views inside a plain Robolectric activity: CustomSeekBar's touch
 * handling, step snapping and drawn labels, DrogGridView's height after expand, and
 * CircleViewGroup's sizes within an inflated layout. layout measures a view at an exact width with
 * unspecified height and then places it at its measured size, and each check runs it before
 * reading sizes or positions. touch sends single-pointer events at a fixed y of 10, so only x
 * varies.
 */
package com.dordenia.android.vplfree.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dordenia.android.vplfree.CircleViewGroup;
import com.dordenia.android.vplfree.Device;
import com.dordenia.android.vplfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ViewsTest {

	private Activity activity;

	@Before
	public void setUp() {
		Device.prepare();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void layout(View view, int width) {
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	}

	private static void touch(View view, int action, float x) {
		// The arguments are down time, event time, action, x, y and meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
	}

	@Test
	public void seekBarTakesWholeStepsAndCompletesOnRelease() {
		// the threshold bar of the voice print settings: 0 to 10000 in steps of 100
		CustomSeekBar bar = (CustomSeekBar) LayoutInflater.from(activity)
				.inflate(R.layout.voice_threshold_seekbar, null);
		final int[] completed = { 0 };
		bar.setListener(() -> completed[0]++);
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		layout(bar, width);
		// Assumes a padding of 5% of the width on each side, truncated to int; at a width of 320
		// that is 16, leaving a track of 288.
		int padding = (int) (width * 0.1 / 2f);
		float track = width - 2 * padding;

		touch(bar, MotionEvent.ACTION_DOWN, padding + track * 0.2955f);
		touch(bar, MotionEvent.ACTION_MOVE, padding + track * 0.6f);
		assertEquals(0, completed[0]);
		// Released at 0.2955 of the track, the raw value is 2955 of 10000, and whole steps of 100
		// give 2900; the listener fires on this release only, not on down or move.
		touch(bar, MotionEvent.ACTION_UP, padding + track * 0.2955f);
		assertEquals(2900, CustomSeekBar.getValue());
		assertEquals(1, completed[0]);
		assertTrue(!bar.isPressed());

		// outside the track it stops at its ends
		touch(bar, MotionEvent.ACTION_DOWN, width);
		assertEquals(10000, CustomSeekBar.getValue());
		touch(bar, MotionEvent.ACTION_UP, 0);
		assertEquals(0, CustomSeekBar.getValue());
	}

	/** the texts the bar draws, and where */
	private static Map<String, Float> drawnTexts(CustomSeekBar bar) {
		Map<String, Float> at = new HashMap<String, Float>();
		// The Canvas subclass records only drawText calls, keyed by text, so a text drawn twice
		// keeps its last x.
		bar.onDraw(new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				at.put(text, x);
			}
		});
		return at;
	}

	@Test
	public void seekBarShowsItsValueOnTheTrackItIsLaidOutAt() {
		// the threshold bar set, then laid out half the screen wide: its track and value stay in it
		CustomSeekBar bar = (CustomSeekBar) LayoutInflater.from(activity)
				.inflate(R.layout.voice_threshold_seekbar, null);
		// Half the display width, so the bar is laid out narrower than the screen.
		int width = activity.getWindowManager().getDefaultDisplay().getWidth() / 2;
		bar.setValue(5000);
		layout(bar, width);
		Map<String, Float> texts = drawnTexts(bar);
		assertTrue(texts.get("100") < width);
		// The label for 5000 must sit within 10 px of the bar's middle.
		assertEquals(width / 2f, texts.get("50"), 10);

		// a bar whose shown number steps by 5: set to 25, it shows 25, as dragged there
		CustomSeekBar fives = new CustomSeekBar(activity, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.stepSize, "5").build());
		fives.setValue(25);
		assertTrue(drawnTexts(fives).containsKey("25"));
	}

	@Test
	public void gridMeasuresAllRowsAfterExpand() {
		// Two columns over nine items make five rows, since nine divided by two rounds up to five.
		DrogGridView grid = new DrogGridView(activity, Robolectric.buildAttributeSet().build());
		grid.setNumColumns(2);
		String[] apps = new String[9];
		java.util.Arrays.fill(apps, "app");
		grid.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, apps));
		activity.setContentView(grid);
		layout(grid, 320);
		// Before expand the grid measures to a single row's height, which serves as the unit
		// below.
		int row = grid.getMeasuredHeight();
		assertTrue(row > 0);
		// as in a scrolling screen: one row, then all of them from the next layout pass
		grid.expand();
		grid.requestLayout();
		layout(grid, 320);
		assertEquals(5 * row, grid.getMeasuredHeight());
	}

	@Test
	public void circleGroupLaysOutItsCountOfCircles() {
		ViewGroup about = (ViewGroup) LayoutInflater.from(activity)
				.inflate(R.layout.custom_dialog_activity, null);
		// The circle group is the third child of the inflated layout.
		CircleViewGroup circles = (CircleViewGroup) about.getChildAt(2);
		assertEquals(3, circles.getChildCount());
		layout(about, 320);
		// A row is the display height over 36; at a height of 720 that is 20, so three circles two
		// rows wide give a group width of 120.
		int row = activity.getWindowManager().getDefaultDisplay().getHeight() / 36;
		assertEquals(3 * 2 * row, circles.getWidth());
		for (int i = 0; i < 3; i++) {
			View circle = circles.getChildAt(i);
			assertEquals(row, circle.getHeight());
			assertTrue(circle.getWidth() > 0);
			// Each circle after the first must start to the right of the one before it.
			assertTrue(i == 0 || circle.getLeft() > circles.getChildAt(i - 1).getLeft());
		}
	}
}
