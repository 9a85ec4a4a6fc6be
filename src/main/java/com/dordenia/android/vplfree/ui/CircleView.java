/*
 * Draws one dot sized from the screen height: the view measures two rows wide by one row tall,
 * ignoring the parent's specs, and paints its circle at the left end.
 */
package com.dordenia.android.vplfree.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * One circle of CircleViewGroup: a filled dot when selected, a dim dot otherwise.
 */
public class CircleView extends View {

	private int rowHeight;
	private Paint paint;

	public CircleView(final Context context, final int screenHeight, final boolean selected) {
		super(context);
		// 與 CircleViewGroup 同樣以螢幕高度的 1/36 為一列
		rowHeight = screenHeight / 36;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		// Unselected dots use white at alpha 0x60, about 38% opaque.
		paint.setColor(selected ? Color.WHITE : Color.argb(0x60, 0xFF, 0xFF, 0xFF));
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// E.g. a 1920 px screen gives a 53 px row, so the view is 106 by 53 px.
		setMeasuredDimension(rowHeight * 2, rowHeight);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// 圓畫在本身的左邊，直徑為列高的 6/10
		final float half = getHeight() / 2f;
		canvas.drawCircle(half, half, getHeight() * 0.3f, paint);
	}
}
