/*
 * Inflates a label/value row into itself, sets the label once from the clabel attribute, and then
 * lets the caller set the value text and its link mask.
 */
package com.renlalio.cloudlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalio.cloudlib.R;

/**
 * 客户详情中的一行：左边是标签（属性 clabel），右边是值
 */
public class CusRow extends LinearLayout {

	private TextView tvValue;

	public CusRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot is true, so the layout's views become children of this row; the ids looked
		// up next must exist in item_cus_row.
		LayoutInflater.from(context).inflate(R.layout.item_cus_row, this, true);
		TextView tvLabel = (TextView) findViewById(R.id.clabel);
		tvValue = (TextView) findViewById(R.id.cus_row_value);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.cus_row);
		tvLabel.setText(a.getString(R.styleable.cus_row_clabel));
		// The TypedArray is returned to the pool once the label has been read.
		a.recycle();
	}

	public void setValue(String value) {
		tvValue.setText(value);
	}

	/**
	 * @param mask Linkify 的类型，如 Linkify.PHONE_NUMBERS，点击后拨号
	 */
	public void setValueAutolink(int mask) {
		// TextView applies the auto-link mask when text is set, so call this before setValue.
		tvValue.setAutoLinkMask(mask);
	}
}
