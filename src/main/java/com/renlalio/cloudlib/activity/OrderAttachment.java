/*
 * Builds one tappable row per attachment from the serialized list in the intent; nothing is
 * fetched here. A tap hands the built URL to whatever app handles ACTION_VIEW for it, and every
 * row's link shares the code read once in onCreate.
 */
package com.renlalio.cloudlib.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Attachment;
import com.renlalio.common.YFConfig;

import java.util.List;

/**
 * Lists the attachments of order "code" passed in under "attachments"; a tap opens the file from
 * the attachment URL (query o=code, fid) in a viewer.
 */
public class OrderAttachment extends Activity {
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_attachment);
		code = getIntent().getStringExtra("code");
		@SuppressWarnings("unchecked")
		List<Attachment> attachments = (List<Attachment>) getIntent().getSerializableExtra("attachments");
		LinearLayout root = (LinearLayout) findViewById(R.id.order_attachments_root);
		LayoutInflater inflater = LayoutInflater.from(this);
		// With no list or an empty one, only a toast appears and the screen stays open but blank.
		if (attachments == null || attachments.isEmpty()) {
			Toast.makeText(this, R.string.OrderAttachment_0, Toast.LENGTH_SHORT).show();
			return;
		}
		for (final Attachment a : attachments) {
			// Inflating with the parent and attachToRoot false gives the row LinearLayout layout
			// parameters, while the row is added explicitly below.
			TextView item = (TextView) inflater.inflate(R.layout.item_order_attachment, root, false);
			item.setText(a.getName());
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					open(a);
				}
			});
			root.addView(item);
		}
	}

	/** 打开附件 */
	private void open(Attachment a) {
		// appendQueryParameter encodes its values and keeps any query the base URL already has.
		// For example, code A12 and fid 7 add o=A12 and fid=7 after it.
		Uri uri = Uri.parse(YFConfig.instance().getString(Key.KEY_URL_ATTACHE, "")).buildUpon()
				.appendQueryParameter("o", code).appendQueryParameter("fid", a.getFid()).build();
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.OrderAttachment_1, Toast.LENGTH_SHORT).show();
		}
	}
}
