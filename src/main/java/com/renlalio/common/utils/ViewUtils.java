/*
 * Small Android UI helpers: dismissing dialogs, making an auto-complete field show its suggestions
 * on focus or click, and showing a dialog that ignores the Home and Search keys.
 */
package com.renlalio.common.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.AutoCompleteTextView;

/**
 * 安卓界面 控件配置
 */
public class ViewUtils
{
	/**
	 * Dialog消失
	 * 
	 * @param dialog
	 *            Dialog数组
	 */
	public static void dismissDialog(Dialog... dialog)
	{
		for (Dialog tempDialog : dialog)
		{
			// Null entries and dialogs that are already hidden are skipped.
			if (tempDialog != null && tempDialog.isShowing())
			{
				tempDialog.dismiss();
			}
		}
	}

	/**
	 * 给自动填充文本框添加属性
	 * 
	 * @param autoCompleteTextView
	 *            自动填充文本框
	 */
	public static void setAllListener(final AutoCompleteTextView autoCompleteTextView)
	{
		autoCompleteTextView.setOnFocusChangeListener(new OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				AutoCompleteTextView view = (AutoCompleteTextView) v;
				if (hasFocus)
				{
					// On focus, the drop-down opens only when an adapter is set; a click opens it
					// unconditionally.
					if (view.getAdapter() != null)
					{
						view.showDropDown();
					}
				}
			}
		});

		autoCompleteTextView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				AutoCompleteTextView view = (AutoCompleteTextView) v;
				view.showDropDown();
			}
		});
	}

	/**
	 * 显示圆形环形进度条对话框
	 * 
	 * @param dialog
	 *            Dialog对象
	 * @param layout
	 *            弹出框的布局
	 */
	public static void showRoundProcessDialog(Dialog dialog, int layout)
	{

		dialog.setOnKeyListener(new OnKeyListener()
		{

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Returning true consumes Home and Search. Every other key, Back included, falls
				// through to the default handling.
				if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		});
		// The dialog is shown first, and its layout is set afterwards into the window that is
		// already displayed.
		dialog.show();
		// 在dialog的window里面显示设置布局
		dialog.setContentView(layout);
	}
}
