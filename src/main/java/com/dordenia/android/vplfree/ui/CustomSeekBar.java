/*
 * A horizontal slider view built from a calibration track drawable and a draggable icon, with
 * labels at both ends and the current value drawn on the icon. A touch x is clamped to a padded
 * track and turned into a step index. That index sets the stored value (baseValue + index ×
 * stepSize) and the shown value (leftLabelValue + index × valueStep); setValue maps a stored value
 * back to a position. currentValue and displayValue are static, so every instance shares them and
 * getValue needs no instance. Lifting the finger calls the Callback's onComplete.
 */
package com.dordenia.android.vplfree.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dordenia.android.vplfree.R;
import com.dordenia.android.vplfree.StyleableIds;

public class CustomSeekBar extends View {
	/** スライダーを離した時に呼ばれる */
	public interface Callback {
		void onComplete();
	}

	// 変数群
	private static Paint labelPaint = new Paint(), valuePaint = new Paint();
	private static float textSize = 13f;
	/**
	 * Static, so constructing or touching any seek bar overwrites the value seen by all others.
	 */
	private static int currentValue = 50, displayValue = 50;
	private Callback listener; //リスナー
    /**
     * stepCount is the number of steps across the track. iconLeft and iconRight are the icon's
     * horizontal bounds. padding is the empty margin on each side of the track, 5% of the width.
     */
    private int baseValue = 0, maxValue = 100, stepSize = 1, leftLabelValue = baseValue, rightLabelValue = maxValue, valueStep = stepSize, stepCount = 0, iconLeft = 0, iconRight = 0, valueLabelX = 0, viewWidth = 320, padding=0, textOffset = 12, calibrationResId, iconResId, topPadding = 10;    //目盛りのResID．表示用の変数
    private Drawable calibrationDrawable, iconDrawable; //表示用のdrawable
    private Resources resources; //リソース表示用R
    private WindowManager windowManager;

    // Constructor
    public CustomSeekBar(final Context context, final AttributeSet attrs) {
    	super(context, attrs);
    	// attrs.xmlから値を受け取り保持
		final TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableIds.customSeekBar);
		baseValue = attributes.getInt(0, 0);
		maxValue = attributes.getInt(1, 100);
		currentValue = attributes.getInt(2, 50);
		stepSize = attributes.getInt(3, 1);
		leftLabelValue = attributes.getInt(4, baseValue);
		rightLabelValue = attributes.getInt(5, maxValue);
		valueStep = attributes.getInt(7, stepSize);
		displayValue = attributes.getInt(6, currentValue);
		calibrationResId = attributes.getResourceId(8, R.drawable.seekbar_calibration);
		iconResId = attributes.getResourceId(9, R.drawable.seekbar_icon);
		attributes.recycle();

		// ビューのサイズを決める
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// The display width is only a starting value; onSizeChanged replaces it with the laid-out
		// width.
		viewWidth = windowManager.getDefaultDisplay().getWidth();
		// For a width of 720, padding is 720 × 0.1 / 2 = 36 px on each side.
		padding = (int) (viewWidth * 0.1 / 2f);
    	resources = context.getResources();

        // 渡された値からdrawableをセット
    	calibrationDrawable = resources.getDrawable(calibrationResId);
    	iconDrawable = resources.getDrawable(iconResId);

    	// For base 0, max 100 and step 5, this gives 20 steps.
    	stepCount = ((maxValue - baseValue) / stepSize);
		// The icon starts horizontally centred on the view.
		iconLeft = (viewWidth - iconDrawable.getIntrinsicWidth()) / 2;
		iconRight = (viewWidth + iconDrawable.getIntrinsicWidth()) / 2;

