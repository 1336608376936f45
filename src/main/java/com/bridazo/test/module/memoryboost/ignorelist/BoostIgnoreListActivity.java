/*
 * Shows the apps on the memory-boost ignore list, lets the user drop one by swiping its row, and
 * opens a second screen to add more. Each onResume reads the stored list from NormalBoostProvider,
 * removes entries whose package no longer resolves, and builds one swipeable IgnoreAppItem per
 * remaining package. When no items remain, the description text is shown in place of the list.
 * ignoredPackages and the adapter's items are built in the same order, so one swipe position
 * indexes both. onPause empties ignoredPackages, and the next onResume fills it again.
 */
package com.bridazo.test.module.memoryboost.ignorelist;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.AppInfoProvider3;
import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.BaseActivity2;
import com.priledor.style.picscollage.BaseItem;
import com.priledor.style.picscollage.BaseViewHolder;
import com.priledor.style.picscollage.CommonAdapter;
import com.priledor.style.picscollage.IconLoader;
import android.support.v7.widget.DefaultItemAnimator;
import com.bridazo.test.module.memoryboost.normalboost.NormalBoostProvider;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class BoostIgnoreListActivity extends BaseActivity2 implements CommonAdapter.ItemSwipeListener {
    private RecyclerView recyclerView;
    /**
     * The stored ignore list for the current resume cycle, minus uninstalled packages; entry k
     * names the package shown in adapter row k.
     */
    ArrayList<String> ignoredPackages;
    private TextView ignoreDescription;

    private CommonAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources3.LayoutRes.activity_memory_boost_ignore);
        Toolbar toolbar = (Toolbar) findViewById(AppResources3.ViewIds.toolbar);
        toolbar.setTitle(getResources().getString(AppResources3.StringRes.ignore_list));
        toolbar.setBackgroundColor(getResources().getColor(AppResources3.ColorRes.setting_primary));

        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = (RecyclerView) findViewById(AppResources3.ViewIds.ignore_list_recyclerview);
        ignoreDescription = (TextView) findViewById(AppResources3.ViewIds.ignore_app_decription);

        Button mAddBtn = (Button) findViewById(AppResources3.ViewIds.add_button);
        // Packages added on the next screen appear here on return, because onResume rebuilds the
        // list from storage.
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                startActivity(new Intent(BoostIgnoreListActivity.this, IgnoreListAddingActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        List<IgnoreAppItem> itemList = new ArrayList<>();
        ignoredPackages = NormalBoostProvider.getIgnoreList(this);

        // Created only when a package fails to resolve, so the common case allocates nothing.
        ArrayList<String> invalidPackage = null;
        for (String pkg : ignoredPackages) {
            ApplicationInfo appInfo = AppInfoProvider3.AppInfoProviderHolder.getInstance().getApplicationInfo(pkg);
            // A null ApplicationInfo means the provider cannot find the package. It is set aside
            // here because removing from ignoredPackages inside this for-each loop would throw
            // ConcurrentModificationException.
            if (appInfo == null) {
                if (invalidPackage == null) {
                    invalidPackage = new ArrayList<>();
                }
                invalidPackage.add(pkg);
                continue;
            }

            String name = AppInfoProvider3.AppInfoProviderHolder.getInstance().getAppLabel(appInfo);
            itemList.add(new IgnoreAppItem(name, pkg));
        }
        // Drop packages that are no longer installed
        if (invalidPackage != null) {
            for (String pkg : invalidPackage) {
                // Removing it from the in-memory copy as well keeps indices aligned with itemList.
                // For example, stored [a, b, c] with b uninstalled gives items [a, c] and
                // ignoredPackages [a, c], so swipe position 1 means c in both.
                ignoredPackages.remove(pkg);
                NormalBoostProvider.removeFromIgnoreList(this, pkg);
            }
        }

        if (itemList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            ignoreDescription.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            ignoreDescription.setVisibility(View.GONE);

            // A new adapter is built on every resume, with this activity as its swipe listener.
            adapter = new CommonAdapter(itemList, this);
            recyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Emptied so that the next onResume starts from a fresh read of storage.
        ignoredPackages.clear();
    }

    @Override
    public final void onItemSwiped(int i) {
        if (adapter != null) {
            adapter.removeItem(i);

            NormalBoostProvider.removeFromIgnoreList(this, ignoredPackages.get(i));
            ignoredPackages.remove(i);
            if (ignoredPackages.isEmpty()) {
                ignoreDescription.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final int getThemeResId() {
        return AppResources3.StyleRes.MemoryBoostIgnoreListStyle;
    }

    /**
     * One row per ignored package, flagged swipeable so a swipe can reach onItemSwiped.
     */
    final class IgnoreAppItem extends BaseItem {
        private String appName;
        private String packageName;

        public IgnoreAppItem(String name, String pkg) {
            appName = name;
            packageName = pkg;
            initFlags();
            setSwipeable(true);
        }

        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            return obj instanceof IgnoreAppItem && ((IgnoreAppItem) obj).packageName.equals(packageName);
        }

        @Override
        public final int getLayoutId() {
            return AppResources3.LayoutRes.memory_boost_ignore_list_item;
        }

        @Override
        public final RecyclerView.ViewHolder createViewHolder(CommonAdapter commonAdapter, LayoutInflater layoutInflater, ViewGroup viewGroup) {
            return new IgnoreAppViewHolder(layoutInflater.inflate(AppResources3.LayoutRes.memory_boost_ignore_list_item, viewGroup, false), commonAdapter);
        }

        @Override
        public final void bindViewHolder(CommonAdapter commonAdapter, RecyclerView.ViewHolder holder, int i) {
            IgnoreAppViewHolder ignoreAppViewHolder = (IgnoreAppViewHolder) holder;
            ignoreAppViewHolder.appNameView.setText(appName);
            // The icon is loaded by package name into the row's ImageView, using the application
            // context rather than this activity.
            IconLoader.getIconRequest(AppContext.getContext()).load(packageName).into(((IgnoreAppViewHolder) holder).appIcon);
        }
    }

    /**
     * Keeps the icon and name views found once per inflated row, so bindViewHolder only sets their
     * contents.
     */
    final class IgnoreAppViewHolder extends BaseViewHolder {
        private ImageView appIcon;
        private TextView appNameView;

        public IgnoreAppViewHolder(View view, CommonAdapter commonAdapter) {
            super(view, commonAdapter, true);
            appIcon = (ImageView) view.findViewById(AppResources3.ViewIds.ignore_app_icon);
            appNameView = (TextView) view.findViewById(AppResources3.ViewIds.ignore_app_name);
        }
    }
}
