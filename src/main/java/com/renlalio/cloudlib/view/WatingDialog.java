/*
 * A titleless spinner dialog that a touch outside cannot close; the back key can still cancel it.
 */
package com.renlalio.cloudlib.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.renlalio.cloudlib.R;

/**
 * 请稍候对话框：转圈和一行提示（布局 dialog_view_wating），点外面不会关掉。
 */
public class WatingDialog extends Dialog {

	public WatingDialog(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before content is set, so it precedes
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_view_wating);
	}
}
