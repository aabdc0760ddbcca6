/*
 * A toggle drawn entirely in onDraw: CompoundButton handles the tap and the checked state, and
 * onDraw paints a rounded track and a white knob in place of the usual button and text.
 */
package com.renlalio.cloudlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch: a tap toggles it; drawn as a track (green when on, grey when off) with the knob at
 * the matching end.
 */
public class SwitchButton extends CompoundButton {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Minimum size is 50x28 dp, converted to pixels.
		setMinWidth((int) (50 * density));
		setMinHeight((int) (28 * density));
		setClickable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Redraws when the state is set from code as well as by a tap.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		float r = getHeight() / 2f;
		paint.setColor(isChecked() ? 0xff44bb44 : 0xffcccccc);
		canvas.drawRoundRect(new RectF(0, 0, w, getHeight()), r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob has radius r - 2, leaving a 2 px rim; in a 150x84 view r is 42, so its centre
		// is at x 108 when on and 42 when off.
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 2, paint);
	}
}
