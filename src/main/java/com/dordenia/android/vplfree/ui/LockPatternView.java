/*
 * Draws a 3x3 grid of rings and records, in order, the cells a finger passes over, each cell at
 * most once. onTouchEvent clears the pattern on down and feeds every sampled point to hitCell
 * while moving. On up it hands a copy of the cell list to the listener, unless the list is empty.
 * cells and selected are kept in step, so every value in cells has its flag set, and clearPattern
 * resets both. onDraw joins the cells with lines and adds a trailing line to the finger, and the
 * pattern survives a state save as a digit string.
 */
package com.dordenia.android.vplfree.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 图案锁：手指划过的格子依次连起来（每格一次），抬起手指时把格子（0-8）报告给监听者。
 */
public class LockPatternView extends View {

	/** Cells joined so far, as Integer 0..8 (row * 3 + column). */
	private final ArrayList cells = new ArrayList();
	/**
	 * One flag per cell, indexed like the values in cells, so hitCell can skip a cell that is
	 * already joined.
	 */
	private final boolean[] selected = new boolean[9];
	private ListResultListener listener;
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * True from ACTION_DOWN until up or cancel; MOVE and UP are ignored without it, and only then
	 * does onDraw draw the line out to the finger.
	 */
	private boolean drawing = false;
	/**
	 * Last touch point, updated after DOWN and MOVE only; it is the loose end of the trailing
	 * line.
	 */
	private float touchX, touchY;

	public LockPatternView(final Context context) {
		this(context, null);
	}

