/*
 * Lists locally stored messages from MessageDB, opens one in MessageDetailActivity on tap, and
 * deletes messages after confirmation. Opening the screen resets the "remind_xxtz" counter in
 * YFConfig. A long press asks to delete one message by its _id, while the header button asks to
 * delete all messages, using the -1 sentinel. Both paths go through showConfirmDialog, which
 * updates the database, the adapter and the empty-state view.
 */
package com.renlalio.cloudlib.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.adapter.MessageAdapter;
import com.renlalio.cloudlib.bean.Message;
import com.renlalio.cloudlib.db.MessageDB;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.common.YFConfig;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {

	MessageAdapter adapter;
	// 无数据提示
	private TextView txt_no_data;
	private ListView list;
	private List<Message> msgs = new ArrayList<Message>();
	/**
	 * Only this one page of PAGESIEZE rows is requested; no further pages are loaded in this
	 * activity.
	 */
	private int LIMIT = 0;
	private int PAGESIEZE = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		list = (ListView) findViewById(R.id.message_list);
		txt_no_data = (TextView) findViewById(R.id.txt_no_data);
		// 清楚消息通知热点
		YFConfig.instance().putInt("remind_xxtz", 0);

		// 加载本地消息列表
		final MessageDB db = new MessageDB(this);
		msgs = db.getMessageList(LIMIT, PAGESIEZE);

		// With no rows, the placeholder is shown and no adapter or item listeners are created,
		// though the delete-all header button still appears.
		if (msgs.size() > 0) {
			adapter = new MessageAdapter(msgs, this);
			list.setAdapter(adapter);
			// 点击事件
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> a, View v, int p, long id) {
					// Passes the message fields as extras; MessageDetailActivity reads title, time
					// and content.
					Intent intent = new Intent(MessageActivity.this,
							MessageDetailActivity.class);
					intent.putExtra("_id", msgs.get(p).get_id());
					intent.putExtra("title", msgs.get(p).getTitle());
					intent.putExtra("time", msgs.get(p).getTime());
					intent.putExtra("content", msgs.get(p).getContent());
					startActivity(intent);
				}
			});
			// 长点删除
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> a, View v,
						int p, long id) {
					int _id = msgs.get(p).get_id();
					showConfirmDialog(getString(R.string.MessageActivity_0), _id,
							db);
					return true;
				}
			});
		} else {
			list.setVisibility(View.GONE);
			txt_no_data.setVisibility(View.VISIBLE);
		}

		// 标题栏
		Header header = (Header) findViewById(R.id.header);
		header.setRightText(getString(R.string.MessageActivity_1));
		header.setRightVisible(View.VISIBLE);
		header.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// -1 is the sentinel that makes the confirm handler delete every message.
				showConfirmDialog(getString(R.string.MessageActivity_2), -1, db);
			}
		});

	}

	/**
	 * 删除方法
	 * 
	 * @param content
	 * @param id
	 * @param db
	 */
	private void showConfirmDialog(String content, final int id,
			final MessageDB db) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.MessageActivity_3));
		dialog.setMessage(content);
		// Not cancelable, so the user must press OK or Cancel.
		dialog.setCancelable(false);
		dialog.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A positive id deletes one row and removes it from the adapter, showing
						// the placeholder once the adapter is empty. -1 wipes the table without
						// touching the adapter, so it also works when no adapter was created. Any
						// other id does nothing.
						if (id > 0) {
							db.delMessage(id);
							adapter.delete(id);
							if (adapter.getCount() == 0) {
								list.setVisibility(View.GONE);
								txt_no_data.setVisibility(View.VISIBLE);
							}
						} else if (id == -1) {
							db.delAllMessage();
							list.setVisibility(View.GONE);
							txt_no_data.setVisibility(View.VISIBLE);
						}
					}
				});
		dialog.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		dialog.show();
	}

}
