/*
 * A dialog showing a grid of icons and names taken from the app's "data_furs" named data for one
 * room type; it reports the picked entry through a Handler and then closes. generateDataList fills
 * the parallel names and images arrays and builds the adapter rows. The item listeners later index
 * those same arrays by grid position. Each pick sends a message with what 1, arg1 set to the
 * position, and an "item" string array holding the key and the name.
 */
package com.renlalio.cloudlib.drawing;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;

import com.renlalio.cloudlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FurMenuDialog extends AlertDialog
{
	private Handler mHandler = null;
	private GridView gv = null;
	private GridViewAdapter adapter = null;
	private Context context = null;
	private String[] images;
	private String[] names;
	private String roomtype = null;
	private int selected = 0;

	public FurMenuDialog(Context context, Handler h, String roomtype)
	{
		super(context);
		this.context = context;
		this.mHandler = h;
		this.roomtype = roomtype;
	}

	/**
	 * Row maps use "col1" for the drawable and "col2" for the name, matching the from-keys given
	 * to the adapter. A drawable that cannot be resolved by name in the packagename package
	 * becomes null for that row only. A failure in the table lookup itself leaves the list empty
	 * or cut short and is only printed.
	 */
	public List<? extends Map<String, ?>> generateDataList()
	{
		ArrayList<HashMap<String,Object>> map_list = new ArrayList<HashMap<String,Object>>();
		String sMyPack = context.getString(R.string.packagename);
		try
		{
			IApp.INamedData iTable = GC.me(getContext()).getApp().
				getNamedData("data_furs").search(roomtype, "1");
			names = iTable.getArray( "locale" );
			images = iTable.getArray( "key" );
			for( int i=0,nItem = names.length; i < nItem; i++ )
			{
				HashMap<String,Object> map_item = new HashMap<String,Object>();
				Drawable draw = null;
				try
				{
					int nDrawableID = getContext().getResources()
						.getIdentifier(images[i],"drawable",sMyPack);
					draw = getContext().getResources().getDrawable(nDrawableID);
				}catch(Exception e)
				{
					draw = null;
				}
				map_item.put("col1", draw);
				map_item.put("col2", names[i]);
			    map_list.add(map_item);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return map_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.roomgridview,null);
		// The view has to be set before super.onCreate, because AlertDialog builds its content
		// from it there; only after that can findViewById locate the grid.
		this.setView(v);
		super.onCreate(savedInstanceState);

		try
		{
			gv = (GridView) findViewById(R.id.GridView01);
			adapter = new GridViewAdapter(getContext()
			, null, generateDataList(),R.layout.grid_row,
			        new String[]{"col1","col2"},
			        new int[]{R.id.ImageView01,R.id.TextView02});
			gv.setAdapter(adapter);

			// A selection, such as one made with keys, is handled like a click: it also sends the
			// choice and dismisses the dialog.
			gv.setOnItemSelectedListener(new OnItemSelectedListener()
			{
				public void onItemSelected(AdapterView<?> arg0, View arg1
					, int arg2, long arg3)
				{
					selected = arg2;
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.arg1 = arg2;
					Bundle data = new Bundle();
					// The position indexes both arrays, so the "key" array must be at least as
					// long as the "locale" array.
					data.putStringArray("item", new String[]
					{images[(int) selected],names[(int) selected]} );
					msg.setData(data);
					mHandler.sendMessage(msg);
					FurMenuDialog.this.dismiss();
				}

				public void onNothingSelected(AdapterView<?> arg0)
				{
				}
			});

			gv.setOnItemClickListener(new OnItemClickListener()
			{
				public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3)
				{
					selected = arg2;
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.arg1 = arg2;
					Bundle data = new Bundle();
					data.putStringArray("item", new String[]
					{images[(int) selected],names[(int) selected]} );
					msg.setData(data);
					mHandler.sendMessage(msg);
					FurMenuDialog.this.dismiss();
				}
			});

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
