/*
 * An ImageView that lets the user drag the image with one finger and pinch-zoom it with two, then
 * animates it back so it still covers a crop rectangle. setViewRect stores that rectangle and,
 * when a bitmap is already set, fitImage scales the image to cover it and sets the scale limits.
 * onTouchEvent edits a shared Matrix from a saved copy. On finger lift, animateToBounds corrects
 * the scale first and then the position, and repeats on the UI thread after each 300 ms animation
 * until no correction remains.
 */
package com.tencent.connect.avatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView {
	final String logTag = "TouchView";
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Set to DRAG on first finger down and ZOOM on a wide enough second finger; reset to NONE on
	 * any finger lift.
	 */
	private int touchMode = NONE;

	private PointF lastTouchPoint = new PointF();
	private PointF midPoint = new PointF();
	private float oldDistance = 1f;
	/**
	 * Both limits come from fitImage; minScale is the cover scale, and maxScale keeps the bitmap's
	 * scaled longer side within 2048 px unless that is below minScale.
	 */
	private float maxScale = 1;
	private float minScale = 1;
	private float baseX;
	private float baseY;
	/**
	 * Ratio of the last scale correction in animateToBounds.
	 */
	private float scaleFactor = 0;

	private Rect viewRect;

	private Bitmap bitmap;
	private boolean animating = false;
	/**
	 * Set after every touch event that is not swallowed during an animation.
	 */
	public boolean hasTouched = false;

	public ZoomableImageView(Context context) {
		super(context);
		viewRect = new Rect();
		getDrawingRect(viewRect);

		init();
	}

	/**
	 * Distance between the first two pointers, or 0 with fewer than two; pointers at (0,0) and
	 * (30,40) give 50.
	 */
	private float spacing(MotionEvent event) {
		int count = event.getPointerCount();
		if (count < 2) {
			return 0;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void init() {
	}

	// Zoom pivot: splits the view rect in proportion to how far the image overhangs each edge
	private void calcMidPoint(PointF point) {
		// Overhangs are clamped to at least 1, so an image flush with both edges zooms about the
		// centre. With left 0 and width 300, overhangs of 100 and 200 give midX = 100*300/300 =
		// 100.
		if (bitmap == null)
			return;

		float values[] = new float[9];
		matrix.getValues(values);
		float x = values[2];
		float y = values[5];
		float mScale = values[0];
		float imageWidth = bitmap.getWidth() * mScale;
		float imageHeight = bitmap.getHeight() * mScale;

		float left2image_left = viewRect.left - x;
		if (left2image_left <= 1)
			left2image_left = 1;
		float image_right2right = x + imageWidth - viewRect.right;
		if (image_right2right <= 1)
			image_right2right = 1;
		float midX = viewRect.left + left2image_left * viewRect.width() / (left2image_left + image_right2right);
		float top2image_top = viewRect.top - y;
		float image_bottom2bottom = y + imageHeight - viewRect.bottom;
		if (top2image_top <= 1)
			top2image_top = 1;
		if (image_bottom2bottom <= 1)
			image_bottom2bottom = 1;
		float midY = viewRect.top + top2image_top * viewRect.height() / (top2image_top + image_bottom2bottom);

		point.set(midX, midY);
	}

	private void animateToBounds() {
		if (bitmap == null)
			return;

		float w = viewRect.width();
		float h = viewRect.height();
		float values[] = new float[9];
		matrix.getValues(values);
		float x = values[2];
		float y = values[5];
		float scale = values[0];
		Animation animation = null;

		// The matrix jumps to the target scale at once, and the ScaleAnimation starts from the old
		// apparent size. For example, scale 4 with max 2 gives a factor of 0.5, so the animation
		// starts at 2x.
		if (scale > maxScale) {
			scaleFactor = maxScale / scale;

			matrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
			setImageMatrix(matrix);
			animation = new ScaleAnimation(1 / scaleFactor, 1, 1 / scaleFactor, 1, midPoint.x, midPoint.y);
		} else if (scale < minScale) {
			scaleFactor = minScale / scale;

			// Here the matrix is not pushed to the view; the follow-up call applies it after the
			// animation.
			matrix.postScale(scaleFactor, scaleFactor, midPoint.x, midPoint.y);
			animation = new ScaleAnimation(1, scaleFactor, 1, scaleFactor, midPoint.x, midPoint.y);
		} else {
			boolean doit = false;
			float imageWidth = (float) (scale * bitmap.getWidth());
			float imageHeight = (float) (scale * bitmap.getHeight());
			float left2image_left = viewRect.left - x;
			float top2image_top = viewRect.top - y;
			// A positive gap on the left or top means the image edge lies inside the rectangle, so
			// it is pinned to that edge.
			int left_flag = left2image_left < 0 ? -1 : (left2image_left == 0 ? 0 : 1);
			if (left_flag < 0) {
				doit = true;
				x = (float) viewRect.left;
			}
			int top_flag = top2image_top < 0 ? -1 : (top2image_top == 0 ? 0 : 1);
			if (top_flag < 0) {
				doit = true;
				y = (float) viewRect.top;
			}
			// These hold the image extent measured from the rectangle's left/top. For example,
			// with w 300, imageWidth 400 and x -150, the extent is 250, so x becomes -100 to align
			// the right edges.
			float image_right2right = imageWidth - left2image_left;
			float image_bottom2bottom = imageHeight - top2image_top;
			if (image_right2right < w) {
				doit = true;
				x = (float) viewRect.left - (imageWidth - w);
			}
			if (image_bottom2bottom < h) {
				doit = true;
				y = (float) viewRect.top - (imageHeight - h);
			}

			if (doit) {
				float transX = values[2] - x;
				float transY = values[5] - y;
				values[2] = x;
				values[5] = y;
				matrix.setValues(values);

				setImageMatrix(matrix);

				// The new matrix is already applied, and the animation slides the image in from
				// its old offset.
				animation = new TranslateAnimation(transX, 0, transY, 0);
			} else {
				setImageMatrix(matrix);
			}
		}

		if (animation != null) {
			animating = true;
			animation.setDuration(300);
			startAnimation(animation);

			// After the animation ends, clear it and re-check the bounds on the UI thread
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					post(new Runnable() {
						@Override
						public void run() {
							clearAnimation();
							animateToBounds();
						}
					});
					animating = false;
				}
			}).start();
		}
	}

	private void fitImage() {
		if (bitmap == null)
			return;

		float values[] = new float[9];
		matrix.getValues(values);
		// The larger ratio covers both dimensions. A 300x300 rect with a 600x400 bitmap gives
		// scale 0.75, an image of 450x300, and baseX = left - 75.
		float scale = Math.max((float) viewRect.width() / (float) bitmap.getWidth(), (float) viewRect.height()
				/ (float) bitmap.getHeight());
		baseX = viewRect.left - ((scale * bitmap.getWidth()) - viewRect.width()) / 2.0f;
		baseY = viewRect.top - ((scale * bitmap.getHeight()) - viewRect.height()) / 2.0f;

		values[2] = baseX;
		values[5] = baseY;
		values[4] = scale;
		values[0] = scale;
		matrix.setValues(values);

		maxScale = Math.min(2048.0f / bitmap.getWidth(), 2048.0f / bitmap.getHeight());
		minScale = scale;
		if (maxScale < minScale)
			maxScale = minScale;

		setImageMatrix(matrix);
	}

	public void setViewRect(Rect rect) {
		viewRect = rect;
		// The image is fitted only when a bitmap is already set, so setImageBitmap must come
		// first.
		if (bitmap != null)
			fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (animating)
			return true;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// This resyncs from the view, since animateToBounds may have replaced the matrix.
			matrix.set(getImageMatrix());
			savedMatrix.set(matrix);

			lastTouchPoint.set(event.getX(), event.getY());
			touchMode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// After one of two fingers lifts, the mode is NONE, so the remaining finger does not
			// drag.
			animateToBounds();
			touchMode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDistance = spacing(event);
			// A pinch starts only with fingers more than 10 px apart, which keeps the ratio's
			// divisor away from zero.
			if (oldDistance > 10f) {
				savedMatrix.set(matrix);
				calcMidPoint(midPoint);
				touchMode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == DRAG) {
				// Each move rebuilds from savedMatrix, so the offset is the total since touch-down
				// and not accumulated per event.
				matrix.set(savedMatrix);
				float transX = event.getX() - lastTouchPoint.x;
				float transY = event.getY() - lastTouchPoint.y;
				matrix.postTranslate(transX, transY);
				setImageMatrix(matrix);
			} else if (touchMode == ZOOM) {
				matrix.set(matrix);
				float newDistance = spacing(event);
				if (newDistance > 10f) {
					matrix.set(savedMatrix);
					float scale = newDistance / oldDistance;
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}

				setImageMatrix(matrix);
			}
			break;
		}

		hasTouched = true;
		return true;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		this.bitmap = bitmap;
		if (bitmap != null) {
			this.bitmap = bitmap;
		}
	}
}
