/*
 * Lists every locked app so the user can choose which of them get a disguise, with an info header
 * on top. On create it loads the disguised set into selectedPackages. On each start it reloads the
 * locked packages into the adapter and sorts them so disguised ones come first, then by app name.
 * Tapping a row flips its checkbox and description and writes the change both to AppLockProvider
 * and to selectedPackages, which the comparator also reads. The toolbar's help item opens the
 * disguise guide, and page views and help clicks are logged.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.ActionBar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Disguise manager Activity
 */
public class DisguiseHomeActivity extends LockCheckActivity {

    /**
     * Shared by the comparator and by the adapter's bind and click code; it holds the packages
     * that currently have a disguise.
     */
    private List<String> selectedPackages = new ArrayList<>();
    private DisguiseAdapter disguiseAdapter;
    // Selected apps first, then by app name
    private Comparator<String> sortComparator = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            // An empty package name compares as equal to anything, so such entries get no defined
            // place in the order.
            if (TextUtils.isEmpty(o1) || TextUtils.isEmpty(o2)) {
                return 0;
            }

            int isSelectedO1 = selectedPackages.contains(o1) ? 1 : 0;
            int isSelectedO2 = selectedPackages.contains(o2) ? 1 : 0;

            // Selection gives -1, 0 or 1 here. Doubling it below makes the sign depend on
            // selection first, and the name order only adds or takes away 1. For example, if o1 is
            // selected and o2 is not, result is -1, so the return is -3, -2 or -1 and o1 sorts
            // first. With equal selection, result is 0 and the name alone gives -1, 0 or 1.
            int result = isSelectedO2 - isSelectedO1;

            String name1 = AppInfoManager.AppInfoProvider.getInstance().getAppName(o1);
            String name2 = AppInfoManager.AppInfoProvider.getInstance().getAppName(o2);

            if (TextUtils.isEmpty(name1) || TextUtils.isEmpty(name2)) {
                // When either package has no name, only selection decides the order.
                return result * 2;
            }

