/*
 * Shows the battery saver's ignore list as a swipeable list of app labels and icons, and lets the
 * user remove entries by swiping or add more through BatterySaverIgnoreListAddActivity. The list
 * is rebuilt from BatterySaverContentProvider on every onResume, so entries added on the add
 * screen appear when the user comes back. A swipe first removes the package from the provider's
 * store and then from the adapter. IgnoreItem holds one entry's label and package and binds them
 * into an IgnoreViewHolder; when there are no items, a description text takes the place of the
 * RecyclerView.
 */
package com.bridazo.test.module.batterysaver.ignorelist;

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
import com.bridazo.test.module.batterysaver.BatterySaverContentProvider;

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the adapter's swipe listener, so onItemSwiped receives the position of each
 * item the user swipes away.
 */
public class BatterySaverIgnoreListActivity extends BaseActivity2 implements CommonAdapter.ItemSwipeListener {
    private RecyclerView ignoreRecyclerView;
    private TextView ignoreAppDescription;
    /**
     * Created once in onCreate with no data; onResume fills it with updateDataSet and attaches it
     * to the RecyclerView only when there is at least one item.
     */
    private CommonAdapter<IgnoreItem> adapter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(AppResources3.LayoutRes.activity_battery_ignore);
        Toolbar toolbar = (Toolbar) this.findViewById(AppResources3.ViewIds.toolbar);
        toolbar.setTitle(this.getResources().getString(AppResources3.StringRes.ignore_list));
        toolbar.setBackgroundColor(this.getResources().getColor(AppResources3.ColorRes.setting_primary));
        this.setSupportActionBar(toolbar);
        // Shows the up arrow; its android.R.id.home click is handled in onOptionsItemSelected by
        // finishing.
        this.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.ignoreRecyclerView = (RecyclerView) this.findViewById(AppResources3.ViewIds.ignore_list_recyclerview);
        this.ignoreAppDescription = (TextView) this.findViewById(AppResources3.ViewIds.ignore_app_decription);
        Button addButton = (Button) this.findViewById(AppResources3.ViewIds.add_button);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                startActivity(new Intent(BatterySaverIgnoreListActivity.this, BatterySaverIgnoreListAddActivity.class));
            }
        });
        this.adapter = new CommonAdapter((List) null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt from scratch each time the screen resumes, so returning from the add screen
        // shows its new entries; no item list carries over from the previous pass.
        List<IgnoreItem> items = new ArrayList<>();
        ArrayList<String> ignoreList = BatterySaverContentProvider.getIgnoreList();
        // Collected lazily and removed only after the loop, because removing from ignoreList while
        // the for-each iterates over it would throw ConcurrentModificationException.
        ArrayList<String> apps = null;
        for (String packageName : ignoreList) {
            ApplicationInfo info = AppInfoProvider3.Holder.getInstance().getApplicationInfo(packageName);
            if (info == null) {
                // The app is no longer installed
                if (apps == null) {
                    apps = new ArrayList<>();
                }
                apps.add(packageName);
                continue;
            }
            String appName = AppInfoProvider3.Holder.getInstance().getAppLabel(info);
            items.add(new IgnoreItem(appName, packageName));
        }
        // Example: with ignore list [a, b, c] where b is not installed, items gets entries for a
        // and c, and b is then removed from the returned ignoreList.
        if (apps != null) {
            for (String packageName : apps) {
                ignoreList.remove(packageName);
            }
        }
        // Empty covers both an empty stored list and one whose packages are all uninstalled; in
        // that case updateDataSet is not called, so the adapter keeps its previous data.
        if (items.isEmpty()) {
            ignoreRecyclerView.setVisibility(View.GONE);
            ignoreAppDescription.setVisibility(View.VISIBLE);
        } else {
            adapter.updateDataSet(items);
            ignoreRecyclerView.setVisibility(View.VISIBLE);
            ignoreAppDescription.setVisibility(View.GONE);
            // Layout manager, adapter and animator are set on every non-empty resume, not just the
            // first.
            ignoreRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
            ignoreRecyclerView.setAdapter(adapter);
            ignoreRecyclerView.setItemAnimator(new DefaultItemAnimator());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public final void onItemSwiped(int position) {
        // The package is read from the adapter before removeItem, because after removal the same
        // position points at the next item or is out of range.
        BatterySaverContentProvider.removeAppFromIgnoreList(this.adapter.getItem(position).packageName);
        this.adapter.removeItem(position);
        // When the last item goes, the description text is shown again.
        if (this.adapter.isEmpty()) {
            this.ignoreAppDescription.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * One ignored app. Equality is by package name alone, so two items with the same package but
     * different labels compare equal; the constructor marks every item swipeable.
     */
    final class IgnoreItem extends BaseItem {
        String packageName;
        private String appName;

        @Override
        public final void bindViewHolder(CommonAdapter commonAdapter, RecyclerView.ViewHolder viewHolder, int position) {
            IgnoreViewHolder holder = (IgnoreViewHolder) viewHolder;
            holder.appNameView.setText(this.appName);
            // The icon is requested by package name through IconLoader using the application
            // context, not this activity.
            IconLoader.getIconRequest(AppContext.getContext()).load(this.packageName).into(holder.appIcon);
        }

        public IgnoreItem(String appname, String packageName) {
            this.appName = appname;
            this.packageName = packageName;
            this.initFlags();
            this.setSwipeable(true);
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else {
                return !(other instanceof IgnoreItem) ? false : ((IgnoreItem) other).packageName.equals(this.packageName);
            }
        }

        @Override
        public final int getLayoutId() {
            return AppResources3.LayoutRes.battery_ignore_list_item;
        }

        @Override
        public final RecyclerView.ViewHolder createViewHolder(CommonAdapter commonAdapter, LayoutInflater inflater, ViewGroup parent) {
            // attachToRoot is false because the RecyclerView adds the item view to parent itself.
            View itemView = inflater.inflate(AppResources3.LayoutRes.battery_ignore_list_item, parent, false);
            return new IgnoreViewHolder(itemView, commonAdapter);
        }
    }

    final class IgnoreViewHolder extends BaseViewHolder {
        private ImageView appIcon;
        private TextView appNameView;

        IgnoreViewHolder(View view, CommonAdapter commonAdapter) {
            super(view, commonAdapter, true);
            this.appIcon = (ImageView) view.findViewById(AppResources3.ViewIds.ignore_app_icon);
            this.appNameView = (TextView) view.findViewById(AppResources3.ViewIds.ignore_app_name);
        }
    }
}
