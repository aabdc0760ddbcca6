/*
 * Adds a tap-to-clear icon in the right compound-drawable slot. The icon is re-evaluated on every
 * focus or text change, and a release over the right padding strip empties the text, which then
 * hides the icon through the text watcher.
 */
package com.renlalio.cloudappyf.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点击图标清空内容
 */
public class ClearEditText extends EditText implements TextWatcher {
	private Drawable clearDrawable;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		// The bounds are half the intrinsic size. setCompoundDrawables, unlike the
		// WithIntrinsicBounds variant, draws a drawable only with bounds that were already set.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth() / 2, clearDrawable.getIntrinsicHeight() / 2);
		addTextChangedListener(this);
		updateClearIcon();
	}

	private void updateClearIcon() {
		Drawable[] ds = getCompoundDrawables();
		boolean show = isFocused() && length() > 0;
		// Slots 0, 1 and 3 are passed back unchanged so that left, top and bottom drawables from
		// the layout survive.
		setCompoundDrawables(ds[0], ds[1], show ? clearDrawable : null, ds[3]);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Slot 2 is the right drawable. The hit area runs from getWidth() minus
		// getTotalPaddingRight() to the edge, which covers the icon and its padding.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
			// Returning true skips EditText's own handling of this release.
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void afterTextChanged(Editable s) {
		updateClearIcon();
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
