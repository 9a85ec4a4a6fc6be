/*
 * Draws a microphone image filled from the bottom in proportion to a smoothed level, with an edge
 * image marking the fill line. setLevel only updates the level; start posts this object to a
 * Handler whose run invalidates the view and reposts itself every 50 ms, so onDraw repaints from
 * the current level until stop removes it. Drawing goes through an offscreen buffer sized to the
 * image taken from the layout.
 */
package com.dordenia.android.vplfree.mic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dordenia.android.vplfree.R;

/**
 * 麦克风音量指示器
 * 
 */
public class SoundIndicator extends ImageView implements Runnable {

	/** 在构造函数清空图片之前取得布局中设置的图片 */
	private Drawable drawable = getDrawable();
	private Bitmap edgeBitmap;
	private int edgeHalfHeight;
	private float level = 0.0F;
	private Runnable updater = this;
	private Paint clearPaint;
	private Paint multiplyPaint;
	private Bitmap buffer;
	private Canvas bufferCanvas;
	private Handler handler;
	
	public SoundIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Clears the image so ImageView does not draw it itself; the field initializer has already
		// kept it in drawable.
		setImageDrawable(null);
		Resources res = context.getResources();
		edgeBitmap = ((BitmapDrawable) res.getDrawable(R.drawable.vs_popup_mic_edge)).getBitmap();
		edgeHalfHeight = edgeBitmap.getHeight() / 2;

		buffer = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		bufferCanvas = new Canvas(buffer);

		clearPaint = new Paint();
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		multiplyPaint = new Paint();
		multiplyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		handler = new Handler();
	}

	/**
	 * 开始测量音频
	 */
	public final void start() {
		handler.post(updater);
	}

	/**
	 * 模拟动态变化，并适合的变大或是变小
	 * @param level
	 */
	public final void setLevel(float level) {
		// Maps raw input 7..27 onto 0..1, e.g. 17 gives 0.5; values outside that range clamp.
		float newLevel = Math.min(Math.max(0, (level - 7) / 20), 1);
		// Rises fast and falls slowly: from 0 toward 0.5 the level jumps to 0.45, while from 0.5
		// toward 0 it drops to 0.3.
		if (newLevel > this.level) {
			this.level = this.level + 0.9F * (newLevel - this.level);
		} else {
			this.level = this.level + 0.4F * (newLevel - this.level);
		}
	}

	/**
	 * 结束测量音频
	 */
	public final void stop() {
		// Removes pending posts of updater, ending the redraw loop; setLevel(0) only lowers the
		// level by 40% and does not zero it.
		handler.removeCallbacks(updater);
		setLevel(0.0F);
	}

	@Override
	public void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		bufferCanvas.drawRect(0, 0, w, h, clearPaint);
		// Top of the fill: level 0 puts it at h, so nothing is drawn, and level 1 at minus the
		// edge half height; e.g. h 100, half height 10, level 0.5 gives 0.5*110-10 = 45.
		int offset = (int) ((1.0 - this.level) * (this.edgeHalfHeight + h)) - this.edgeHalfHeight;	
		Rect r = new Rect(0, offset, (int) w, (int) h);
		bufferCanvas.save();
		// The clip lets only rows from offset down to the bottom receive the image.
		bufferCanvas.clipRect(r);
		drawable.setBounds(new Rect(0, 0, (int) w, (int) h));
		drawable.draw(bufferCanvas);
		bufferCanvas.restore();
		// Multiply blending lays the edge bitmap over the image at the fill line.
		bufferCanvas.drawBitmap(this.edgeBitmap, 0, r.top, multiplyPaint);
		canvas.drawBitmap(this.buffer, 0.0F, 0.0F, null);
	}

	@Override
	public void run() {
		invalidate();
		// Reposting keeps redrawing every 50 ms until stop removes the callback.
		handler.postDelayed(updater, 50L);
	}
}
