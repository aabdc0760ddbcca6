/*
 * Holds one menu entry's title and the drawable loaded from the resource id when the item is
 * built.
 */
package com.renlalio.cloudlib.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * TitlePopup 菜单里的一项：文字和图标。mTitle 就是传进来的那个字符串对象。
 */
public class ActionItem {
	public String mTitle;
	public Drawable mDrawable;

	public ActionItem(Context context, String title, int drawableId) {
		mTitle = title;
		mDrawable = context.getResources().getDrawable(drawableId);
	}
}
