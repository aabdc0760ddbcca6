/*
 * Lets a scroll view be pulled past its top or bottom by a fixed distance, overriding only the
 * vertical overscroll limit passed to the framework.
 */
package com.renlalio.cloudlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 有弹性的 ScrollView：拉到顶或底后还能多拉一段（最多 MAX_OVERSCROLL_DP），松手后弹回。
 */
public class BounceScrollView extends ScrollView {

	private static final int MAX_OVERSCROLL_DP = 60;

	private final int maxOverScroll;

	public BounceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MAX_OVERSCROLL_DP converted to pixels for this screen's density.
		maxOverScroll = (int) (MAX_OVERSCROLL_DP * context.getResources().getDisplayMetrics().density);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// The caller's maxOverScrollY is replaced by maxOverScroll; the horizontal limit is passed
		// through unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScroll, isTouchEvent);
	}
}
