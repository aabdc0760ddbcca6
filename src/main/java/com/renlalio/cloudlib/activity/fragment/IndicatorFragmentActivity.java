/*
 * Hosts one fragment per tab in a ViewPager, with a TitleIndicator following the pages. onCreate
 * inflates the layout and restores the tab list from saved state if there is one. initViews then
 * asks supplyTabs for tabs, builds MyAdapter over the same mTabs list, picks the start page and
 * wires the indicator. Building a TabInfo instantiates its fragment class at once, so the tab
 * fragments' constructors, which register callbacks with TaskActivity, run inside supplyTabs. Page
 * changes feed the indicator, and the selected position is stored in YFConfig.
 */
package com.renlalio.cloudlib.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.cloudlib.view.TitleIndicator;
import com.renlalio.common.YFConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class IndicatorFragmentActivity extends FragmentActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * These are tab ids, not pager positions. FRAGMENT_ZERO is -1 and belongs to the temp tab, so
     * in the four-tab layout id 2 sits at position 3.
     */
    public static final int FRAGMENT_ZERO = -1;
    public static final int FRAGMENT_ONE = 0;
    public static final int FRAGMENT_TWO = 1;
    public static final int FRAGMENT_THREE = 2;
    public static final String EXTRA_TAB = "tab";
    public static final String EXTRA_QUIT = "extra.quit";
    /**
     * MyAdapter holds this same list, so edits to it reach the pager once notifyDataSetChanged is
     * called.
     */
    protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    protected int mCurrentTab = 0;
    protected ViewPager mPager;
    protected TitleIndicator mIndicator;
    /**
     * This is the position the pager last settled on; it is updated from mCurrentTab only when
     * scrolling goes idle.
     */
    protected int mLastTab = -1;
    protected RelativeLayout task_progressbar;
    protected Header header;
    protected final static String TAG = "BaseFragment";

    public IndicatorFragmentActivity() {
        super();
    }

    /**
     * Parcels only id, name, icon and notifyChange. The fragment and class are not written, so a
     * restored TabInfo has a null fragmentClass.
     */
    public static class TabInfo implements Parcelable {
        public static final Parcelable.Creator<TabInfo> CREATOR = new Parcelable.Creator<TabInfo>() {
            public TabInfo createFromParcel(Parcel in) {
                return new TabInfo(in);
            }

            public TabInfo[] newArray(int size) {
                return new TabInfo[size];
            }
        };

        private int icon;
        private int id;
        private String name = null;
        public boolean hasTips = false;
        public Fragment fragment = null;
        public boolean notifyChange = false;
        public Class fragmentClass = null;

        public TabInfo(int id, String text, boolean value, Class clazz) {
            this(id, text, 0, clazz);
            hasTips = value;
        }

        public TabInfo(int id, String text, Class clazz) {
            this(id, text, 0, clazz);
        }

        /**
         * Creates the fragment immediately, so the fragment class's constructor runs as part of
         * building the tab.
         */
        public TabInfo(int id, String text, int icon, Class clazz) {
            this.name = text;
            this.id = id;
            this.icon = icon;
            this.fragmentClass = clazz;
            createFragment();
        }

        public TabInfo(Parcel part) {
            id = part.readInt();
            name = part.readString();
            // The parcel read order is id, name, icon, notifyChange, matching writeToParcel.
            icon = part.readInt();
            notifyChange = part.readInt() == 1 ? true : false;
        }

        /**
         * Instantiates lazily through the public no-argument constructor by reflection. Any
         * exception is printed and fragment stays null, so callers can receive null.
         */
        public Fragment createFragment() {
            if (fragment == null) {
                try {
                    fragment = (Fragment) fragmentClass.getConstructor()
                            .newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return fragment;
        }

        public int describeContents() {
            return 0;
        }

        public int getIcon() {
            return icon;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setIcon(int i) {
            icon = i;
        }

        public void setId(int i) {
            id = i;
        }

        public void setName(String s) {
            name = s;
        }

        public void writeToParcel(Parcel p, int flags) {
            p.writeInt(id);
            p.writeString(name);
            p.writeInt(icon);
            p.writeInt(this.notifyChange ? 1 : 0);
        }
    }

    protected MyAdapter myAdapter = null;

    public class MyAdapter extends FragmentPagerAdapter {

        ArrayList<TabInfo> tabs = null;
        Context context = null;

        public MyAdapter(Context ctx, FragmentManager fm,
                ArrayList<TabInfo> tabInfos) {
            super(fm);
            this.tabs = tabInfos;
            this.context = ctx;
        }

        @Override
        public Fragment getItem(int pos) {
            Log.d(TAG, "getItem");
            int tabSize = this.tabs != null ? this.tabs.size() : 0;
            // A position past the end, or an empty list, returns null instead of throwing.
            if (tabSize == 0 || pos >= tabSize) {
                return null;
            }
            TabInfo tabInfo = tabs.get(pos);
            if (tabInfo == null) {
                return null;
            }
            return tabInfo.createFragment();

        }

        @Override
        public int getCount() {
            if (this.tabs == null || this.tabs.size() <= 0) {
                return 0;
            }
            return this.tabs.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged treat all pages as changed, so the
            // pager runs instantiateItem for each page again.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d(TAG, "instantiateItem");
            TabInfo info = tabs.get(position);
            // The superclass reuses a fragment the FragmentManager already holds under this page's
            // tag and calls getItem only when there is none. Storing the result keeps
            // TabInfo.fragment in step, including after a restore.
            Fragment fragment = (Fragment) super.instantiateItem(container,
                    position);
            info.fragment = fragment;
            return fragment;
        }

        /**
         * Left empty, so a page leaving the pager is not detached from the FragmentManager as the
         * default FragmentPagerAdapter would do.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * Linear search by tab id; returns null when the list is null or no tab has that id.
     */
    protected TabInfo getFragmentById(int id) {
        if (mTabs == null) {
            return null;
        }
        int tabSize = mTabs.size();
        for (int i = 0; i < tabSize; i++) {
            TabInfo tab = mTabs.get(i);
            if (tab.getId() == id) {
                return tab;
            }
        }
        return null;
    }

    public TitleIndicator getIndicator() {
        return mIndicator;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        // onCreate reads this list back under the same "tabs" key before initViews runs.
        outState.putParcelableArrayList("tabs", mTabs);
        super.onSaveInstanceState(outState);
    }

    protected int getMainViewResId() {
        return R.layout.fragment_tab_activity;
    }

    protected boolean produced = true;

    private final void initViews() {

        // supplyTabs gives 0 as the default page. A "tab" extra overrides it and is used as a
        // pager position, not a tab id.
        mCurrentTab = supplyTabs(mTabs);
        Intent intent = getIntent();
        if (intent != null) {
            mCurrentTab = intent.getIntExtra("tab", mCurrentTab);
        }

        myAdapter = new MyAdapter(this, getSupportFragmentManager(), mTabs);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(myAdapter);
        mPager.setOnPageChangeListener(this);
        // The offscreen limit equals the tab count, so every page is created and kept loaded.
        mPager.setOffscreenPageLimit(mTabs.size());

        mIndicator = (TitleIndicator) findViewById(R.id.pagerindicator);
        // The indicator is set up before setCurrentItem because the page-change callbacks call
        // into it.
        mIndicator.init(mCurrentTab, mTabs, mPager);
        mPager.setCurrentItem(mCurrentTab);
        mLastTab = mCurrentTab;
    }

    public void addTabInfos(ArrayList<TabInfo> tabinfos) {
        mTabs.addAll(tabinfos);
        myAdapter.notifyDataSetChanged();
    }

    public void addTabInfo(TabInfo tabinfo) {
        mTabs.add(tabinfo);
        myAdapter.notifyDataSetChanged();
    }
    protected abstract void doLoadData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getMainViewResId());
        header = (Header) findViewById(R.id.header);
        task_progressbar = (RelativeLayout) findViewById(R.id.task_progressbar);

        // A restored non-empty list makes supplyTabs add nothing. Its TabInfo objects are then
        // paired with fragments by MyAdapter.instantiateItem.
        if (savedInstanceState != null) {
            mTabs = savedInstanceState.getParcelableArrayList("tabs");
        }

        initViews();

        mPager.setPageMargin(getResources().getDimensionPixelSize(
                R.dimen.page_margin_width));
        mPager.setPageMarginDrawable(R.color.page_viewer_margin_color);
    }

    protected int supplyTabs(List<TabInfo> tabs) {
        
        // Tabs are only added to an empty list, so a restored or pre-filled list is kept as is.
        if (tabs.size() != 0)
            return 0;
        // CLIENT_STAGE defaults to 4. Stage 2 gives the scale and design tabs; stage 4 gives temp,
        // scale, design and produce; any other value gives temp, scale and design.
        int clientStage = YFConfig.instance().getInt("CLIENT_STAGE", 4);
        if (clientStage == 2) {
            tabs.add(new TabInfo(FRAGMENT_ONE,
                    getString(R.string.IndicatorFragmentActivity_0), R.drawable.cus_bar_icon_lc,
                    FragmentScale.class));
            tabs.add(new TabInfo(FRAGMENT_TWO,
                    getString(R.string.IndicatorFragmentActivity_1), R.drawable.cus_bar_icon_design,
                    FragmentDesign.class));
        } else {
            tabs.add(new TabInfo(FRAGMENT_ZERO,
                    getString(R.string.IndicatorFragmentActivity_2), R.drawable.cus_bar_icon_temp,
                    FragmentTemp.class));
            tabs.add(new TabInfo(FRAGMENT_ONE,
                    getString(R.string.IndicatorFragmentActivity_3), R.drawable.cus_bar_icon_lc,
                    FragmentScale.class));
            tabs.add(new TabInfo(FRAGMENT_TWO,
                    getString(R.string.IndicatorFragmentActivity_4), R.drawable.cus_bar_icon_design,
                    FragmentDesign.class));
            if (clientStage == 4) {
                tabs.add(new TabInfo(FRAGMENT_THREE,
                        getString(R.string.IndicatorFragmentActivity_5), R.drawable.cus_bar_icon_product,
                        FragmentProduce.class));
            }
        }
        // Both paths return 0, so the first tab is the default page.
        return 0;
    }
    
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // The adapter holds this same list, so clearing it and calling notifyDataSetChanged leaves
        // the adapter with zero pages before the reference is dropped and the pager's adapter
        // removed.
        mTabs.clear();
        mTabs = null;
        myAdapter.notifyDataSetChanged();
        myAdapter = null;
        mPager.setAdapter(null);
        mPager = null;
        mIndicator = null;
        super.onDestroy();
    }

    public void navigate(int tab) {
        // Maps a tab id to its position. With CLIENT_STAGE 2, navigate(FRAGMENT_ZERO) finds no tab
        // and the page stays where it is.
        int tabSize = mTabs.size();
        for (int i = 0; i < tabSize; i++) {
            if (mTabs.get(i).getId() == tab) {
                mPager.setCurrentItem(i);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 0 is ViewPager's idle state, so mLastTab catches up only when the pager settles.
        if (state == 0) {
            mLastTab = mCurrentTab;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {
        // Converts to an absolute scroll offset across all pages. For example, width 1080, margin
        // 20, position 1 and 300 pixels into the swipe give 300 + 1 times 1100 = 1400.
        mIndicator.onScrolled(positionOffsetPixels
                + position
                * (mPager.getWidth() + mPager.getPageMargin()));
    }

    @Override
    public void onPageSelected(int position) {
        mIndicator.onSwitched(position);
        mCurrentTab = position;
        // The selected position, not the tab id, is persisted under the key mCurrentTab.
        YFConfig.instance().putInt("mCurrentTab", mCurrentTab);
    }
}
