/*
 * Dialog preference that shows a grid of furniture icons and names and toggles items in and out of
 * a selection. Binding the dialog loads the `grp1` group from the `data_furs` named data and
 * builds the grid adapter. Each tap or selection runs `selectItem`, which updates the selection
 * list and the summary text. `getEntry` and `getValue` map the selected indices to names or to
 * image keys. Confirming the dialog only increments a stored integer.
 */
package com.renlalio.cloudlib.drawing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalio.cloudlib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//父类被重写
public class NewFurPreference extends DialogPreference {
	
	/**
	 * Display names (`locale` field), set by `generateDataList`; indices in `selecteditem` refer
	 * to this array.
	 */
	private String[] names;
	/**
	 * Drawable resource names (`key` field), in the same order as `names`.
	 */
	private String[] images;
	/**
	 * Holds grid positions in the order they were chosen; it is null until the dialog is first
	 * bound, and each bind resets it to an empty list.
	 */
	private List<Integer> selecteditem = null;
	private View baseview;
	private GridViewAdapter sca;
	
	public NewFurPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		//设置展示layout
		setLayoutResource(R.layout.iconpreference);
		//设置对话框layout
		setDialogLayoutResource(R.layout.furgridview);
	}
	
	/**
	 * Toggles `index`. On removal, the summary text is rebuilt from the names still selected. On
	 * addition, it is rebuilt from the earlier names plus the tapped row's second child text, and
	 * only then is the index added.
	 */
	private void selectItem(View aView,int index)
	{
		TextView t =(TextView) baseview.findViewById(R.id.TextView01);
		if (selecteditem.contains(index))
		{
			// The value is boxed so that `remove(Object)` removes that value and not the element
			// at position `index`.
			Integer remove = new Integer(index);
			selecteditem.remove(remove);
			StringBuilder str = new StringBuilder();
			for (int i=0;i<selecteditem.size();i++)
			{
				Integer add = selecteditem.get(i);
				if (add>=0&&add<names.length)
				{
					str.append(names[add]).append(" ");
				}
			}
			t.setText(str.toString());
		}
		else 
		{
			StringBuilder str = new StringBuilder();
			for (int i=0;i<selecteditem.size();i++)
			{
				Integer add = selecteditem.get(i);
				if (add>=0&&add<names.length)
				{
					str.append(names[add]).append(" ");
				}
			}
			LinearLayout ll = (LinearLayout)aView;
		    TextView tv = (TextView)ll.getChildAt(1);
		    
			str.append(tv.getText());
			
			t.setText(str.toString());
			Integer add = new Integer(index);
			selecteditem.add(add);
		}
		
		// Tells the grid adapter to redraw so its rows reflect the new selection.
		sca.notifyDataSetInvalidated();
		
	}
	
	/**
	 * Builds one map per furniture item, with the drawable under col1 and the name under col2,
	 * matching the adapter's from-keys. If loading fails, the exception is printed and the items
	 * built so far are returned, possibly none.
	 */
	public List<? extends Map<String, ?>> generateDataList(View aView) {
	      ArrayList<HashMap<String, Object>> furniturelist = new ArrayList<HashMap<String, Object>>();
		// Drawables are looked up by name in the package named by this string resource.
		String packageName = aView.getContext().getString(R.string.packagename);  
	      
		try {  //获取家具数据
	    	  
			  IApp.INamedData dc = GC.me( getContext() ).getApp().getNamedData( "data_furs" );
			  IApp.INamedData furs = dc.search( "group", "grp1" );
				
			  names = furs.getArray( "locale" );
			  images = furs.getArray( "key" );
			
			  for (int i=0,amount=names.length;i<amount;i++)
				  {
					  HashMap<String,Object> fur = new HashMap<String,Object>(); 
					  Drawable draw = null;
					  try {
						  int iconId = 0;
						  // `getIdentifier` returns 0 when no drawable has that name;
						  // `getDrawable(0)` then throws, and the catch below leaves `draw` null,
						  // so the row shows no icon.
						  iconId = aView.getResources().getIdentifier(images[i], "drawable",packageName);
						  	
						  draw = aView.getResources().getDrawable(iconId);
					  } catch (Exception e) {
					  }
					  fur.put("col1",draw);
					  fur.put( "col2", names[i] );
					  furniturelist.add(fur);
				  }
			      
	      } catch (Exception e) {
			e.printStackTrace();
		}
	      
	     return furniturelist;
	}
	
	/**
	 * Returns the names of the selected items in selection order, or null when nothing is
	 * selected; indices outside `names` are skipped.
	 */
	public List<String> getEntry() {
		List<String> value = null;
		if (selecteditem == null || selecteditem.isEmpty())
			return null;
		else {
			value = new ArrayList<String>();
			for ( int i = 0; i < selecteditem.size(); i++ ) {
				Integer a = selecteditem.get( i );
				if ( a >= 0 && a < names.length ) {
					value.add( names[ a ] );
				}
			}
		}
		return value;
	}
	
	public List<Integer> getSelectedItems() {
		return selecteditem;
	}
	
	/**
	 * Same as `getEntry` but returns the image keys.
	 */
	public List<String> getValue() {
		List<String> value = null;
		if (selecteditem == null || selecteditem.isEmpty())
			return null;
		else {
			value = new ArrayList<String>();
			for ( int i = 0; i < selecteditem.size(); i++ ) {
				Integer a = selecteditem.get( i );
				if ( a >= 0 && a < images.length ) {
					value.add( images[ a ] );
				}
			}
		}
		return value;
	}
	
	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView( view );
		baseview = view;
		// The selection starts empty each time the dialog view is bound.
		selecteditem = new ArrayList<Integer>();
	     
		try {
	    	GridView gv = (GridView) view.findViewById(R.id.GridView01);
	    	//生成動態數組，導入數據
	    	sca = new GridViewAdapter(getContext(),this,generateDataList( view ),
	    			R.layout.grid_row, 
					new String[] { "col1","col2"}, 
					new int[] { R.id.ImageView01, R.id.TextView02});
	    	gv.setAdapter(sca);
	    	//添加響應
	    	gv.setOnItemSelectedListener(new OnItemSelectedListener(){
				public void onItemSelected( AdapterView<?> parent, View view, int position, long id ) {
					selectItem( view, position );
				}
				public void onNothingSelected(AdapterView<?> parent) {
					
				}});
	    	gv.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
					selectItem( view, position );
				}
	    	});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed( positiveResult );
		if ( positiveResult ) {
			try {
				// Counts confirmations: with nothing stored, the default 0 gives 1 on the first
				// OK, and then 2, 3 and so on.
				int value = 1 + getPersistedInt( 0 );
				persistInt( value );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
