/*
 * Shows every installed app from QuickAppManager in a four-column grid, sorted and split by letter
 * headers, and lets the user mark up to three of them as quick apps. A tap checks whether the
 * row's selection mark is visible. If not, it adds the package to the manager's list and posts
 * EVENT_QUICK_APP_SELECT. If so, it posts EVENT_QUICK_APP_DESELECT and removes the package from
 * the manager. Each mark is tagged with its package name. When the selected-apps view reports a
 * deselection, the matching mark can then be found with findViewWithTag and hidden.
 */
package com.tormerio.feature.quickapp;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priledor.style.picscollage.AppInfo;
import com.priledor.style.picscollage.AppInfoComparator;
import com.priledor.style.picscollage.AppInfoItem;
import com.priledor.style.picscollage.Broadcast;
import com.priledor.style.picscollage.CharacterItem;
import com.priledor.style.picscollage.DisplayUtils;
import com.priledor.style.picscollage.EventBus;
import com.priledor.style.picscollage.ItemTyped;
import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.QuickAppManager;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.Receiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuickAppSelectView extends RecyclerView implements Receiver {


    /**
     * Points at the manager's quickAppPackages list, not a copy of it. Binding checks membership
     * here to decide whether an app row shows its selection mark.
     */
    private List<String> selectedPackages;
    private QuickAppSelectView.AppListAdapter adapter;


    public QuickAppSelectView(Context context) {
        this(context, null);
    }

    public QuickAppSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickAppSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        List<AppInfo> appInfos = QuickAppManager.getInstance().allApps;
        List<ItemTyped> items = new ArrayList<>();
        List<AppInfoItem> appItems = new ArrayList<>();
        for (AppInfo appInfo: appInfos){
            appItems.add(new AppInfoItem(appInfo));
        }
        Collections.sort(appItems, new AppInfoComparator());
        // Insert a letter header before the first app of each new initial
        char lastLetter = '/';
        // The list must already be sorted so that apps sharing an initial sit next to each other.
        // For example, sorted apps with initials A, A, B become [A header, app, app, B header,
        // app]. The '/' start value makes the first app always open a header unless its initial is
        // '/' itself.
        int i = 0;
        for (i = 0; i < appItems.size(); i++) {
            AppInfoItem item = appItems.get(i);
            if (item.firstLetter != lastLetter) {
                CharacterItem label = new CharacterItem();
                label.value = item.firstLetter;
                items.add(label);
                items.add(item);
            } else {
                items.add(item);
            }
            lastLetter = item.firstLetter;
        }
        // Re-read in onReceive, so rows bound after a deselection reflect the manager's current
        // list.
        selectedPackages = QuickAppManager.getInstance().quickAppPackages;

        adapter = new AppListAdapter(getContext(), items);
        setAdapter(adapter);
        // The column count of 4 must match the span of 4 that headers return below, so a header
        // fills exactly one row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);

        // Letter headers span the whole row, apps take one cell
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public final int getSpanSize(int position) {
                // Type 0 is the letter header, as in onCreateViewHolder. Any other type takes a
                // single cell.
                switch (adapter.getItemViewType(position)) {
                    case 0:
                        return 4;
                    case 1:
                        return 1;
                    default:
                        return 1;
                }
            }
        });
        setLayoutManager(layoutManager);
        setVerticalFadingEdgeEnabled(true);
        // Fades 25dp at the top and bottom edges while the list scrolls.
        setFadingEdgeLength(DisplayUtils.dpToPx(25));
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached and removed in onDetachedFromWindow, so a detached view
        // gets no events.
        EventBus.register("EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW", this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.unregister(this);
    }

    @Override
    public void onReceive(String s, Broadcast broadcast) {
        switch (s) {
            case "EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW":
                String pkg = broadcast.getString("EVENT_QUICK_APP_DESELECTED_IN_SELECTED_VIEW");
                selectedPackages = QuickAppManager.getInstance().quickAppPackages;
                // Only finds a mark whose row is currently bound. A row scrolled off screen is
                // fixed instead when it is next bound, through the selectedPackages check.
                if (findViewWithTag(pkg) != null) {
                    findViewWithTag(pkg).setVisibility(INVISIBLE);
                }
                break;
        }
    }

    final class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        private List<ItemTyped> items;

        AppListAdapter(Context context, List<ItemTyped> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public final int getItemCount() {
            return this.items.size();
        }

        @Override
        public final int getItemViewType(int position) {
            return this.items.get(position).getType();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new DividerViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_quick_app_select_divider, parent, false));
            }
            return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_apps_item_view, parent, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                final DividerViewHolder divider = (DividerViewHolder) holder;
                CharacterItem indexer = (CharacterItem) this.items.get(position);
                divider.title.setText(indexer.value.toString());
                return;
            }
            final AppInfoItem appInfoItem = (AppInfoItem) this.items.get(position);
            AppViewHolder app = (AppViewHolder) holder;
            app.icon.setImageDrawable(appInfoItem.getIcon());
            app.name.setText(appInfoItem.name);
            // The package-name tag is what onReceive searches for to hide this mark after a
            // deselection elsewhere.
            app.selectedMark.setTag(appInfoItem.packageName);
            if (!selectedPackages.contains(appInfoItem.packageName)) {
                app.selectedMark.setVisibility(INVISIBLE);
            } else {
                app.selectedMark.setVisibility(VISIBLE);
            }
            // The lambda captures this holder and item. Rebinding the holder to another position
            // replaces the listener, so a click always acts on the current app.
            holder.itemView.setOnClickListener((view) -> handleSelectionClick(holder, appInfoItem, view));
        }

        private void handleSelectionClick(RecyclerView.ViewHolder holder, AppInfoItem appInfoItem, View view) {
            AppViewHolder app = (AppViewHolder) holder;
            // The mark's visibility, not the manager's list, decides whether this click selects or
            // deselects.
            if (app.selectedMark.getVisibility() == INVISIBLE) {
                // At most three quick apps can be selected
                if (QuickAppManager.getInstance().quickAppPackages.size() < 3) {
                    QuickAppManager manager = QuickAppManager.getInstance();
                    String packageName = appInfoItem.packageName;
                    // Guards against a duplicate package. In that case nothing is saved and the
                    // list is logged, but the select event is still posted and the mark still
                    // shown.
                    if (!manager.quickAppPackages.contains(packageName) && manager.quickAppPackages.size() < 3) {
                        manager.quickAppPackages.add(packageName);
                        manager.saveQuickApps();
                    } else {
                        Logger.error("QLAFC", "pkgNames == " + manager.quickAppPackages);
                    }
                    EventBus.post("EVENT_QUICK_APP_SELECT");
                    app.selectedMark.setVisibility(VISIBLE);
                }
            } else {
                Broadcast broadcast = new Broadcast();
                // The package travels under the event name as its key. QuickAppSelectedView reads
                // it with that same key to drop the slot.
                broadcast.putString("EVENT_QUICK_APP_DESELECT", appInfoItem.packageName);
                EventBus.post("EVENT_QUICK_APP_DESELECT", broadcast);
                QuickAppManager.getInstance().removeQuickApp(appInfoItem.packageName);
                app.selectedMark.setVisibility(INVISIBLE);
            }
        }

        /**
         * Holds the icon, name and selection mark of one app row. selectedMark is the view that
         * gets tagged and toggled.
         */
        final class AppViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            ImageView selectedMark;
            TextView name;

            AppViewHolder(View view) {
                super(view);
                this.icon = (ImageView) view.findViewById(R.id.item_app_icon);
                this.selectedMark = (ImageView) view.findViewById(R.id.item_app_select);
                this.name = (TextView) view.findViewById(R.id.item_app_name);
            }
        }

        /**
         * Holds the text view that shows a header's letter.
         */
        final class DividerViewHolder extends RecyclerView.ViewHolder {
            TextView title;

            DividerViewHolder(View view) {
                super(view);

                this.title = (TextView) view.findViewById(R.id.indexer);
            }
        }
    }
}
