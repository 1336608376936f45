/*
 * Lists installed apps that can still be added to the memory-boost ignore list and saves the ones
 * the user picks. onCreate reads the current ignore list and filters the installed apps against it
 * and the allowed-package rule. It then hands the remaining label/package pairs to
 * SafeListAdapter2. The confirm button passes the adapter's selectedPackages to
 * NormalBoostProvider.addToIgnoreList and closes the screen.
 */
package com.bridazo.test.module.memoryboost.ignorelist;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.priledor.style.picscollage.AppFilters;
import com.priledor.style.picscollage.AppInfoProvider3;
import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.BaseActivity2;
import com.priledor.style.picscollage.SafeListAdapter2;
import com.bridazo.test.module.memoryboost.normalboost.NormalBoostProvider;

import java.util.ArrayList;
import java.util.List;

public class IgnoreListAddingActivity extends BaseActivity2 {
    private SafeListAdapter2 appAdapter;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources3.LayoutRes.activity_add_to_safe_list);
        Toolbar toolbar = (Toolbar) findViewById(AppResources3.ViewIds.toolbar);
        toolbar.setTitle(getResources().getString(AppResources3.StringRes.setting_memory_boost_add_to_safe_list_title));
        toolbar.setBackgroundColor(getResources().getColor(AppResources3.ColorRes.setting_primary));

        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        listView = (ListView) findViewById(AppResources3.ViewIds.all_app_listview);

        // Read once here, so the offered apps reflect the ignore list as it stood when the screen
        // opened.
        ArrayList<String> ignoredPackages = NormalBoostProvider.getIgnoreList(this);

        List<SafeListAdapter2.AppItem> itemList = new ArrayList<>();
        final List<ApplicationInfo> installedAppList = AppInfoProvider3.AppInfoProviderHolder.getInstance().getInstalledApps();
        // Runs before the loop checks the allowed-package rule, so keep this call ahead of it.
        AppFilters.newRule();
        for (ApplicationInfo applicationInfo : installedAppList) {
            // Only apps that are neither already ignored nor allowed by the rule are offered, so
            // the same package can't be added twice from this screen.
            if (!ignoredPackages.contains(applicationInfo.packageName) && !AppFilters.AllowedPackageRule.isAllowedPackage(applicationInfo.packageName)) {
                // Labels are looked up only for apps that pass the filter.
                String name = AppInfoProvider3.AppInfoProviderHolder.getInstance().getAppLabel(applicationInfo);
                itemList.add(new SafeListAdapter2.AppItem(name, applicationInfo.packageName));
            }
        }
        appAdapter = new SafeListAdapter2(this, itemList);
        listView.setAdapter(appAdapter);

        Button addBtn = (Button) findViewById(AppResources3.ViewIds.confirm_button);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // selectedPackages is read at click time, so every row marked up to that moment is
                // written in a single call before the screen closes.
                NormalBoostProvider.addToIgnoreList(IgnoreListAddingActivity.this, appAdapter.selectedPackages);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Leaving with the up arrow finishes without calling addToIgnoreList, so nothing selected
        // is saved.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public final int getThemeResId() {
        // Uses the same theme as the ignore list screen.
        return AppResources3.StyleRes.MemoryBoostIgnoreListStyle;
    }
}