		// 文字列描画用Paintオブジェクト
		setupPaint(textSize, labelPaint);
		setupPaint(textSize, valuePaint);
    	valueLabelX = (viewWidth - measureTextWidth(String.valueOf(displayValue), valuePaint)) / 2;
    }

    // Getter
	public static int getValue() {
		return currentValue;
	}

    // privateメソッド
	private static int measureTextWidth(final String text, final Paint paint) {
    	final Rect rect = new Rect();
    	final int count = text.length();
    	paint.getTextBounds(text, 0, count, rect);
    	final int measuredWidth = rect.width();
    	return measuredWidth;
    }

    // Paintオブジェクトのセットアップ
    private static void setupPaint(final float textSize, final Paint paint)
    {
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setTextSize(textSize);
		paint.setFakeBoldText(false);
    }

    // タッチイベント時の動作
    private void updateFromTouch(final MotionEvent event)
    {
    	// The laid-out width, which viewWidth and padding follow (onSizeChanged).
    	int measuredWidth = getWidth();
    	// The usable track length: with width 400 and padding 20, it is 360.
    	int adjustedWidth = measuredWidth - (padding * 2);
    	int x = (int) event.getX();
    	float percentage = 0f;

    	// スライダーの位置の調整
    	if(x < padding) {
    		x = padding;
    		percentage = 0f;
    	} else if(x > measuredWidth - padding) {
    		x = measuredWidth - padding;
    		percentage = 1f;
    	} else {
    		// Example: width 400, padding 20 and x 210 give 190 / 360 ≈ 0.528.
    		percentage = (float) (x - padding) / adjustedWidth;
    	}
    	// The icon is centred on the clamped x.
    	iconLeft = x - (iconDrawable.getIntrinsicWidth() / 2);
    	iconRight = (iconDrawable.getIntrinsicWidth() / 2) + x;

    	// 値をセット
    	currentValue = baseValue + ((int) Math.floor(stepCount * percentage)) * stepSize;
    	displayValue = leftLabelValue + ((int) Math.floor(stepCount * percentage)) * valueStep;
    	// The value label is centred over the icon.
    	valueLabelX = x - (measureTextWidth(String.valueOf(displayValue), valuePaint) / 2);
    }

	private int measureHeight() {
		// 計算{高さ}={アイコンの高さ}+{目盛りの高さ}+{ラベル文字の高さ}+(目盛りバーからラベルまでのマージン)+(アイコンの上部バッファ)
		final String maxText = String.valueOf(maxValue);
		final Rect rect = new Rect();
		labelPaint.getTextBounds(maxText, 0, maxText.length(), rect);
		// The height uses the text bounds of maxValue, not of the labels actually drawn.
		return iconDrawable.getIntrinsicHeight() + calibrationDrawable.getIntrinsicHeight() + rect.height() + textOffset + topPadding;
	}

	public final void setValue(final int value) {
		currentValue = value;
		// Reverses the touch mapping: base 0, step 5, value step 1, left label 1 and value 25 give
		// displayValue 6.
		displayValue = (int) (((float) value - baseValue) / stepSize) * valueStep + leftLabelValue;
		// Example: viewWidth 400, padding 20, value 50, base 0, step 5 and 20 steps give 360 × (10
		// / 20) + 20 = 200, the track's midpoint.
		int x = (int) ((viewWidth - (padding * 2)) * (((float) (currentValue - baseValue)/ stepSize) / stepCount)) + padding;
		iconLeft = x - iconDrawable.getIntrinsicWidth() / 2;
		iconRight = iconDrawable.getIntrinsicWidth() / 2 + x;
		valueLabelX = x - measureTextWidth(String.valueOf(displayValue), valuePaint) / 2;
		invalidate();
	}

	// The track is drawn, and touches are read, over the width the bar is laid out at.
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		padding = (int) (viewWidth * 0.1 / 2f);
		// Re-running setValue moves the icon and label to the new width without changing the
		// value.
		setValue(currentValue);
	}

	public final void setListener(final Callback listener) {
		this.listener = listener;
    }

    // publicメソッド、オーバーライドメソッド
    @Override
    protected void onDraw(final Canvas canvas) {
    	super.onDraw(canvas);
    	if((iconDrawable != null) && (calibrationDrawable != null)) {
    		canvas.save();

    		// 目盛りDrawableの描画
    		calibrationDrawable.setBounds(padding, iconDrawable.getIntrinsicHeight() + topPadding, viewWidth - padding, iconDrawable.getIntrinsicHeight() + topPadding + calibrationDrawable.getIntrinsicHeight());
    		calibrationDrawable.draw(canvas);

    		// アイコンDrawableの描画
    		iconDrawable.setBounds(iconLeft, topPadding, iconRight, iconDrawable.getIntrinsicHeight() + topPadding);
    		iconDrawable.draw(canvas);

    		// 目盛り左端の値を描画
    		canvas.drawText(String.valueOf(leftLabelValue), padding, measureHeight() - textOffset + 4, labelPaint);

    		// 目盛り右端の値を描画
    		canvas.drawText(String.valueOf(rightLabelValue), viewWidth - padding - measureTextWidth(String.valueOf(rightLabelValue), labelPaint), measureHeight() - textOffset + 4, labelPaint);

    		// アイコン上へ数値を描画
    		canvas.drawText(String.valueOf(displayValue), valueLabelX, topPadding + iconDrawable.getIntrinsicHeight() / 2, valuePaint);

    		canvas.restore();
    	}
    }

    /**
     * Measure the view and its content to determine the measured width and the measured height
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    	// The requested width is the current viewWidth, which is the display width before the
    	// first layout.
    	setMeasuredDimension(resolveSize(viewWidth, widthMeasureSpec), resolveSize(measureHeight(), heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
		boolean handled = false;
		if (this.isEnabled()) {
			switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
					setPressed(true);
					// The pressed icon is swapped in on touch down; ACTION_UP restores the
					// drawable from iconResId.
					iconDrawable = resources.getDrawable(R.drawable.seekbar_icon_down);
					updateFromTouch(event);
					break;
			case MotionEvent.ACTION_MOVE:
					updateFromTouch(event);
					// This keeps a scrolling parent from taking over the gesture while the icon is
					// dragged.
					if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
					invalidate();
					break;
			case MotionEvent.ACTION_UP:
					iconDrawable = resources.getDrawable(iconResId);
					updateFromTouch(event);
					listener.onComplete();
			// ACTION_UP has no break, so a release also clears the pressed state and redraws, like
			// a cancel.
			case MotionEvent.ACTION_CANCEL:
					setPressed(false);
					invalidate();
					break;
			}
			// Every action is consumed while the view is enabled, so the rest of the gesture keeps
			// coming here.
			handled = true;
		}
		return handled;
    }
}
