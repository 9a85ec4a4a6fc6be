/*
 * Lays its children side by side, each sized to the workspace itself, and scrolls between them.
 * onInterceptTouchEvent takes over a gesture once horizontal travel passes the touch slop, or at
 * once if a snap animation is running. onTouchEvent then follows the finger, kept between the
 * first and last page. On release it picks a page by fling speed, or else by whether the scroll
 * has passed half a page. snapToPage starts a Scroller animation, updates currentPage and reports
 * onPageSelected; computeScroll advances the animation and reports onPageIdle once it ends.
 */
package com.dordenia.android.vplfree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: every child is one full-size page. A drag past half a page or a fling moves
 * to the next or previous page.
 */
public class Workspace extends ViewGroup {

	// 甩動換頁的最低速度 (dp/s)
	private static final int SNAP_VELOCITY_DP = 400;
	/**
	 * Length of the snap animation in milliseconds, passed to Scroller.startScroll.
	 */
	private static final int SNAP_DURATION = 400;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private PageListener pageListener;
	private int currentPage;
	private int touchSlop;
	private int maxVelocity;
	private int snapVelocity;
	private float lastMotionX;
	private float downX;
	private boolean dragging;
	private boolean settling;

	public Workspace(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		maxVelocity = configuration.getScaledMaximumFlingVelocity();
		// The fling threshold in pixels per second, e.g. 400 dp/s is 800 px/s at density 2.
		snapVelocity = (int) (SNAP_VELOCITY_DP * context.getResources().getDisplayMetrics().density);
	}

	public void setPageListener(final PageListener listener) {
		pageListener = listener;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = getMeasuredWidth();
		final int height = getMeasuredHeight();
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child gets exactly the workspace's measured size, so one child fills one page.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		// 各頁左右排開
		final int width = r - l;
		int left = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			// GONE children take no slot, and the next visible child moves into their place.
			if (child.getVisibility() == View.GONE) continue;
			child.layout(left, 0, left + width, b - t);
			left += width;
		}
		// After a size change the view jumps straight to the current page, unless a snap animation
		// is still running.
		if (changed && scroller.isFinished()) scrollTo(currentPage * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = lastMotionX = event.getX();
			// A touch that lands during a snap animation is taken over at once, so the finger can
			// catch the moving page.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Travel is measured from the down point, not the previous move, so slow small moves
			// still add up past the slop.
			if (Math.abs(event.getX() - downX) > touchSlop) {
				dragging = true;
				lastMotionX = event.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// Created on the first event of a gesture and recycled in endDrag, so each gesture gets a
		// fresh tracker.
		if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		final float x = event.getX();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Stops a running snap so the finger takes over from the page's current position.
			if (!scroller.isFinished()) scroller.abortAnimation();
			downX = lastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(x - downX) > touchSlop) dragging = true;
			if (dragging) {
				// 跟著手指捲動，不超出第一頁與最後一頁
				final int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
				// Moving the finger left raises the scroll, e.g. lastMotionX 200 and x 180 scroll
				// 20 px further right.
				int target = getScrollX() + (int) (lastMotionX - x);
				// Clamped to the page range, e.g. three pages 480 px wide allow 0..960.
				target = Math.max(0, Math.min(maxScroll, target));
				scrollTo(target, 0);
			}
			lastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000, maxVelocity);
			final float velocityX = velocityTracker.getXVelocity();
			// Positive velocity means the finger moved right, which goes back a page; each fling
			// moves at most one page.
			if (velocityX > snapVelocity && currentPage > 0) {
				snapToPage(currentPage - 1);
			} else if (velocityX < -snapVelocity && currentPage < getChildCount() - 1) {
				snapToPage(currentPage + 1);
			} else {
				// 超過半頁就換頁
				final int width = getWidth();
				// Adding half a width rounds to the nearest page, e.g. width 480 and scroll 700
				// gives 940 / 480 = page 1, while scroll 730 gives page 2. A zero width keeps the
				// current page.
				snapToPage(width > 0 ? (getScrollX() + width / 2) / width : currentPage);
			}
			endDrag();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture settles back on the page it started from.
			snapToPage(currentPage);
			endDrag();
			break;
		}
		return true;
	}

	private void endDrag() {
		dragging = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void snapToPage(int page) {
		// Clamped to the valid range; with no children, min gives -1 and max then gives 0.
		page = Math.max(0, Math.min(getChildCount() - 1, page));
		final int delta = page * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, delta, 0, SNAP_DURATION);
		// Marks an animation in progress so computeScroll reports onPageIdle exactly once when it
		// ends.
		settling = true;
		final boolean changed = page != currentPage;
		currentPage = page;
		// Page selection is reported only when the page actually changes; snapping back still
		// animates.
		if (changed && pageListener != null) pageListener.onPageSelected(page);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// True while the animation runs, and each frame scrolls and asks for another redraw until
		// it ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		} else if (settling) {
			// Cleared before the callback, so later redraws with no animation running do not
			// report idle again.
			settling = false;
			if (pageListener != null) pageListener.onPageIdle(currentPage);
		}
	}
}
