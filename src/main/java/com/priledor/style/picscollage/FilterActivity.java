/*
 * Hosts the store screen: a ViewPager of StoreFragment pages driven by tabIds, with a TabLayout
 * whose custom tab views carry a new-mark badge. onCreate reads the intent to build either one tab
 * (show_default_tab_only) or the three ids live sticker, sticker and filter, and the inner
 * TabPagerAdapter turns each id into a fragment and records it in tabFragments. tabIds is the
 * shared index map: pager positions, tab positions, new-mark keys and the default-tab lookup all
 * go through it, so it must be filled before the adapter is set. Selecting a tab clears its badge,
 * onResume posts a reflective padding pass over the tab strip, and a StoreFragment's onAction
 * callback sets a flag that is logged when the activity is destroyed.
 */
package com.priledor.style.picscollage;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantavel.colorcam.widget.NewMarkTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FilterActivity extends SessionTrackingActivity implements StoreFragment.StoreFragmentListener {

    /**
     * Kept in a field so the same instance subscribed in onCreate can be unsubscribed in
     * onDestroy.
     */
    private Receiver configListener = (action, broadcast) -> onConfigChanged(action, broadcast);
    /**
     * Filled by TabPagerAdapter.instantiateItem, one slot per tabIds entry, indexed by pager
     * position.
     */
    private StoreFragment[] tabFragments;
    private int currentTabIndex = 0;
    /**
     * Tab ids in pager order; tabTypeAt, getItem and getCount all index into it.
     */
    private List<String> tabIds = new ArrayList<>();

    private void onConfigChanged(String action, Broadcast broadcast) {
        if ("hs.commons.config.CONFIG_CHANGED".equals(action)) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dq);
        tabIds = new ArrayList<>();

        String defaultTabId = getIntent().getStringExtra("intent_key_default_tab");
        if (getIntent().getBooleanExtra("show_default_tab_only", false)) {
            // In single-tab mode this id is the only entry, so it alone decides the page's
            // fragment and new-mark key.
            tabIds.add(defaultTabId);
            tabFragments = new StoreFragment[1];
        } else {
            tabIds.add("tab_live_sticker");
            // The length must equal tabIds.size(), since instantiateItem writes by position.
            tabFragments = new StoreFragment[3];

            tabIds.add("tab_sticker");
            tabIds.add("tab_filter");
        }

        // The interstitial is loaded only when the intent asks for it and SessionFlags' shouldShow()
        // is false. A pending load is cancelled in onPause.
        if (getIntent().getBooleanExtra("extra_show_interstitial_entry_ad", false) && !SessionFlags.getInstance().shouldShow()) {
            AdEventLogger.logChance("interstitial_home_icon_entry");
            // The callback is a static method reference, so it holds no reference to this
            // activity.
            interstitialAd = AdAlertManager.showInterstitial("interstitial_home_icon_entry",
                    getString(R.string.w_),
                    getString(R.string.xq),
                    (AdAlertManager.AdShowListener) FilterActivity::showInterstitialAd);
        }

        toolbar = findViewById(R.id.b9n);
        ConfigManager2.getInstance().preload("FilterDownloadExpress", 1);
        ConfigManager2.getInstance().preload("Defuse", 2);

        setSupportActionBar(toolbar);

        ViewPager viewPager = findViewById(R.id.su);
        // Created after tabIds is filled, because getCount reads its size when the pager attaches.
        TabPagerAdapter tabPagerAdapter =  new TabPagerAdapter(getSupportFragmentManager(), FilterActivity.this);
        viewPager.setAdapter(tabPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.b6p);
        // setupWithViewPager makes one tab per adapter page; the loop below gives each tab its own
        // inflated title view.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);

            if (tab != null) {
                NewMarkManager.Key key = tabTypeAt(i);
                boolean isNew = NewMarkManager.getInstance().hasNewMarkFor(key);
                View customTabView = LayoutInflater.from(tabPagerAdapter.context).inflate(R.layout.h1, null);
                NewMarkTextView tabTitle = customTabView.findViewById(R.id.b7_);
                // The title comes from the adapter's fixed title list at the same index i.
                tabTitle.setText(tabPagerAdapter.tabTitles.get(i));
                if (isNew) {
                    tabTitle.setShowNewMark(true);
                }
                tab.setCustomView(customTabView);
            }
        }

        if (getIntent().getBooleanExtra("show_default_tab_only", false)) {
            // With one page the tab row is hidden, and the title set below names the screen
            // instead.
            tabLayout.setVisibility(View.GONE);
        }
        // Keeps two pages on either side of the current one, so with three tabs every fragment
        // stays created while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pageIndex) {
                FilterActivity.this.invalidateOptionsMenu();
                currentTabIndex = pageIndex;
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                clearTabNewMark(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                clearTabNewMark(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        TextView tvTitle = findViewById(R.id.aq);
        String defaultTab = getIntent().getStringExtra("intent_key_default_tab");
        if (getIntent().getBooleanExtra("show_default_tab_only", false)) {
            // Only the filter and sticker ids set a title; any other id leaves the layout's own
            // text.
            if (defaultTab.equals("tab_filter")) {
                tvTitle.setText(R.string.azf);
            } else if (defaultTab.equals("tab_sticker")) {
                tvTitle.setText(R.string.azh);
            }
        }

        // The default index is the position of the intent's tab id in tabIds, or 0 when the id is
        // absent or not found; e.g. tab_filter in three-tab mode gives 2.
        int defaultTabIndex = 0;
        if (defaultTab != null) {
            int index = tabIds.indexOf(defaultTab);
            if (index >= 0) {
                defaultTabIndex = index;
            }
        }
        viewPager.setCurrentItem(defaultTabIndex);
        TabLayout.Tab defaultTabAtIndex = tabLayout.getTabAt(defaultTabIndex);
        // Called directly because when the pager stays at index 0 no selection change happens, so
        // the tab listener would not clear that badge.
        clearTabNewMark(defaultTabAtIndex);

        EventBus.subscribe("hs.commons.config.CONFIG_CHANGED", configListener);

        EventTracker.logAppEvent("camera_app_open");

        //Analytics
        Analytics.logEvent("store_page_activity_show");
    }

    /**
     * Only a shown ad sets SessionFlags.active and logs the topic event.
     */
    private static void showInterstitialAd(boolean show) {
        if (show) {
            SessionFlags.getInstance().active = true;
            EventTracker.logTopicEvent("topic-6xxumr4me", "home_entry_interstitial_ad_show");
        }
    }

    /**
     * Null unless the interstitial was requested in onCreate.
     */
    private AdHandle interstitialAd;

    /**
     * Hides the badge and marks the key visited only while a mark is pending; a tab without a
     * custom view returns early and keeps its mark recorded.
     */
    private void clearTabNewMark(TabLayout.Tab tab) {
        NewMarkManager.Key currentKey = tabTypeAt(tab.getPosition());
        if (NewMarkManager.getInstance().hasNewMarkFor(currentKey)) {
            View customTab = tab.getCustomView();
            if (customTab == null) {
                return;
            }

            NewMarkTextView tabTitle = customTab.findViewById(R.id.b7_);
            tabTitle.setShowNewMark(false);
            NewMarkManager.getInstance().markVisited(currentKey);
        }
    }

    /**
     * Maps a tab position to its new-mark key through tabIds; an id outside the three cases yields
     * null.
     */
    private NewMarkManager.Key tabTypeAt(int tabIndex) {
        switch (tabIds.get(tabIndex)) {
            case "tab_live_sticker":
                return NewMarkManager.storeLiveSticker;
            case "tab_sticker":
                return NewMarkManager.storeStickers;
            case "tab_filter":
                return NewMarkManager.storeFilter;
        }

        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.logEvent("primary_activities_open", "activityName", getClass().getSimpleName());
    }

    private Toolbar toolbar;

    @Override
    public void onResume() {
        super.onResume();

        // Posted to the toolbar's queue so adjustTabPadding runs after the pending layout pass,
        // when tab text widths are more likely to be set.
        toolbar.post(this::adjustTabPadding);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, and the item still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Set by onAction and logged once as YES or NO in onDestroy.
     */
    private boolean downloadedFlag;

    @Override
    public final void onAction() {
        downloadedFlag = true;
    }

    @Override
    public void onPause() {
        if (interstitialAd != null) {
            interstitialAd.cancel();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        EventBus.unsubscribe(configListener);

        Analytics.logEvent("temp_enter_store_download_effects", "Is_Download", downloadedFlag ? "YES" : "NO");

        super.onDestroy();
    }


    /**
     * Reads the TabLayout field mTabStrip and each tab view's mTextView by reflection to set a
     * font and to space the tabs evenly; any exception, such as a missing field, is caught and
     * printed, which ends the pass at that tab.
     */
    public void adjustTabPadding() {
        TabLayout tabLayout = findViewById(R.id.b6p);

        final Class<?> tabLayoutClass = tabLayout.getClass();
        final Field tabStripField;
        try {
            tabStripField = tabLayoutClass.getDeclaredField("mTabStrip");
            tabStripField.setAccessible(true);
            final LinearLayout mTabStrip = (LinearLayout) tabStripField.get(tabLayout);
            int dp10 = 0;
            int dp16 = 0;
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                final View tabView = mTabStrip.getChildAt(i);
                Field textViewField = tabView.getClass().getDeclaredField("mTextView");
                textViewField.setAccessible(true);
                TextView mTextView = (TextView) textViewField.get(tabView);
                // Looked up once per tab; a null typeface keeps the text's current one.
                final Typeface semiboldTypeface = FontManager.getTypeface(new FontManager.FontSource(getString(R.string.ny)), Typeface.NORMAL);
                if (semiboldTypeface != null) {
                    mTextView.setTypeface(semiboldTypeface);
                }
                // Margins are computed from the first tab only and reused for the rest.
                if (i == 0) {
                    int width = mTextView.getWidth();
                    if (width == 0) {
                        // measure(0, 0) passes an UNSPECIFIED spec of size 0, which yields the
                        // text's natural width before it has been laid out.
                        mTextView.measure(0, 0);
                        width = mTextView.getMeasuredWidth();
                    }
                    // The margin is 80% of half the free space in one equal share; e.g. a
                    // 1080-pixel screen, three tabs and a 200-pixel title give (360 - 200) / 2 *
                    // 0.8 = 64 pixels per side.
                    dp16 = (int) ((DisplayUtils2.screenWidth / mTabStrip.getChildCount() - width) / 2 * 0.8f);
                    dp10 = dp16;
                }
                tabView.setPadding(0, 0, 0, 0);
                // Width 0 with weight 1 and a MATCH_PARENT (-1) height, so each tab takes an equal
                // share of the strip, minus its margins.
                LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, -1, 1.0f);
                llp.leftMargin = dp16;
                llp.rightMargin = dp10;
                tabView.setLayoutParams(llp);
                tabView.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Pager adapter indexed by tabIds; its titles are a fixed list of three strings in three-tab
     * order.
     */
    final class TabPagerAdapter extends FragmentPagerAdapter {

        final List<String> tabTitles;

        Context context;

        TabPagerAdapter(FragmentManager ft, Context context) {
            super(ft);
            tabTitles = new ArrayList<>();
            tabTitles.add(getResources().getString(R.string.azg));
            tabTitles.add(getResources().getString(R.string.azh));
            tabTitles.add(getResources().getString(R.string.azf));
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return tabFragments[position] = (StoreFragment) super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int i) {
            final int entryFrom = getIntent().getIntExtra("entry_from", 0);

            Bundle arguments = new Bundle();
            arguments.putInt("entry_from", entryFrom);

            StoreFragment storeFragment = null;

            final String tabId = tabIds.get(i);
            if (tabId.equals("tab_live_sticker")) {
                storeFragment = new LiveStickerStoreFragment();
            } else if (tabId.equals("tab_sticker")){
                storeFragment = new StickerStoreFragment();
            } else if (tabId.equals("tab_filter")){
                storeFragment = new FilterStoreFragment();
            }

            if (storeFragment != null) {
                storeFragment.setArguments(arguments);
            }

            return storeFragment;
        }

        @Override
        public int getCount() {
            return tabIds.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position indexes the fixed three titles, not tabIds.
            return tabTitles.get(position);
        }
    }
}
