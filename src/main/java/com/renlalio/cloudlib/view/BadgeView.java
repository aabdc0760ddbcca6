/*
 * Builds a red oval text badge and, in its constructor, swaps the target for a FrameLayout that
 * holds the target and the badge at top right. The badge starts hidden; show and hide only change
 * its visibility.
 */
package com.renlalio.cloudlib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：显示在目标控件右上角的红色数字。目标控件在其父容器中被换成一个 FrameLayout，里面放目标和角标。
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		// Horizontal padding of 4dp, converted to pixels.
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		ShapeDrawable bg = new ShapeDrawable(new OvalShape());
		bg.getPaint().setColor(Color.RED);
		setBackgroundDrawable(bg);
		setVisibility(View.GONE);

		// The target must already be attached to a parent ViewGroup when the badge is built, or
		// this cast and lookup fail.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams lp = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout container = new FrameLayout(context);
		// The container takes the target's index and layout params, so the siblings keep their
		// places.
		parent.addView(container, index, lp);
		container.addView(target, new FrameLayout.LayoutParams(lp.width, lp.height));
		container.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		// The cast holds only because the constructor added the badge to a FrameLayout.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		lp.rightMargin = horizontal;
		lp.topMargin = vertical;
		setLayoutParams(lp);
	}

	public void show(boolean animate) {
		// The fade runs only when the badge is not yet visible, so repeated show calls do not
		// restart it.
		if (animate && getVisibility() != View.VISIBLE) {
			AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setDuration(200);
			startAnimation(fadeIn);
		}
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}
}
