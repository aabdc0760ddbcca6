/*
 * Draws the scan overlay from CameraManager's framing rectangle on each invalidate. Four
 * translucent bands cover everything outside the rectangle, a green outline marks it, and the hint
 * is centred below it. Nothing is drawn until CameraManager exists and has a rectangle.
 */
package com.renlalio.common.qrcodescan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.renlalio.cloudlib.R;
import com.renlalio.common.qrcodescan.camera.CameraManager;

/**
 * Overlay of the camera preview: darkens all but the framing rectangle, outlines it and shows the
 * hint below it.
 */
public class ViewfinderView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final String hint;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		hint = context.getString(R.string.scan_text);
		// 14 scaled pixels, so the hint follows the user's font size setting.
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CameraManager manager = CameraManager.get();
		Rect frame = manager == null ? null : manager.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		// The top, left, right and bottom bands meet without overlapping, so the darkening is
		// even.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setColor(0xff33cc33);
		canvas.drawRect(frame, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xffffffff);
		float textWidth = paint.measureText(hint);
		// The baseline sits two text sizes below the frame's bottom edge.
		canvas.drawText(hint, (width - textWidth) / 2, frame.bottom + paint.getTextSize() * 2, paint);
	}
}
