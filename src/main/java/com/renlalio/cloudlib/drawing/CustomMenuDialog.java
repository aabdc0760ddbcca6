/*
 * Dialog showing a grid menu built from two string-array resources: item names and drawable names
 * looked up in the app package. generateDataList fills the names and images fields as well as the
 * rows, and the listeners index those arrays by position. Picking an item, by click or by
 * selection, sends ADAPTER_ITEM_CLICK_MSG to the handler with arg1 set to the position and an
 * "item" array of drawable name and name, then closes the dialog. updateData reloads rows from new
 * resources once onCreate has built the adapter.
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
import android.widget.GridView;

import com.renlalio.cloudlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomMenuDialog extends AlertDialog 
{

	private int mNamesRes = 0;
	private int mImagesRes = 0;
	private String[] names;
	private String[] images;
	
	private Handler mHandler;
	private Context context = null;

	private int selected = 0;
	
	private GridView gv = null;
	private GridViewAdapter adapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		LayoutInflater inflater = LayoutInflater.from(context);
		// The view is set before super.onCreate, which installs it, so that findViewById below can
		// reach GridView01.
		this.setView(inflater.inflate(R.layout.roomgridview, null));
		
		super.onCreate(savedInstanceState);

		try
		{
			gv = (GridView)findViewById(R.id.GridView01);
			// The from-keys col1 and col2 must match the keys that generateDataList puts in each
			// row.
			adapter = new GridViewAdapter(getContext(), null, generateDataList(), 
					R.layout.grid_row, new String[] {"col1", "col2"}, 
					new int[] {R.id.ImageView01, R.id.TextView02});
			gv.setAdapter(adapter);
			
			// Selection (e.g. by focus keys) and click send the same message and both close the
			// dialog.
			gv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int which, long arg3) {
					selected = which;
					Message msg = mHandler.obtainMessage();
					msg.what = CustomDialogMsg.ADAPTER_ITEM_CLICK_MSG;
					msg.arg1 = which;
					Bundle data = new Bundle();
					data.putStringArray("item", new String[]{ images[selected], names[selected] });
					msg.setData(data);
					mHandler.sendMessage(msg);
					
					dismiss();
				}
				public void onNothingSelected(AdapterView<?> arg0) {}
			});
			
			gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					selected = position;

					Message msg = mHandler.obtainMessage();
					msg.what = CustomDialogMsg.ADAPTER_ITEM_CLICK_MSG;
					msg.arg1 = position;
					Bundle data = new Bundle();
					data.putStringArray("item", new String[]{ images[selected], names[selected] });
					msg.setData(data);
					mHandler.sendMessage(msg);
					
					dismiss();
				}
			});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public List<? extends Map<String, ?>> generateDataList()
	{
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		String packageName = context.getString(R.string.packagename);

		try
		{
			// An images array shorter than names throws inside the loop; the outer catch then
			// returns the rows built so far.
			names = getContext().getResources().getStringArray(mNamesRes);
			images = getContext().getResources().getStringArray(mImagesRes);
			for(int i=0; i<names.length; ++i)
			{
				HashMap<String, Object> item = new HashMap<String, Object>();
				
				Drawable image = null;
				try
				{
				    // A name with no drawable gives id 0, and the getDrawable failure is
				    // swallowed, leaving a null image for that row.
				    int imageId = getContext().getResources().getIdentifier(images[i], "drawable",packageName);
					image = getContext().getResources().getDrawable(imageId);
				}
				catch(Exception e)
				{}

				item.put("col1", image);
	
				item.put("col2", names[i]);
				
				data.add(item);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return data;
	}

	public CustomMenuDialog(Context context, Handler mHandler, int mNamesRes,
			int mImagesRes)
	{
		super(context);
		this.context = context;
		this.mHandler = mHandler;

		this.mNamesRes = mNamesRes;
		this.mImagesRes = mImagesRes;

	}
	
	public void updateData(int mNamesRes, int mImagesRes)
	{
	    // Before onCreate the new resource ids are discarded, not stored for later.
	    if( this.adapter==null ) return;
	    
		this.mNamesRes = mNamesRes;
		this.mImagesRes = mImagesRes;
		
		List<? extends Map<String,?>> dList = generateDataList();
		adapter.updateData(dList);
	}

}
