/*
 * Builds an expandable list of orders grouped by a title string, where group i takes its orders
 * from mChildren.get(i).getOrder(), so both lists must line up index by index. Each child row
 * shows an order's code, customer, product and color, and tapping it opens OrderDetailActivity
 * with the order code and the group title passed as "code" and "status". Group headers show the
 * title, a prefixed count of their orders and an indicator icon for the expanded or collapsed
 * state.
 */
package com.renlalio.cloudlib.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.OrderDetailActivity;
import com.renlalio.cloudlib.bean.Category;
import com.renlalio.cloudlib.bean.Order;

import java.util.List;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {
	private List<String> mGroup;
	private List<Category> mChildren;
	private LayoutInflater mInflater;
	private Activity mActivity;
	public MyExpandableListAdapter(Activity a, List<String> group,
			List<Category> children) {
		mInflater = LayoutInflater.from(a);
		mActivity = a;
		mGroup = group;
		mChildren = children;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildren.get(groupPosition).getOrder().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_order_category, null);
		}
		// The group title is passed on as the order status, so it and the order are held in finals
		// for the click listener.
		final String status = this.getGroup(groupPosition).toString();
		final Order order = (Order)this.getChild(groupPosition, childPosition);
		TextView textView = (TextView) convertView
				.findViewById(R.id.item_order_code);
		textView.setText(order.getCode());

		textView = (TextView) convertView.findViewById(R.id.item_order_customer);
		textView.setText(order.getCustomer_name());

		textView = (TextView) convertView.findViewById(R.id.item_order_product);
		textView.setText(order.getProduct_info());

		textView = (TextView) convertView.findViewById(R.id.item_order_color);
		// Color stays empty when the value is null or only whitespace; e.g. "  " shows nothing,
		// while " red" passes the trim check and is shown untrimmed.
		String color = "";
		if (order.getMat_color() !=  null
				&& ! "".equals(order.getMat_color().trim())) {
			color = order.getMat_color();
		}
		textView.setText(color);
		// The listener is set again on each bind, so a recycled row opens the order it now shows,
		// not the one it showed before.
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity,OrderDetailActivity.class);
				intent.putExtra("code", order.getCode());
				intent.putExtra("status", status);
				mActivity.startActivity(intent);
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mChildren.get(groupPosition).getOrder().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroup.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroup.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// 设置分组头图标
		View view = mInflater.inflate(R.layout.order_list_buddy_group, null);
		
		// The header is inflated anew on every call and convertView is ignored, so the red color
		// set below never carries over to another group's header.
		String title = this.getGroup(groupPosition).toString();
		TextView textView = (TextView) view.findViewById(R.id.group_name);
		if (title.contains(Global.globalContext.getString(R.string.MyExpandableListAdapter_0))) {
			textView.setTextColor(Color.RED);
		}
		textView.setText(title);
		TextView bto_view = (TextView) view.findViewById(R.id.online_count);
		// The count text is a string resource followed by the child count, e.g. the prefix then 3
		// for a group holding three orders.
		bto_view.setText(Global.globalContext.getString(R.string.MyExpandableListAdapter_1) +this.getChildrenCount(groupPosition));
		ImageView imageView = (ImageView) view
				.findViewById(R.id.group_indicator);
		if (isExpanded) {
			imageView.setImageResource(R.drawable.indicator_expanded);
		} else {
			imageView.setImageResource(R.drawable.indicator_unexpanded);
		}
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}
}
