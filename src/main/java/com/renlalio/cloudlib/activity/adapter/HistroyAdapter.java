/*
 * Shows a list of YFUser records, one row per user with the user's name and a delete control.
 * Deleting goes through the LoginDBManger first, then removes the entry from the list the caller
 * passed in, since the adapter keeps that same reference, and then redraws.
 */
package com.renlalio.cloudlib.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.YFUser;
import com.renlalio.cloudlib.db.LoginDBManger;

import java.util.List;

public class HistroyAdapter extends BaseAdapter {
	private Context mContext;
	private List<YFUser> users;
	private LoginDBManger manger;
	
	public HistroyAdapter(Context context,List<YFUser> users,LoginDBManger manger){
		this.mContext = context;
		this.manger = manger;
		this.users = users;
		inflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private LayoutInflater inflater;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder is built on every call; for a recycled row it is replaced by the one
		// stored in the view's tag.
		LoginHolder holder = new LoginHolder();
		if(convertView == null){
			convertView = inflater.inflate(R.layout.item_histroy, null);
			holder.tv_text = (TextView) convertView.findViewById(R.id.histroy_text);
			holder.tv_draw = (TextView) convertView.findViewById(R.id.histroy_del);
			convertView.setTag(holder);
		}else{
			holder = (LoginHolder) convertView.getTag();
		}
		
		holder.tv_text.setText(users.get(position).getDr_Name());
		holder.tv_draw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The database delete must run before users.remove, which still needs the object
				// at this position; after removal later rows shift up one, so a new listener per
				// bind keeps each row's position current.
				manger.deleteOldPerson(users.get(position));
				users.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	class LoginHolder{
		TextView tv_text;
		TextView tv_draw;
	}
}
