/*
 * A title bar inflated into this LinearLayout, holding a back button, a title, a progress spinner
 * and a right button; the setters just forward to these views. When created from an Activity, it
 * shows that Activity's title and its back button finishes it. From any other context the title
 * starts empty and the back button does nothing until setLeftListener is called.
 */
package com.renlalio.cloudlib.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlalio.cloudlib.R;

/**
 * 标题栏（布局 activity_header）：左边返回（默认关掉所在的 Activity），中间标题（默认取 Activity 的标题），
 * 转圈，右边按钮（默认不显示）。
 */
public class Header extends LinearLayout {
	private Button mLeft;
	private TextView mTitle;
	private ProgressBar mProgress;
	private Button mRight;

	public Header(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.activity_header, this, true);
		mLeft = (Button) findViewById(R.id.wx_head_back);
		mTitle = (TextView) findViewById(R.id.web_title);
		mProgress = (ProgressBar) findViewById(R.id.wx_header_progressbar);
		mRight = (Button) findViewById(R.id.wx_head_more);
		if (context instanceof Activity) {
			final Activity activity = (Activity) context;
			mTitle.setText(activity.getTitle());
			mLeft.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setTitleVisible(int visibility) {
		mTitle.setVisibility(visibility);
	}

	public void setCompoundDrawablePadding(int pad) {
		mTitle.setCompoundDrawablePadding(pad);
	}

	/**
	 * Replaces the default finish-on-back listener.
	 */
	public void setLeftListener(OnClickListener l) {
		mLeft.setOnClickListener(l);
	}

	public void setRightText(String text) {
		mRight.setText(text);
	}

	public void setRightVisible(int visibility) {
		mRight.setVisibility(visibility);
	}

	public void setRightListener(OnClickListener l) {
		mRight.setOnClickListener(l);
	}

	/** 右边按钮的背景，0 为去掉背景 */
	public void setRightBackground(int resId) {
		mRight.setBackgroundResource(resId);
	}

	public View getRightButton() {
		return mRight;
	}

	/**
	 * showProgress and dismissProgress only toggle visibility; calls are not counted, so one
	 * dismiss hides the spinner after several shows.
	 */
	public void showProgress() {
		mProgress.setVisibility(View.VISIBLE);
	}

	public void dismissProgress() {
		mProgress.setVisibility(View.GONE);
	}
}
