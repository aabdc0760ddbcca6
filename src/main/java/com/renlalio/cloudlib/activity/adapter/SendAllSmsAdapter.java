/*
 * Lists customers with a checkbox each and records the checked ones in selectData, which callers
 * read or replace through the getter and setter. Membership is tested with contains and remove, so
 * it follows Customer.equals, and checkbox state is rebuilt from selectData on every bind.
 */
package com.renlalio.cloudlib.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Customer;

import java.util.ArrayList;
import java.util.List;

public class SendAllSmsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	List<Customer> listData = null ;
	
	public List<Customer> selectData = null ;
	/**
	 * Shared field reassigned on every getView call; it only holds the holder of the row being
	 * bound at that moment.
	 */
	ViewHolder holder;
	public SendAllSmsAdapter(Context context,List<Customer> listData){
		this.listData = listData;
		this.selectData = new ArrayList<Customer>();
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public List<Customer> getSelectData(){
		return selectData;
	}
	public void setSelectData(List<Customer> selectData){
		this.selectData = selectData;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.send_sms_adapter_layout,null);
			holder = new ViewHolder();
			holder.tvSendName = (TextView) convertView.findViewById(R.id.tv_sendall_name);
			holder.cbSendTip = (CheckBox) convertView.findViewById(R.id.cb_sendall_sms_tip);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.tvSendName.setText(listData.get(position).getCname());
		// Detaching the old listener first stops setChecked from firing a recycled row's listener,
		// which would add or remove the customer from an earlier position.
		holder.cbSendTip.setOnCheckedChangeListener(null);
		holder.cbSendTip.setChecked(selectData.contains(listData.get(position)));
		// A new listener per bind captures the current position, so the change applies to the
		// customer this row now shows.
		holder.cbSendTip.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Checking adds the customer once; unchecking removes it.
				if(isChecked){
					if(!selectData.contains(listData.get(position))){
						selectData.add(listData.get(position));
					}
				}else{
					selectData.remove(listData.get(position));
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		TextView tvSendName;
		TextView tvSendAddr;
		CheckBox cbSendTip;
	}
}
