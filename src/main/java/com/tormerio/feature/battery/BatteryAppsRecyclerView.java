/*
 * A RecyclerView that builds its own AppListAdapter, and uses that adapter's layout manager, once
 * inflation finishes. Callers then replace the whole app list with one call.
 */
package com.tormerio.feature.battery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.priledor.style.picscollage.AppItem;
import com.priledor.style.picscollage.AppListAdapter;

import java.util.List;

public class BatteryAppsRecyclerView extends RecyclerView {
    public AppListAdapter adapter;

    public BatteryAppsRecyclerView(Context context) {
        this(context, null);
    }

    public BatteryAppsRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BatteryAppsRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        adapter = new AppListAdapter(getContext());
        setAdapter(adapter);
        setLayoutManager(adapter.layoutManager);
    }

    public final void setApps(List<AppItem> apps) {
        if (adapter != null) {
            // Clears and refills the adapter's own list, so the adapter copies the caller's items
            // rather than holding the caller's list. notifyDataSetChanged then rebinds every row.
            adapter.items.clear();
            adapter.items.addAll(apps);
            adapter.notifyDataSetChanged();
        }
    }
}
