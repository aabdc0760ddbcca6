/*
 * A pull-to-refresh ScrollView whose single child is a vertical column holding a header and a
 * content column. The header is hidden by a negative top padding equal to its own height.
 * onTouchEvent turns a downward drag from the top into a smaller padding, and the state field
 * (DONE, PULL, RELEASE, REFRESHING) decides what showState displays. Releasing in RELEASE enters
 * REFRESHING and calls the refresh listener, and the header stays open until the owner calls
 * onRefreshComplete.
 */
package com.renlalio.cloudlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renlalio.cloudlib.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 可下拉刷新的 ScrollView：顶部是刷新头（view_scrollview_head），下面是用 addChild 加入的各行
 */
public class ElasticScrollView extends ScrollView {

	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private LinearLayout content;
	private View head;
	private TextView tvTips, tvTime;
	private View arrow, progress;
	private int headHeight;
	/**
	 * Current pull stage; showState reads it, and only onTouchEvent and onRefreshComplete change
	 * it.
	 */
	private int state = DONE;
	/**
	 * Finger Y where the pull began, or -1 when the touch started while the view was scrolled away
	 * from the top.
	 */
	private float startY = -1;
	private OnRefreshListener refreshListener;
	private ScrolledListener scrollListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 0: 内容向上滚动（往下看），1: 内容向下滚动（往回看） */
	public interface ScrolledListener {
		void onScrollChange(int scroll);
	}

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout inner = new LinearLayout(context);
		inner.setOrientation(LinearLayout.VERTICAL);
		head = LayoutInflater.from(context).inflate(R.layout.view_scrollview_head, inner, false);
		tvTips = (TextView) head.findViewById(R.id.scrollview_head_tips);
		tvTime = (TextView) head.findViewById(R.id.scrollview_head_time);
		arrow = head.findViewById(R.id.scrollview_head_arrow);
		progress = head.findViewById(R.id.scrollview_head_progress);
		// Measuring with zero specs (UNSPECIFIED) gives the header's natural height before it is
		// ever laid out.
		head.measure(0, 0);
		headHeight = head.getMeasuredHeight();
		// Hides the header above the top; a pull of p pixels later sets the padding to p -
		// headHeight.
		head.setPadding(0, -headHeight, 0, 0);
		inner.addView(head);
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		inner.addView(content);
		addView(inner);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setScrollListener(ScrolledListener listener) {
		scrollListener = listener;
	}

	public void addChild(View child) {
		content.addView(child);
	}

	public void removeChild(View child) {
		content.removeView(child);
	}

	public void removeAllChildViews() {
		content.removeAllViews();
	}

	public void onRefreshComplete() {
		state = DONE;
		// Records the finish time; showState then re-hides the header because the state is now
		// DONE.
		tvTime.setText(getContext().getString(R.string.ElasticScrollView_3)
				+ new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
		showState();
	}

	private void showState() {
		arrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		progress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		arrow.setRotation(state == RELEASE ? 180 : 0);
		if (state == RELEASE) {
			tvTips.setText(R.string.ElasticScrollView_1);
		} else if (state == REFRESHING) {
			tvTips.setText(R.string.ElasticScrollView_2);
			// While refreshing, the header is fully shown; in PULL the padding set by onTouchEvent
			// is left as it is.
			head.setPadding(0, 0, 0, 0);
		} else {
			tvTips.setText(R.string.ElasticScrollView_0);
			if (state == DONE) {
				head.setPadding(0, -headHeight, 0, 0);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull only counts if the gesture starts with the view at the top.
			startY = getScrollY() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (state == REFRESHING) {
				break;
			}
			// A drag that began lower down can still start a pull once the scroll reaches the top.
			if (startY < 0 && getScrollY() == 0) {
				startY = ev.getY();
			}
			// Halving the distance gives resistance: with headHeight 100, a 260 px drag yields
			// pull 130, so the state is RELEASE and the padding is 30.
			int pull = startY < 0 ? 0 : (int) (ev.getY() - startY) / 2;
			if (pull > 0) {
				state = pull >= headHeight ? RELEASE : PULL;
				showState();
				head.setPadding(0, pull - headHeight, 0, 0);
				// Consuming the move keeps ScrollView from scrolling while the header is being
				// pulled.
				return true;
			} else if (state != DONE) {
				state = DONE;
				showState();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			// Only a release past the full header height refreshes; a shorter pull snaps back to
			// hidden.
			if (state == RELEASE) {
				state = REFRESHING;
				showState();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL) {
				state = DONE;
				showState();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Reports 0 when the offset grows (content moves up) and 1 when it shrinks; calls with an
		// unchanged vertical offset are not reported.
		if (scrollListener != null && t != oldt) {
			scrollListener.onScrollChange(t > oldt ? 0 : 1);
		}
	}
}
