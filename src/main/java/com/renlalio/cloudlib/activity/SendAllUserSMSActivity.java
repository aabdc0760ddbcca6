/*
 * Lets the user tick customer groups and opens the system SMS composer addressed to every phone
 * number in the ticked groups. onCreate reads the group lists from static holders on other
 * screens; the produce list is read only when Global.isYF is false. The adapter's selectedState
 * indexes match list order (temp, scale, design, produce), and the complete button builds a
 * semicolon-separated recipient string from it.
 */
package com.renlalio.cloudlib.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.fragment.FragmentDesign;
import com.renlalio.cloudlib.activity.fragment.FragmentProduce;
import com.renlalio.cloudlib.activity.fragment.FragmentScale;
import com.renlalio.cloudlib.bean.Customer;

import java.util.List;

public class SendAllUserSMSActivity extends Activity implements
		OnClickListener {
	private TextView tvTitle; // 返回图标
	private TextView tvCompelet; // 完成按钮
	private ListView currentCosmListview;

	/**
	 * Index of the row to pre-tick; -1 when the extra is missing, which leaves every row unticked.
	 */
	private int curTab;

	private BaseAdapter adapter; // 当前群发列表适配器

	private List<Customer> tempCustomerList; // 临时客户信息
	private List<Customer> scaleCustomerList; // 量房客户
	private List<Customer> designCustomerList; //设计中客户
	private List<Customer> produceCustomerList; //生产中客户

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_all_msm_layout);

		Intent intent = getIntent();
		curTab = intent.getIntExtra("curTab", -1);

		tempCustomerList = TempCustomerActivity.getTempCustomers();
		scaleCustomerList = FragmentScale.fc.getScaleCustomers();
		designCustomerList = FragmentDesign.fd.getDesignCustomers();
		// In YF mode produceCustomerList stays null, so the produce loop in onClick is skipped.
		if (Global.isYF == false) {
			produceCustomerList = FragmentProduce.fp.getProducesCustomers();
		}
		initView();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.send_all_sms_titleLeft);
		tvCompelet = (TextView) findViewById(R.id.send_all_sms_titleRight);
		currentCosmListview = (ListView) findViewById(R.id.send_all_sms_lview);

		tvTitle.setOnClickListener(this);
		tvCompelet.setOnClickListener(this);

		// YF mode shows three groups without the produce row; otherwise four rows are shown.
		if (Global.isYF) {
			String[] itemList = new String[3];
			itemList[0] = getString(R.string.SendAllUserSMSActivity_0);
			itemList[1] = getString(R.string.SendAllUserSMSActivity_1);
			itemList[2] = getString(R.string.SendAllUserSMSActivity_2);
			adapter = new QunfaTypeAdapter(itemList);
		} else {
			String[] itemList = new String[4];
			itemList[0] = getString(R.string.SendAllUserSMSActivity_3);
			itemList[1] = getString(R.string.SendAllUserSMSActivity_4);
			itemList[2] = getString(R.string.SendAllUserSMSActivity_5);
			itemList[3] = getString(R.string.SendAllUserSMSActivity_6);
			adapter = new QunfaTypeAdapter(itemList);
		}
		currentCosmListview.setAdapter(adapter);
	}

	/**
	 * 调用系统的短信功能
	 */
	private void sysSend(String number) {
		// The smsto URI carries all recipients joined by semicolons.
		Intent intent = new Intent(
				Intent.ACTION_SENDTO,
				Uri.parse("smsto:" + number));

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this,
					getString(R.string.SendAllUserSMSActivity_7),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.send_all_sms_titleLeft) {
			this.finish();
		} else if (v.getId() == R.id.send_all_sms_titleRight) {
			// With two ticked temp customers whose numbers are a and b, this becomes "a;b;".
			String selectedNumbers = "";
			boolean[] selectedState = ((QunfaTypeAdapter) adapter)
					.getselectedState();
			
			//将选择的临时客户电话添加到短信列表
			if (selectedState[0] && tempCustomerList != null) { 
				for (int i = 0; i < tempCustomerList.size(); i++) {
					selectedNumbers = selectedNumbers
							+ tempCustomerList.get(i).getCtel() + ";";
				}
			}
			//将选择的量房客户电话添加到短信列表
			if (selectedState[1] && scaleCustomerList != null) {
				for (int i = 0; i < scaleCustomerList.size(); i++) {
					selectedNumbers = selectedNumbers
							+ scaleCustomerList.get(i).getCtel() + ";";
				}
			}
			//将选择的设计中客户电话添加到短信列表
			if (selectedState[2] && designCustomerList != null) {
				for (int i = 0; i < designCustomerList.size(); i++) {
					selectedNumbers = selectedNumbers
							+ designCustomerList.get(i).getCtel() + ";";
				}
			}
			//将选择的生产客户电话添加到短信列表
			if (selectedState[3] && produceCustomerList != null) {
				for (int i = 0; i < produceCustomerList.size(); i++) {
					selectedNumbers = selectedNumbers
							+ produceCustomerList.get(i).getCtel() + ";";
				}
			}
			// With nothing ticked, the string is empty and the composer opens addressed to
			// "smsto:" alone.
			sysSend(selectedNumbers);
			
			// Finishes right after starting the composer, whether or not it was found.
			finish();
		}
	}

	/**
	 * 群发当前可选列表适配器
	 * 
	 */
	private class QunfaTypeAdapter extends ArrayAdapter<String> {

		/**
		 * Four slots serve both layouts; in YF mode slot 3 stays false because curTab must be
		 * below 3 there.
		 */
		private boolean[] selectedState = new boolean[4];
		public QunfaTypeAdapter(String[] itemList) {
			super(SendAllUserSMSActivity.this, 0, itemList);
			if (curTab >= 0 && curTab < itemList.length) {
				selectedState[curTab] = true;
			}
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.send_sms_adapter_layout, null);
				holder = new ViewHolder();
				holder.tvSendName = (TextView) view
						.findViewById(R.id.tv_sendall_name);
				holder.cbSendTip = (CheckBox) view
						.findViewById(R.id.cb_sendall_sms_tip);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}

			holder.tvSendName.setText(getItem(position));
			// The curTab row starts selected; each row shows its current selected state.
			holder.cbSendTip.setOnCheckedChangeListener(null);
			holder.cbSendTip.setChecked(selectedState[position]);
			holder.cbSendTip.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						selectedState[position] = true;
					} else {
						selectedState[position] = false;
					}
					
				}
			});
			
			return view;
		}
		
		/**
		 * Returns the live array, so onClick sees every tick made so far.
		 */
		public boolean[] getselectedState() {
			return selectedState;
		}
		/**
		 * 视图的挂靠类
		 * 
		 */
		class ViewHolder {
			TextView tvSendName;
			CheckBox cbSendTip;
		}

	}
}
