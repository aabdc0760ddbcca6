/*
 * Shows the customers from three lists held by Global as three groups in an expandable list, lets
 * the user tick individual customers, and opens the system SMS composer addressed to every ticked
 * customer. The group children and the flat data list hold the same Customer objects, so a tick
 * flipped through groups is seen when data is scanned on confirm.
 */
package com.renlalio.cloudlib.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.adapter.PhoneGroupAdapter;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.cloudlib.bean.PhoneGroup;

import java.util.ArrayList;
import java.util.List;

public class SendToAllCustomerActivity extends Activity implements
		OnClickListener, OnGroupClickListener, OnChildClickListener {
	private TextView tvQuit, tvSendAll;
	private ExpandableListView exlist;

	private PhoneGroupAdapter exlist_adapter = null;

	private List<PhoneGroup> groups;
	private List<Customer> temps;
	private List<Customer> scals;
	private List<Customer> designs;
	/**
	 * All customers in temp, scale, design order, used only to find ticked ones on confirm.
	 */
	private List<Customer> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_client);
		exlist = (ExpandableListView) findViewById(R.id.phonelist);
		tvQuit = (TextView) findViewById(R.id.quit_btn);
		tvSendAll = (TextView) findViewById(R.id.sure_tv);
		tvQuit.setOnClickListener(this);
		tvSendAll.setOnClickListener(this);
		// Must run before the adapter is built, since the adapter is handed the groups list.
		init();
		exlist_adapter = new PhoneGroupAdapter(this, groups);
		exlist.setOnChildClickListener(this);
		exlist.setAdapter(exlist_adapter);

	}

	private void init() {
		temps = Global.getTempCustomers();
		scals = Global.getScaleCustomers();
		designs = Global.getDesignCustomers();
		// Adds the same Customer references that the group lists receive below, not copies.
		data = new ArrayList<Customer>();
		data.addAll(temps);
		data.addAll(scals);
		data.addAll(designs);
		groups = new ArrayList<PhoneGroup>();
		List<Customer> children1 = new ArrayList<Customer>();
		// Copies references into a new list, so the group's membership is separate from Global's
		// list while its customers are shared.
		for (int i = 0; i < temps.size(); i++) {
			children1.add(temps.get(i));
		}
		PhoneGroup group1 = new PhoneGroup(getString(R.string.SendToAllCustomerActivity_0), false, children1);
		List<Customer> children2 = new ArrayList<Customer>();
		for (int i = 0; i < scals.size(); i++) {
			children2.add(scals.get(i));
		}
		PhoneGroup group2 = new PhoneGroup(getString(R.string.SendToAllCustomerActivity_1), false, children2);
		List<Customer> children3 = new ArrayList<Customer>();
		for (int i = 0; i < designs.size(); i++) {
			children3.add(designs.get(i));
		}
		PhoneGroup group3 = new PhoneGroup(getString(R.string.SendToAllCustomerActivity_2), false, children3);
		groups.add(group1);
		groups.add(group2);
		groups.add(group3);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.quit_btn) {
			onBackPressed();
		} else if (id == R.id.sure_tv) {
			Intent intent = new Intent(this, SMSActivity.class);
			Bundle bundle = new Bundle();

			final List<Customer> temp = new ArrayList<Customer>();
			// Preserves data order, so recipients follow temp, then scale, then design customers.
			for (Customer customer : data) {
				if (customer.getChecked()) {
					temp.add(customer);
				}
			}
			sendSysSMS(temp);
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
			long id) {
		System.out.println("----");
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {
		// The row's holder comes from the view tag; the checkbox and the model flag are flipped
		// separately and must stay in step.
		PhoneGroupAdapter.ExpandableListHolder holder = (PhoneGroupAdapter.ExpandableListHolder) view.getTag();
		CheckBox chkChecked = holder.chkChecked;
		chkChecked.setChecked(!holder.chkChecked.isChecked() ? true : false);
		groups.get(groupPosition).children.get(childPosition).checked = groups
				.get(groupPosition).children.get(childPosition).checked ? false : true;
		// Returning false reports the click as not consumed.
		return false;
	}
	
	/**
	 * Builds the smsto URI by appending each phone number plus a semicolon, so two customers with
	 * numbers A and B give smsto:A;B; with a trailing separator, and an empty list gives smsto:
	 * with no recipients.
	 */
	public void sendSysSMS(List<Customer> datas) {
		String myPhoneN = "";
		for (int i = 0; i < datas.size(); i++) {
			myPhoneN += datas.get(i).getCtel() + ";";
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"	+ myPhoneN));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this,
					getString(R.string.SendAllUserSMSActivity_7),
					Toast.LENGTH_LONG).show();
		}
	}

}
