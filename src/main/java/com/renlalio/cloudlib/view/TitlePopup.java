/*
 * A dropdown menu in a PopupWindow whose list adapter reads mActions directly, so addAction only
 * has to append and notify. Each row is a TextView showing the item's title and optional drawable.
 * A tap dismisses the popup first and then passes the item and its index to the listener.
 */
package com.renlalio.cloudlib.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlalio.cloudlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏“更多”按钮下弹出的菜单（布局 wx_title_popup）。点一项就关掉菜单并通知监听者。
 */
public class TitlePopup extends PopupWindow {
	private Context mContext;
	private List<ActionItem> mActions = new ArrayList<ActionItem>();
	private OnItemOnClickListener mListener;
	private BaseAdapter mAdapter;

	public TitlePopup(Context context) {
		super(context);
		mContext = context;
		View content = LayoutInflater.from(context).inflate(R.layout.wx_title_popup, null);
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable with a background set lets a touch outside or the back key close it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xff393a3f));
		ListView list = (ListView) content.findViewById(R.id.title_list);
		mAdapter = new BaseAdapter() {
			public int getCount() {
				return mActions.size();
			}

			public Object getItem(int position) {
				return mActions.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are reused; styling is applied only when a new TextView is made, while text
				// and icon are set on every call.
				TextView tv = (TextView) convertView;
				if (tv == null) {
					tv = new TextView(mContext);
					tv.setTextColor(0xffffffff);
					tv.setTextSize(16);
					tv.setPadding(24, 20, 40, 20);
					tv.setCompoundDrawablePadding(16);
				}
				ActionItem item = mActions.get(position);
				tv.setText(item.mTitle);
				if (item.mDrawable != null) {
					// setCompoundDrawables draws with the drawable's own bounds, so they are fixed
					// at 48x48 px here; zero bounds would draw nothing.
					item.mDrawable.setBounds(0, 0, 48, 48);
				}
				tv.setCompoundDrawables(item.mDrawable, null, null, null);
				return tv;
			}
		};
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mListener != null) {
					mListener.onItemClick(mActions.get(position), position);
				}
			}
		});
	}

	public void addAction(ActionItem action) {
		// Null actions are ignored.
		if (action != null) {
			mActions.add(action);
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		mListener = listener;
	}

	/** 在 anchor 下方弹出 */
	public void show(View anchor) {
		// Pops up below anchor, aligned with its left edge.
		showAsDropDown(anchor);
	}

	public static interface OnItemOnClickListener {
		public void onItemClick(ActionItem item, int position);
	}
}
