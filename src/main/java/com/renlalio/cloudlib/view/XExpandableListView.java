/*
 * Keeps the pull state in the header's layout height: 0 hides it, and dragging grows it by half
 * the finger movement. On release it either snaps back to 0 or, past the content's height, holds
 * at that height with mRefreshing set until stopRefresh. The footer is a separate row that
 * setPullLoadEnable adds or removes.
 */
package com.renlalio.cloudlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalio.cloudlib.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ExpandableListView with a pull-down header that refreshes: dragging down at the top reveals the
 * header, releasing it past its full height calls onRefresh until stopRefresh. With pull-load
 * enabled, a footer row calls onLoadMore when tapped.
 */
public class XExpandableListView extends ExpandableListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeader;
	private View mHeaderContent;
	private TextView mHintView;
	private TextView mTimeView;
	private ProgressBar mProgress;
	private View mFooter;
	private boolean mRefreshing = false;
	/**
	 * Last raw Y of the gesture, or -1 between gestures.
	 */
	private float mLastY = -1;

	public XExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeader = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeader.findViewById(R.id.xlistview_header_content);
		mHintView = (TextView) mHeader.findViewById(R.id.xlistview_header_hint_textview);
		mTimeView = (TextView) mHeader.findViewById(R.id.xlistview_header_time);
		mProgress = (ProgressBar) mHeader.findViewById(R.id.xlistview_header_progressbar);
		// Height 0 hides the header until it is pulled.
		mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// Added as unselectable, so taps on it are not list item clicks.
		addHeaderView(mHeader, null, false);
		mFooter = inflater.inflate(R.layout.xlistview_footer, null);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onLoadMore();
				}
			}
		});
	}

	public void setPullLoadEnable(boolean enable) {
		// Removing first keeps repeated enable calls from adding the footer twice.
		removeFooterView(mFooter);
		if (enable) {
			addFooterView(mFooter, null, false);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/**
	 * Collapses the header and allows pulling again; call it once the work started by onRefresh
	 * finishes.
	 */
	public void stopRefresh() {
		mRefreshing = false;
		mProgress.setVisibility(View.GONE);
		mHintView.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void setRefreshTime(long ms) {
		mTimeView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)));
	}

	private int fullHeight() {
		// The threshold is the content's layout height, not a measured size.
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Clamped at 0 so pushing back up past hidden never gives a negative height.
		mHeader.getLayoutParams().height = Math.max(height, 0);
		mHeader.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Raw coordinates keep the delta steady while the list moves under the finger.
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no preceding down seen here starts its tracking from this event.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int height = mHeader.getLayoutParams().height;
			// Pulls only at the top of the list, and once the header is open it follows moves in
			// both directions. With fullHeight 150 and height 140, a 30 px downward move adds 15,
			// giving 155 and the ready hint.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
				setHeaderHeight(height + (int) (deltaY / 2));
				mHintView.setText(mHeader.getLayoutParams().height > fullHeight() ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Pins the list to its first row while the header changes size; returning true
				// skips the list's own scrolling.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// While refreshing, a release leaves the header as it is.
			if (!mRefreshing && mHeader.getLayoutParams().height > fullHeight()) {
				mRefreshing = true;
				mProgress.setVisibility(View.VISIBLE);
				mHintView.setText(R.string.xlistview_header_hint_loading);
				setHeaderHeight(fullHeight());
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