            if (name1.compareToIgnoreCase(name2) > 0) {
                return result * 2 + 1;
            } else if (name1.compareToIgnoreCase(name2) < 0) {
                return result * 2 - 1;
            } else {
                return result * 2;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disguise_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.disguise_home_toolbar_title));

        toolbar.setNavigationIcon(R.drawable.svg_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.disguise_home_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        // Replaces the empty initial list. The comparator reads the field on each call, so it sees
        // this list too.
        selectedPackages = AppLockProvider.getAllDisguisedApps();

        disguiseAdapter = new DisguiseAdapter();
        // Setting a header makes the adapter show one extra row of view type 0 at position 0.
        disguiseAdapter.headerView = LayoutInflater.from(this).inflate(R.layout.item_disguise_home_info_header, recyclerView, false);
        disguiseAdapter.notifyItemInserted(0);
        recyclerView.setAdapter(disguiseAdapter);

        SettingsStore preferences = SettingsStore.createWithName(this, "optimizer_app_lock_ui");
        // Clears the first-entry flag on the first visit; later visits find it already false and
        // leave it unchanged.
        if (preferences.getBoolean("PREF_KEY_IS_FIRST_ENTER_DISGUISE_HOME_PAGE", true)) {
            preferences.putBoolean("PREF_KEY_IS_FIRST_ENTER_DISGUISE_HOME_PAGE", false);
        }
        EventTracker.logEvent("DisguiseLock_DisguiseHomePage_Viewed");
    }


    @Override
    public void onStart() {
        super.onStart();
        // Rebuilt on every start and re-sorted with the current selection, so the list matches the
        // locked apps whenever the page becomes visible. Apps disguised on the previous visit move
        // to the top.
        List<String> lockedPackages = AppLockProvider.getAllLockedApps();
        disguiseAdapter.items.clear();
        disguiseAdapter.items.addAll(lockedPackages);

        Collections.sort(disguiseAdapter.items, sortComparator);
        disguiseAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_disguise_home, menu);
        menu.findItem(R.id.app_disguise_home_help).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The extra records that the guide was opened from the question-mark item.
                startActivity(new Intent(DisguiseHomeActivity.this, DisguiseGuideOneActivity.class)
                        .putExtra("INTENT_EXTRA_DISGUISE_ENTRANCE_TYPE", "QuestionMark"));
                EventTracker.logEvent("DisguiseLock_DisguiseHomePage_QuestionMark_Clicked");
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    final class DisguiseAdapter extends RecyclerView.Adapter {

        View headerView;
        List<String> items = new ArrayList<>();


        @Override
        public int getItemViewType(int position) {
            // Without a header every row is an app row (type 1); with a header, only position 0 is
            // the header (type 0).
            if (headerView == null) {
                return 1;
            }

            if (position == 0) {
                return 0;
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The header view needs no binding, and its holder has no child views set.
            if (getItemViewType(position) == 0) {
                return;
            }

            int dataIndex;

            if (headerView == null) {
                // Data rows are offset by one when the header occupies position 0; for example,
                // layout position 3 maps to items index 2.
                dataIndex = holder.getLayoutPosition();
            } else {
                dataIndex = holder.getLayoutPosition() - 1;
            }

            if (holder instanceof DisguiseItemHolder) {

                DisguiseItemHolder disguiseItemHolder = (DisguiseItemHolder) holder;
                IconLoader.getIconRequest(DisguiseHomeActivity.this).load(items.get(dataIndex)).into(disguiseItemHolder.icon);

                String appName = AppInfoManager.AppInfoProvider.getInstance().getAppName(items.get(dataIndex));
                disguiseItemHolder.nameText.setText(appName);

                final String pkg = items.get(dataIndex);

                // The checkbox and description are set on every bind because holders are recycled
                // between packages.
                if (selectedPackages.contains(pkg)) {
                    disguiseItemHolder.checkBox.setChecked(true);
                    disguiseItemHolder.descText.setVisibility(View.VISIBLE);
                } else {
                    disguiseItemHolder.checkBox.setChecked(false);
                    disguiseItemHolder.descText.setVisibility(View.INVISIBLE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click reads the state from selectedPackages at click time, not from
                        // the checkbox. The change is saved to AppLockProvider and to the
                        // in-memory list, but rows do not move until the next onStart sorts again.
                        if (selectedPackages.contains(pkg)) {
                            disguiseItemHolder.checkBox.setChecked(false);
                            disguiseItemHolder.descText.setVisibility(View.INVISIBLE);
                            AppLockProvider.removeDisguisedApp(pkg);
                            selectedPackages.remove(pkg);
                        } else {
                            disguiseItemHolder.checkBox.setChecked(true);
                            disguiseItemHolder.descText.setVisibility(View.VISIBLE);
                            AppLockProvider.addDisguisedApp(pkg);
                            selectedPackages.add(pkg);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {

            // The extra row counts only when a header is set.
            if (headerView == null) {
                return items.size();
            }

            return items.size() + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The header view is reused as it is rather than inflated, so it is wrapped in a
            // holder only for view type 0.
            if (headerView != null && viewType == 0) {
                return new DisguiseItemHolder(headerView);
            }

            return new DisguiseItemHolder(LayoutInflater.from(DisguiseHomeActivity.this).inflate(R.layout.item_disguise_home_info, parent, false));
        }

        final class DisguiseItemHolder extends RecyclerView.ViewHolder {

            AppCompatImageView icon;
            TextView nameText, descText;
            AppCompatCheckBox checkBox;

            DisguiseItemHolder(View itemView) {
                super(itemView);
                // For the header, the child lookups are skipped and the icon, text and checkbox
                // fields stay null. Binding returns early for the header row, so these fields are
                // never used.
                if (itemView == headerView) {
                    return;
                }

                icon = (AppCompatImageView) itemView.findViewById(R.id.disguise_home_item_app_icon);
                nameText = (TextView) itemView.findViewById(R.id.disguise_home_item_app_name);
                checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.disguise_home_item_check_box);
                descText = (TextView) itemView.findViewById(R.id.disguise_home_item_des_text);
            }
        }
    }
}
