/*
 * Renders an expandable list of PhoneGroup entries whose children are Customer objects, both drawn
 * with the same phone_list_item layout holding a name and a checkbox. Clicking a child's checkbox
 * flips that customer's checked state, and unchecking it also calls setChecked(1, false) on its
 * group; clicking a group's checkbox flips the group through setChecked(0, ...). Each click calls
 * notifyDataSetChanged so the rows redraw from the model objects. A separate customer list is kept
 * through getData and setData.
 */
package com.renlalio.cloudlib.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.cloudlib.bean.PhoneGroup;

import java.util.ArrayList;
import java.util.List;

public class PhoneGroupAdapter extends BaseExpandableListAdapter {
	private Context context;
	private List<PhoneGroup> groups;
	private LayoutInflater mChildInflater;
	private LayoutInflater mGroupInflater;
	private List<Customer> data;
	/**
	 * Overwritten on every group bind, so it holds only the last group drawn; click handlers read
	 * the group from the checkbox tag instead.
	 */
	private PhoneGroup groupInfo = null;
	public PhoneGroupAdapter(Context context, List<PhoneGroup> groups) {
		this.context = context;
		mChildInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGroupInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.groups = groups;
		data = new ArrayList<Customer>();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint("NewApi")
	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ExpandableListHolder holder = null;
		if (convertView == null) {
			convertView = mChildInflater.inflate(R.layout.phone_list_item, null);
			holder = new ExpandableListHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.phone_name);
			holder.tvPhone = (TextView) convertView
					.findViewById(R.id.phone_number);
			holder.chkChecked = (CheckBox) convertView
					.findViewById(R.id.phone_check);
			convertView.setTag(holder);
		} else {
			holder = (ExpandableListHolder) convertView.getTag();
		}

		// Children are read from the group's children list and cast to Customer; nothing is bound
		// when the entry is null.
		final Customer children = (Customer) groups.get(groupPosition).children
				.get(childPosition);
		if (children != null) {
			holder.tvName.setText(children.getCname());
			holder.chkChecked.setChecked(children.getChecked());
			// Tagging the checkbox with its customer lets the listener act on the object bound at
			// click time rather than one captured from an earlier bind of a recycled view.
			holder.chkChecked.setTag(children);
			holder.chkChecked.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					CheckBox cb = (CheckBox) view;
					
					Customer children = (Customer) view.getTag();
					// The public checked field is flipped first and setChecked is then called with
					// the new value, e.g. true becomes false and setChecked(false) follows.
					children.checked = children.checked ? false : true;
					if (children.checked) {
						children.setChecked(true);
					} else {
						children.setChecked(false);
						// uncheck the group this child belongs to
						PhoneGroup parentGroup = groups.get(groupPosition);
						if (parentGroup != null) {
							parentGroup.setChecked(1,false);
						}
					}
					// Redrawing lets the group row pick up any state change that setChecked made
					// on the parent.
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).children.size();
	}

	public List<Customer> getData() {
		return data;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ExpandableListHolder holder = null;
		if (convertView == null) {
			convertView = mGroupInflater.inflate(R.layout.phone_list_item, null);
			holder = new ExpandableListHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.phone_name);
			holder.tvPhone = (TextView) convertView
					.findViewById(R.id.phone_number);
			holder.chkChecked = (CheckBox) convertView
					.findViewById(R.id.phone_check);
			// Group rows use the child layout, so their name is set bold once at inflation to tell
			// them apart; recycled group views keep that typeface.
			holder.tvName.setTypeface(Typeface.DEFAULT_BOLD, 1);
			convertView.setTag(holder);
		} else {
			holder = (ExpandableListHolder) convertView.getTag();
		}

		groupInfo = groups.get(groupPosition);
		if (groupInfo != null) {
			holder.tvName.setText(groupInfo.title);
			holder.chkChecked.setChecked(groupInfo.getChecked());
			holder.chkChecked.setTag(groupInfo);
			
			holder.chkChecked.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					PhoneGroup info = (PhoneGroup) view.getTag();
					// The new value is the inverse of getChecked, e.g. a checked group is passed
					// false along with flag 0.
					info.setChecked(0,info.getChecked() ? false : true);
					info.getChecked();
					
					notifyDataSetChanged();
				}
			});
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they are reported as unstable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setData(List<Customer> data) {
		this.data = data;
	}

	public class ExpandableListHolder {
		public TextView tvName;
		public TextView tvPhone;
		public CheckBox chkChecked;
	}
}
