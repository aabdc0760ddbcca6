/*
 * A tab strip above a ViewPager: init inflates one equal-width item per TabInfo, clicks move the
 * pager, and onDraw paints an underline one tab wide. The view does not listen to the pager
 * itself. Its owner must forward the page scroll offset to onScrolled and the selected page to
 * onSwitched, which restyle the titles and move the line.
 */
package com.renlalio.cloudlib.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.activity.fragment.IndicatorFragmentActivity.TabInfo;

import java.util.List;

/**
 * ViewPager 上方的标签栏：每个标签一项（id 从 0xffff00 开始，内含 tab_title 和未读标记 tab_title_tips），
 * 点击切换页面，底部横线随页面滑动
 */
public class TitleIndicator extends LinearLayout implements View.OnClickListener {

	/**
	 * Item ids are TAB_ID + index so onClick can recover the position from the clicked view's id.
	 */
	private static final int TAB_ID = 0xffff00;
	private ViewPager mPager;
	private int mCurrentTab;
	private int mScroll;
	private int mTextColor;
	private float mTextSizeNormal, mTextSizeSelected;
	private int mFooterLineHeight;
	private Paint mPaint = new Paint();

	public TitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// LinearLayout skips onDraw by default; the underline needs it.
		setWillNotDraw(false);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleIndicator);
		mTextColor = a.getColor(R.styleable.TitleIndicator_textColor, 0xff666666);
		mTextSizeNormal = a.getDimension(R.styleable.TitleIndicator_textSizeNormal, 28);
		mTextSizeSelected = a.getDimension(R.styleable.TitleIndicator_textSizeSelected, mTextSizeNormal);
		mFooterLineHeight = a.getDimensionPixelSize(R.styleable.TitleIndicator_footerLineHeight, 4);
		mPaint.setColor(a.getColor(R.styleable.TitleIndicator_footerColor, 0xff2d8ce0));
		a.recycle();
	}

	public void init(int startPos, List<TabInfo> tabs, ViewPager pager) {
		// Rebuilds every tab, so init can be called again with a new list.
		removeAllViews();
		mPager = pager;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < tabs.size(); i++) {
			TabInfo tab = tabs.get(i);
			View item = inflater.inflate(R.layout.fragment_title_flow_indicator, this, false);
			item.setId(TAB_ID + i);
			TextView title = (TextView) item.findViewById(R.id.tab_title);
			title.setText(tab.getName());
			title.setCompoundDrawablesWithIntrinsicBounds(0, tab.getIcon(), 0, 0);
			item.setOnClickListener(this);
			// Width 0 with weight 1 gives each tab an equal share, which matches tabWidth in
			// onDraw.
			addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Styles the starting tab only; the pager's current item is not changed here.
		onSwitched(startPos);
	}

	public int getTabCount() {
		return getChildCount();
	}

	/**
	 * @param scroll 页面的滚动位置（像素，含页间距）
	 */
	public void onScrolled(int scroll) {
		mScroll = scroll;
		invalidate();
	}

	public void onSwitched(int position) {
		mCurrentTab = position;
		for (int i = 0; i < getChildCount(); i++) {
			TextView title = (TextView) getChildAt(i).findViewById(R.id.tab_title);
			boolean selected = i == position;
			title.setSelected(selected);
			// The selected title takes the underline colour.
			title.setTextColor(selected ? mPaint.getColor() : mTextColor);
			title.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? mTextSizeSelected : mTextSizeNormal);
		}
		invalidate();
	}

	@Override
	public void onClick(View v) {
		int position = v.getId() - TAB_ID;
		if (mPager != null) {
			mPager.setCurrentItem(position);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getChildCount() == 0) {
			return;
		}
		float tabWidth = (float) getWidth() / getChildCount();
		float left = tabWidth * mCurrentTab;
		// One page step is the pager width plus its page margin, the unit of mScroll. With 3 tabs
		// on a 900 px strip (tabWidth 300), a 1080 px pager with margin 20 and scroll 550, the
		// line starts at 150, halfway between tabs 0 and 1. Before the pager is measured, page is
		// 0 and the line sits under mCurrentTab.
		int page = mPager == null ? 0 : mPager.getWidth() + mPager.getPageMargin();
		if (page > 0) {
			left = tabWidth * mScroll / page;
		}
		canvas.drawRect(left, getHeight() - mFooterLineHeight, left + tabWidth, getHeight(), mPaint);
	}
}
