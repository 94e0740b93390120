/*
 * Draws a grey full ring, then a blue arc whose sweep is the stored progress, then the percentage
 * text centred in the view. setProgress clamps the value and requests a redraw, and onDraw
 * recomputes the geometry on every frame from the current size.
 */
package com.ralnotia.uhome.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度: 灰色底环上画出 0~100 的进度弧, 中间显示百分比.
 */
public class CircleSchedule extends View {

	private int progress = 0;
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleSchedule(Context context) {
		this(context, null);
	}

	public CircleSchedule(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(6 * density);
		ringPaint.setColor(0xffdddddd);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(6 * density);
		arcPaint.setColor(0xff3292e9);
		textPaint.setColor(0xffffffff);
		textPaint.setTextSize(16 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * @param progress 0~100
	 */
	public void setProgress(int progress) {
		// Out-of-range input is clamped, so 130 becomes 100 and -5 becomes 0; postInvalidate
		// allows this to be called from a thread other than the UI thread.
		this.progress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = ringPaint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight());
		// The oval is the largest centred square, inset by half the stroke so the stroke stays
		// inside the view; for example, 200x100 with a 12px stroke gives size 100 and an oval from
		// (56, 6) to (144, 94).
		float left = (getWidth() - size) / 2 + stroke / 2;
		float top = (getHeight() - size) / 2 + stroke / 2;
		oval.set(left, top, left + size - stroke, top + size - stroke);
		canvas.drawArc(oval, 0, 360, false, ringPaint);
		// The arc starts at -90 degrees, which is the top, and sweeps clockwise; progress 25
		// sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / 100, false, arcPaint);
		// Ascent is negative, so subtracting the mean of descent and ascent moves the baseline
		// down until the text's vertical middle sits at the view centre.
		float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(progress + "%", getWidth() / 2f, y, textPaint);
	}
}
