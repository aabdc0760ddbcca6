/*
 * Shared base for screens. It provides a waiting dialog created on first use and dismissed again
 * in onDestroy, toast and log shortcuts, and a fling detector fed from dispatchTouchEvent, so the
 * swipe-to-close also works over child views that consume touches.
 */
package com.renlalio.cloudlib.activity;

import android.app.Activity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import com.renlalio.cloudlib.view.WatingDialog;

/**
 * 各页面的基类：提示 t、日志 l/le、请稍候对话框。isSlideFinish 为 true 时（默认）向右滑动即关掉页面，
 * 需要横向手势的页面（地图、网页）在 onCreate 里把它设为 false。
 */
public class BaseActivity extends Activity {
	protected boolean isSlideFinish = true;
	private WatingDialog watingDialog;
	private GestureDetector slideDetector;

	public void t(String msg) {
		t(msg, Toast.LENGTH_SHORT);
	}

	public void t(String msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}

	public void l(String msg) {
		l(getClass().getSimpleName(), msg);
	}

	public void l(String tag, String msg) {
		// Concatenating with an empty string turns a null message into the text "null", because
		// Log rejects a null msg.
		Log.d(tag, "" + msg);
	}

	public void le(String tag, String msg) {
		Log.e(tag, "" + msg);
	}

	public void showWatingDialog() {
		if (watingDialog == null) {
			watingDialog = new WatingDialog(this);
		}
		// The dialog is not shown again while it is already up or while the activity is finishing.
		if (!watingDialog.isShowing() && !isFinishing()) {
			watingDialog.show();
		}
	}

	public void dismissWatingDialog() {
		if (watingDialog != null && watingDialog.isShowing()) {
			watingDialog.dismiss();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isSlideFinish) {
			// The detector is created on the first touch, and only if slide-finish is on at that
			// moment.
			if (slideDetector == null) {
				slideDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
						if (e1 == null) {
							return false;
						}
						float dx = e2.getX() - e1.getX();
						float dy = Math.abs(e2.getY() - e1.getY());
						// A rightward fling closes the screen when it is longer than a third of
						// the screen width and less than half as tall as it is long. On a
						// 1080-pixel display, dx must exceed 360, and with dx 400 dy must stay
						// under 200.
						if (dx > getResources().getDisplayMetrics().widthPixels / 3 && dy < dx / 2) {
							finish();
							return true;
						}
						return false;
					}
				});
			}
			slideDetector.onTouchEvent(ev);
		}
		// The event always continues to the views; the detector only watches it.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		dismissWatingDialog();
		super.onDestroy();
	}
}
