/*
 * Adapts stored Message objects to a list view and uses each message's _id as the row id. Every
 * change made through delete is followed by notifyDataSetChanged so the rows redraw.
 */
package com.renlalio.cloudlib.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Message;

import java.util.List;

/**
 * Rows of stored messages (title, time, content). delete works on the list it was given, so the
 * caller's list stays aligned with the rows.
 */
public class MessageAdapter extends BaseAdapter {
	private List<Message> msgs;
	private LayoutInflater inflater;

	public MessageAdapter(List<Message> msgs, Context context) {
		this.msgs = msgs;
		inflater = LayoutInflater.from(context);
	}

	/** 删除指定_id的消息 */
	public void delete(int _id) {
		// Only the first message with a matching _id is removed. An unknown id removes nothing,
		// but the list is still refreshed.
		for (int i = 0; i < msgs.size(); i++) {
			if (msgs.get(i).get_id() == _id) {
				msgs.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the messages' own ids, so they stay tied to the message when rows shift
		// after a delete.
		return msgs.get(position).get_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Recycled rows are reused, and all three text fields are refilled so no old text
			// remains.
			convertView = inflater.inflate(R.layout.item_message, null);
		}
		Message msg = msgs.get(position);
		((TextView) convertView.findViewById(R.id.item_message_title)).setText(msg.getTitle());
		((TextView) convertView.findViewById(R.id.item_message_time)).setText(msg.getTime());
		((TextView) convertView.findViewById(R.id.item_message_content)).setText(msg.getContent());
		return convertView;
	}
}
