/*
 * A vertical drawer that first lets SlidingDrawer measure at the full available height. Then,
 * unless its height was exact, it remeasures the content in the space left under the handle and
 * shrinks to handle plus content.
 */
package com.renlalio.cloudlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

/**
 * 抽屉（竖直）：高度可以是 wrap_content，这时高度是把手加内容的高度（最多到父布局给的高度），
 * 盖在地图底部时只占它需要的那一块。
 */
public class YfSlidingDrawer extends SlidingDrawer {

	public YfSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// SlidingDrawer 本身只认固定尺寸：按给定的最大高度量，再缩到把手加内容的高度
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
		// An exact height is kept as SlidingDrawer measured it.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			return;
		}
		View handle = getHandle();
		View content = getContent();
		// With an AT_MOST limit of 1000 and a 60 px handle, the content gets at most 940; content
		// wanting 300 makes the drawer 360.
		measureChild(content, widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize - handle.getMeasuredHeight(), MeasureSpec.AT_MOST));
		int height = handle.getMeasuredHeight() + content.getMeasuredHeight();
		setMeasuredDimension(getMeasuredWidth(), Math.min(height, heightSize));
	}
}
