/*
 * Clips whatever the ImageView draws to a centred circle: onSizeChanged rebuilds a circular Path
 * for the current size, and onDraw applies it as a clip around the normal ImageView drawing.
 */
package com.ralnotia.uhome.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片(头像). 任何 Drawable(包括 Glide 的过渡动画)都裁成居中的圆形显示.
 */
public class CircleImageView extends ImageView {

	private final Path clipPath = new Path();

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 未在布局中指定 scaleType 时, 图片铺满整个圆
		if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
			setScaleType(ScaleType.CENTER_CROP);
		}
		// 4.3 以下的硬件加速不支持 clipPath
		if (Build.VERSION.SDK_INT < 18) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		clipPath.reset();
		// The radius is half the shorter side, so a 120x80 view gets a circle of radius 40 centred
		// at (60, 40) and the longer sides are trimmed.
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saving before the clip and restoring to that count afterwards keeps the circle from
		// clipping whatever the canvas draws after this view.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
