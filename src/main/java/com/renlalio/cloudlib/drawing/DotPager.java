/*
 * A row of dot views used as a page indicator. init rebuilds it with one dot per page, and
 * setSelection gives the chosen dot the dot2 background and every other dot the plain one.
 */
package com.renlalio.cloudlib.drawing;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renlalio.cloudlib.R;

public class DotPager extends LinearLayout {

	public DotPager(Context context)
	{
		this(context,null);
	}
	
	public DotPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_dotpager, this);
	}
	
	public void init(int count)
	{
		// Clears every child, including the layout inflated by the constructor, so afterwards the
		// children are exactly count dots; a count of 0 leaves the row empty.
		this.removeAllViews();
		for(int i=0;i<count;i++)
		{
			inflate(getContext(), R.layout.common_dotbutton, this);
		}
		setSelection(0);
	}
	
	@Override
	protected void onFinishInflate() 
	{
		super.onFinishInflate();
	}
	
	/**
	 * An index outside 0..count-1 leaves every dot unselected.
	 */
	public void setSelection(int selection)
	{
		int count = getChildCount();
		for(int i=0;i<count;i++)
		{
			((View)getChildAt(i)).setBackgroundResource(selection==i?R.drawable.dot2:R.drawable.dot );
		}
	}

}
