/*
 * Adds zoom and pan to ImageView. baseMatrix fits the drawable centered in the view, and
 * suppMatrix holds the user's scale and offset on top of it. Each gesture edits suppMatrix, then
 * applyMatrix clamps the offset and draws base followed by supp. Gestures do nothing before
 * enable(), and a new drawable or a new size resets the zoom.
 */
package com.ralnotia.uhome.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片: enable() 之后双指缩放(1~3 倍)、拖动、双击放大/还原; 长按回调 OnLongPressListener.
 */
public class UIPhotoView extends ImageView {

	public interface OnLongPressListener {
		void onLongPress();
	}

	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private boolean zoomEnabled = false;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF rect = new RectF();
	private final float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private OnLongPressListener onLongPressListener;

	public UIPhotoView(Context context) {
		this(context, null);
	}

	public UIPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				if (zoomEnabled && getDrawable() != null) {
					float scale = getScale();
					// Example: at scale 2.5 a factor of 1.5 asks for 3.75, which is clamped to 3,
					// so suppMatrix is scaled by 1.2 about the fingers' focus.
					float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
					suppMatrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
					applyMatrix();
				}
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Ignored while a pinch is active, so two-finger movement doesn't also pan. The
				// detector's distances are old minus new positions, hence the negation.
				if (zoomEnabled && getDrawable() != null && !scaleDetector.isInProgress()) {
					suppMatrix.postTranslate(-distanceX, -distanceY);
					boolean atEdge = applyMatrix();
					// 图片横向已到边缘时交给外层(如 ViewPager)翻页
					if (atEdge && getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (zoomEnabled && getDrawable() != null) {
					float scale = getScale();
					// Below 2, with slack for float drift, it zooms to 2; otherwise it goes back
					// to 1. For example, from 1.5 it goes to 2, and from 2.5 it goes to 1.
					float target = scale < DOUBLE_TAP_SCALE - 0.01f ? DOUBLE_TAP_SCALE : 1f;
					suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
					applyMatrix();
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (onLongPressListener != null) {
					onLongPressListener.onLongPress();
				}
			}
		});
	}

	/**
	 * 打开缩放
	 */
	public void enable() {
		zoomEnabled = true;
		setScaleType(ScaleType.MATRIX);
		updateBaseMatrix();
	}

	public void setOnLongPressListener(OnLongPressListener listener) {
		this.onLongPressListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (zoomEnabled) {
			updateBaseMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (zoomEnabled) {
			updateBaseMatrix();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When zoomed past 1, the parent is barred from intercepting from the first touch, so a
		// drag pans the image. Returning true keeps both detectors fed for the whole gesture.
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && zoomEnabled && getScale() > 1.01f && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Reads only the x scale of suppMatrix, which equals the user zoom because every postScale
	 * here is uniform and nothing rotates; 1 means the fitted size.
	 */
	private float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	/**
	 * 图片按原比例居中放满控件
	 */
	private void updateBaseMatrix() {
		Drawable d = getDrawable();
		int vw = getWidth();
		int vh = getHeight();
		suppMatrix.reset();
		baseMatrix.reset();
		// Drawables without an intrinsic size report -1, and a zero view size means there has been
		// no layout yet. Both cases fall back to identity until a new size or drawable retries.
		if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			setImageMatrix(baseMatrix);
			return;
		}
		// Example: a 2000x1000 image in a 1000x1500 view is scaled by 0.5 to 1000x500 and moved
		// down 500, so it sits centered.
		baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		applyMatrix();
	}

	/**
	 * 限制平移范围后应用矩阵
	 *
	 * @return 横向是否被限制在边缘
	 */
	private boolean applyMatrix() {
		boolean atEdge = false;
		Drawable d = getDrawable();
		if (d != null) {
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
			rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			drawMatrix.mapRect(rect);
			float dx = 0, dy = 0;
			int vw = getWidth();
			int vh = getHeight();
			// An image narrower than the view is centered and counts as at the edge; a wider one
			// is pushed back only if it shows a gap. Example: view 1080, image width 800 at left 0
			// gives dx 140.
			if (rect.width() <= vw) {
				dx = (vw - rect.width()) / 2 - rect.left;
				atEdge = true;
			} else if (rect.left > 0) {
				dx = -rect.left;
				atEdge = true;
			} else if (rect.right < vw) {
				dx = vw - rect.right;
				atEdge = true;
			}
			if (rect.height() <= vh) {
				dy = (vh - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				dy = -rect.top;
			} else if (rect.bottom < vh) {
				dy = vh - rect.bottom;
			}
			// The correction goes into suppMatrix, not only the drawn matrix, so the next gesture
			// starts from the clamped position.
			suppMatrix.postTranslate(dx, dy);
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
		return atEdge;
	}
}
