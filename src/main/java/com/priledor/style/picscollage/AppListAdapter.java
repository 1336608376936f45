/*
 * Binds a list of AppItem records to RecyclerView rows. Each row inflated from battery_apps_item
 * shows the icon, the title, the battery percentage as text and as a progress bar, and one of two
 * labels chosen by the running flag. A click on the row or on the label passes the item's package
 * name to QuizLauncher.launch. Callers fill the public items list and attach the prepared
 * layoutManager to their RecyclerView.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public final class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Read directly by getItemCount and onBindViewHolder, so callers that change it must notify
     * the adapter.
     */
    public List<AppItem> items;
    public LinearLayoutManager layoutManager;
    public AppListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
        layoutManager = new LinearLayoutManager(context);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates without attaching to the parent, as RecyclerView adds the row itself.
        return new AppViewHolder(LayoutInflater.from(context).inflate(AppResources3.LayoutRes.battery_apps_item, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, final int i) {
        // Holders are recycled, so every field and both listeners are set again on each bind, to
        // stop a row showing an earlier item's data.
        final AppItem appItem = items.get(i);
        final AppViewHolder appViewHolder = (AppViewHolder) baseViewHolder;
        appViewHolder.iconView.setImageDrawable(appItem.icon);
        appViewHolder.nameView.setText(appItem.title);
        // The text comes from AppIconLoader.formatPercent, while the bar below truncates instead:
        // 42.7 gives a progress of 42.
        appViewHolder.percentView.setText(String.valueOf(AppIconLoader.formatPercent(appItem.batteryPercent) + "%"));
        // A running item shows the battery_view string and any other item shows battery_stop.
        appViewHolder.operationView.setText(appItem.running ? context.getString(AppResources3.StringRes.battery_view) : context.getString(AppResources3.StringRes.battery_stop));
        appViewHolder.progressBar.setProgress((int) appItem.batteryPercent);
        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (appItem == null) return;
                QuizLauncher.launch(context, appItem.packageName);
            }
        });
        appViewHolder.operationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (appItem == null) return;
                QuizLauncher.launch(context, appItem.packageName);
            }
        });

    }

    /**
     * Finds its five child views once per inflated row, so binding skips repeated lookups.
     */
    final class AppViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView operationView;
        TextView percentView;
        ImageView iconView;
        ProgressBar progressBar;

        AppViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(AppResources3.ViewIds.app_icon_iv);
            nameView = (TextView) view.findViewById(AppResources3.ViewIds.app_name_tv);
            percentView = (TextView) view.findViewById(AppResources3.ViewIds.battery_percent_tv);
            operationView = (TextView) view.findViewById(AppResources3.ViewIds.operation_tv);
            progressBar = (ProgressBar) view.findViewById(AppResources3.ViewIds.battery_progress_bar);
        }
    }
}
