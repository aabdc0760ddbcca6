/*
 * Feeds a grid view from a list of maps. Each cell is inflated once and reused. It is filled by
 * looking up every from key in its row and writing the value into the matching child view.
 * Selection is read from the preference on every bind, so cells that are reused show the current
 * state.
 */
package com.renlalio.cloudlib.drawing;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Grid of icon and name cells: each row map gives the value of from[i] to the view to[i], a
 * Drawable to an ImageView and text to a TextView. With a NewFurPreference its selected cells are
 * highlighted.
 */
public class GridViewAdapter extends BaseAdapter {
	private Context mContext;
	private NewFurPreference mPref;
	private List<? extends Map<String, ?>> mData;
	private int mLayout;
	private String[] mFrom;
	private int[] mTo;

	public GridViewAdapter(Context context, NewFurPreference pref, List<? extends Map<String, ?>> data, int layout,
			String[] from, int[] to) {
		mContext = context;
		mPref = pref;
		mData = data;
		mLayout = layout;
		mFrom = from;
		mTo = to;
	}

	public void updateData(List<? extends Map<String, ?>> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reusing convertView skips inflation, so every field below must be rewritten to clear the
		// previous row's values.
		View v = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mLayout, parent, false);
		Map<String, ?> row = mData.get(position);
		// Extra entries in the longer array are ignored.
		for (int i = 0; i < mFrom.length && i < mTo.length; i++) {
			View child = v.findViewById(mTo[i]);
			Object value = row.get(mFrom[i]);
			if (child instanceof ImageView)
				((ImageView) child).setImageDrawable(value instanceof Drawable ? (Drawable) value : null);
			else if (child instanceof TextView)
				((TextView) child).setText(value == null ? "" : value.toString());
		}
		// Selection is matched by list position. An unselected cell is set to transparent
		// explicitly, because it may be reusing a highlighted view.
		boolean bSel = mPref != null && mPref.getSelectedItems() != null && mPref.getSelectedItems().contains(position);
		v.setBackgroundColor(bSel ? Color.rgb(0x99, 0xcc, 0xff) : Color.TRANSPARENT);
		return v;
	}
}
