/*
 * Lists the installed apps that can be added to the battery saver ignore list and saves the user's
 * picks. onCreate reads the current ignore list and walks AppInfoProvider3's installed
 * applications. It skips every package that is already ignored or for which
 * AppFilters.AllowedPackageRule.isAllowedPackage returns true, and builds a SafeListAdapter from
 * the rest in installed-list order. The confirm button passes the adapter's selectedPackages to
 * BatterySaverContentProvider.addIgnoreList and closes the screen, so
 * BatterySaverIgnoreListActivity reloads them on resume.
 */
package com.bridazo.test.module.batterysaver.ignorelist;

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
import com.priledor.style.picscollage.SafeListAdapter;
import com.bridazo.test.module.batterysaver.BatterySaverContentProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BatterySaverIgnoreListAddActivity extends BaseActivity2 {
    private ListView listView;
    private SafeListAdapter adapter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(AppResources3.LayoutRes.activity_battery_add_to_safe_list);
        Toolbar toolbar = (Toolbar)this.findViewById(AppResources3.ViewIds.toolbar);
        toolbar.setTitle(this.getResources().getString(AppResources3.StringRes.setting_memory_boost_add_to_safe_list_title));
        toolbar.setBackgroundColor(this.getResources().getColor(AppResources3.ColorRes.setting_primary));
        this.setSupportActionBar(toolbar);
        this.getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.listView = (ListView)this.findViewById(AppResources3.ViewIds.all_app_listview);
        // Read once when the screen is created; packages ignored afterwards are not excluded until
        // the activity is created again.
        ArrayList<String> ignoreList = BatterySaverContentProvider.getIgnoreList();
        List<SafeListAdapter.AppItem> items = new ArrayList<>();
        List<ApplicationInfo> installedApps
                = AppInfoProvider3.Holder.getInstance().getInstalledApplications();
        // Called before the loop below checks the allowed-package rule.
        AppFilters.newRule();
        Iterator<ApplicationInfo> iterator = installedApps.iterator();

        // Lists every installed app that is neither ignored already nor filtered out
        while(true) {
            ApplicationInfo info;
            String packageName;
            // The inner do-while skips already ignored packages and the outer one skips allowed
            // packages; only an app passing both falls through to be added, and an exhausted
            // iterator ends the whole method through the return below.
            do {
                do {
                    if(!iterator.hasNext()) {
                        // Reached once, after the last installed app; if every app was skipped,
                        // the adapter is built on an empty list.
                        this.adapter
                = new SafeListAdapter(this, items);
                        this.listView.setAdapter(this.adapter
                        );
                        Button confirmButton = (Button)this.findViewById(AppResources3.ViewIds.confirm_button);
                        confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View view) {
                                // An empty selection writes nothing, but the screen closes either
                                // way.
                                if(!BatterySaverIgnoreListAddActivity.this.adapter.selectedPackages.isEmpty()) {
                                    BatterySaverContentProvider.addIgnoreList(BatterySaverIgnoreListAddActivity.this.adapter.selectedPackages);
                                }

                                BatterySaverIgnoreListAddActivity.this.finish();
                            }
                        });
                        return;
                    }

                    info = iterator.next();
                    packageName = info.packageName;
                } while(ignoreList.contains(packageName));
            } while(AppFilters.AllowedPackageRule.isAllowedPackage(packageName));

            // Example: installed [a, b, c] with a already ignored and b allowed yields a list
            // holding only c, labelled through getAppLabel.
            String appName = AppInfoProvider3.Holder.getInstance().getAppLabel(info);
            items.add(new SafeListAdapter.AppItem(appName, packageName));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