	public LockPatternView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// Stroke widths are given in dp and scaled here, e.g. the 2 dp ring stroke is 4 px at
		// density 2.
		final float density = getResources().getDisplayMetrics().density;
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(2 * density);
		circlePaint.setColor(Color.LTGRAY);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(6 * density);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
		// Set after setColor, because setColor also sets the alpha (fully opaque for Color.rgb),
		// so the lines end up partly transparent.
		linePaint.setAlpha(160);
	}

	public final void setOnPatternListener(final ListResultListener listener) {
		this.listener = listener;
	}

	/** The pattern as text: one digit per cell in drawing order. */
	public static String patternToString(final List pattern) {
		// Each cell becomes one digit in order, e.g. [0, 4, 8] gives "048"; a null or empty list
		// gives "", and a non-Integer element throws ClassCastException.
		final StringBuilder text = new StringBuilder();
		if (pattern != null) {
			for (final Object cell : pattern) {
				text.append(((Integer) cell).intValue());
			}
		}
		return text.toString();
	}

	/** What is stored as LOCKPATTERN, the same text patternToString gives. */
	public static String encodePattern(final List pattern) {
		return patternToString(pattern);
	}

	private static ArrayList stringToPattern(final String text) {
		final ArrayList pattern = new ArrayList();
		if (text != null) {
			for (int i = 0; i < text.length(); i++) {
				// Each character is read as a digit, and anything outside '0'..'8' is dropped, so
				// "0a49" gives [0, 4]; repeated digits are kept as they are.
				final int cell = text.charAt(i) - '0';
				if (cell >= 0 && cell < 9)
					pattern.add(Integer.valueOf(cell));
			}
		}
		return pattern;
	}

	public final void clearPattern() {
		// Empties cells, clears every flag and ends drawing, then asks for a redraw, so the grid
		// shows bare rings.
		cells.clear();
		for (int i = 0; i < 9; i++)
			selected[i] = false;
		drawing = false;
		invalidate();
	}

	public final void reset() {
		clearPattern();
	}

	private void setPattern(final List pattern) {
		// Clears first so flags from an earlier pattern do not remain; each value must be 0..8 or
		// the selected index fails, which stringToPattern guarantees.
		clearPattern();
		for (final Object cell : pattern) {
			cells.add(cell);
			selected[((Integer) cell).intValue()] = true;
		}
		invalidate();
	}

	private float cellWidth() {
		// The content width split into three columns, e.g. 300 px with no padding gives 100 px per
		// cell.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(final int cell) {
		// Column is cell % 3, so for cell 5 with 100 px cells this gives column 2 and a centre at
		// 250; centerY uses row cell / 3, giving 150.
		return getPaddingLeft() + cellWidth() * (cell % 3 + 0.5f);
	}

	private float centerY(final int cell) {
		return getPaddingTop() + cellHeight() * (cell / 3 + 0.5f);
	}

	private float radius() {
		// Ring radius is 30% of the smaller cell side, e.g. 30 px for 100 px cells.
		return Math.min(cellWidth(), cellHeight()) * 0.3f;
	}

	// 坐标落在某格的圆内时加入该格
	private void hitCell(final float x, final float y) {
		// The hit circle is 40% of the cell side, wider than the 30% ring, so a touch just outside
		// the ring still counts. Squared distances are compared to avoid a square root. It returns
		// after the first hit, so one point adds at most one cell, and a cell no sampled point
		// lands in is never added.
		final float hitRadius = Math.min(cellWidth(), cellHeight()) * 0.4f;
		for (int cell = 0; cell < 9; cell++) {
			if (selected[cell])
				continue;
			final float dx = x - centerX(cell);
			final float dy = y - centerY(cell);
			if (dx * dx + dy * dy <= hitRadius * hitRadius) {
				selected[cell] = true;
				cells.add(Integer.valueOf(cell));
				return;
			}
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// A disabled view returns false so the gesture is not consumed here.
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each new touch starts a fresh pattern.
			clearPattern();
			drawing = true;
			// 画图案时父视图不拦截滑动
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			hitCell(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (!drawing)
				return false;
			// Points batched into one MOVE event are tested in order, so a fast swipe still picks
			// up cells those points crossed.
			for (int i = 0; i < event.getHistorySize(); i++)
				hitCell(event.getHistoricalX(i), event.getHistoricalY(i));
			hitCell(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			if (!drawing)
				return false;
			hitCell(event.getX(), event.getY());
			drawing = false;
			invalidate();
			// A copy is passed so the listener's list is not emptied when the next touch clears
			// cells.
			if (!cells.isEmpty() && listener != null)
				listener.onResult(new ArrayList(cells));
			// Returns before the touch point update; drawing is already false, so no trailing line
			// is drawn.
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture is cleared without reporting anything.
			clearPattern();
			return true;
		default:
			return false;
		}
		// Reached only after DOWN and MOVE, which break out of the switch.
		touchX = event.getX();
		touchY = event.getY();
		invalidate();
		return true;
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// 尽量取正方形
		if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED) {
			width = height = (int) (240 * getResources().getDisplayMetrics().density);
		} else if (widthMode == MeasureSpec.UNSPECIFIED) {
			width = height;
		} else if (heightMode == MeasureSpec.UNSPECIFIED) {
			height = width;
		}
		// Modes other than EXACTLY are trimmed to a square. For example, width AT_MOST 400 with
		// height AT_MOST 300 gives 300x300, and width EXACTLY 400 with height AT_MOST 600 gives
		// 400x400. When both modes are UNSPECIFIED the size is 240 dp square.
		if (widthMode != MeasureSpec.EXACTLY)
			width = Math.min(width, height);
		if (heightMode != MeasureSpec.EXACTLY)
			height = Math.min(width, height);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		final float r = radius();
		// Lines are drawn before the rings so the rings and dots sit on top.
		for (int i = 1; i < cells.size(); i++) {
			final int from = ((Integer) cells.get(i - 1)).intValue();
			final int to = ((Integer) cells.get(i)).intValue();
			canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), linePaint);
		}
		if (drawing && !cells.isEmpty()) {
			final int last = ((Integer) cells.get(cells.size() - 1)).intValue();
			canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
		}
		// Every ring is drawn, and a filled dot at 40% of the ring radius marks each selected
		// cell.
		for (int cell = 0; cell < 9; cell++) {
			canvas.drawCircle(centerX(cell), centerY(cell), r, circlePaint);
			if (selected[cell])
				canvas.drawCircle(centerX(cell), centerY(cell), r * 0.4f, dotPaint);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		// Only the digit string is saved, e.g. "048", not the in-progress touch state.
		return new SavedState(super.onSaveInstanceState(), patternToString(cells));
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		final SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		// setPattern runs clearPattern first, so a restored pattern is shown complete with drawing
		// off.
		setPattern(stringToPattern(saved.pattern));
	}

	/**
	 * Saved pattern of the view, as the text patternToString gives.
	 */
	static class SavedState extends View.BaseSavedState {

		/**
		 * The field name CREATOR is what the Parcelable mechanism looks up to rebuild this state
		 * from a parcel.
		 */
		public static final Parcelable.Creator CREATOR = new LockPatternViewSavedStateCreator();

		final String pattern;

		SavedState(final Parcelable superState, final String pattern) {
			super(superState);
			this.pattern = pattern;
		}

		SavedState(final Parcel in) {
			super(in);
			// Read order must match writeToParcel: the superclass state first, then the pattern
			// string.
			pattern = in.readString();
		}

		@Override
		public void writeToParcel(final Parcel out, final int flags) {
			super.writeToParcel(out, flags);
			out.writeString(pattern);
		}
	}
}
