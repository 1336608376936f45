/*
 * Backs a filter picker list: it holds the filter entries, tracks the selected position and
 * decides what a tap does. onFilterClick sends a tap down one of three paths: the recommendation
 * flow for the currently recommended filter when its file is missing, a reward-video alert for new
 * filters that are locked, or a direct apply. applyFilter clears the row's badges and records the
 * name. It then either selects the filter and notifies the listener, or starts a download when the
 * file is not available, and logs a click event tagged camera or edit.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.ContextCompat;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantavel.colorcam.engine.filter.FilterInfo;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Same string that setSelectedPosition passes as its payload.
     */
    protected final String payloadKey = "select_payload";
    OnFilterSelectedListener listener;
    protected List<FilterInfo> filters;
    /**
     * 1 means camera and any other value edit; see isCameraMode.
     */
    private int mode;
    private String source;
    public String selectedName;
    protected int selectedPosition = 0;
    /**
     * Recommended filter at construction time; a tap on it while its file is missing opens the
     * recommendation flow.
     */
    private FilterInfo currentFilter;
    protected Activity activity;

    public static interface OnFilterSelectedListener {
        void onSelected(FilterInfo filterInfo, boolean openStore);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView badgeView;
        TextView nameView;
        ImageView newBadge;
        View overlayView;
        ImageView previewView;
        ImageView lockIcon;
        public ImageView checkView;
        public ImageView downloadView;
        public ProgressBar progressBar;

        FilterViewHolder(View view) {
            super(view);
        }
    }


    public FilterAdapter(Activity activity, List<FilterInfo> filters, int mode, String source, OnFilterSelectedListener listener) {
        this.activity = activity;
        this.filters = filters;
        this.mode = mode;
        this.source = source;
        this.listener = listener;
        RecommendItem currentItem = RecommendManager.getInstance().getCurrentItem();
        if (currentItem != null) {
            this.currentFilter = currentItem.filter;
        }
    }

    /**
     * Notifies both the old and the new row with a payload; the old index must be notified before
     * it is overwritten, or that row would keep showing as selected.
     */
    public final void setSelectedPosition(int position) {
        notifyItemChanged(this.selectedPosition, "select_payload");
        this.selectedPosition = position;
        notifyItemChanged(this.selectedPosition, "select_payload");
    }

    /**
     * Throws when the list is empty or the selected index is out of range.
     */
    public final String getSelectedName() {
        return (this.filters.get(this.selectedPosition)).filterName;
    }

    @Override
    public int getItemCount() {
        return this.filters.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {

    }

    @Override
    public int getItemViewType(int position) {
        // Entries whose source type is "store" get view type 3; every other entry, and a null
        // list, gets 1.
        if (this.filters != null && position <= this.filters.size()) {
            String sourceType = filters.get(position).sourceType;
            int type = -1;
            switch (sourceType.hashCode()) {
                case 109770977:
                    if (sourceType.equals("store")) {
                        type = 0;
                        break;
                    }
                    break;
            }
            switch (type) {
                case 0:
                    return 3;
                default:
                    return 1;
            }
        }
        return 1;
    }

    protected final void onFilterClick(final FilterInfo filterInfo, final FilterViewHolder filterViewHolder, final int position) {
        // equals is called on filterInfo, so a null currentFilter never matches.
        if (filterInfo.equals(this.currentFilter)) {
            if (!filterInfo.isFileAvailable()) {
                // Each callback acts only when the item carries a filter: shown applies and
                // refreshes the row, cancelled only refreshes it, and unlocked clears the new flag
                // and refreshes it.
                RecommendManager.getInstance().show(this.activity, new RecommendManager.RecommendListener() {
                    @Override
                    public final void onItemShown(RecommendItem recommendItem) {
                        if (recommendItem.filter != null) {
                            FilterAdapter.this.applyFilter(recommendItem.filter, filterViewHolder, position);
                            FilterAdapter.this.notifyItemChanged(position);
                        }
                    }

                    @Override
                    public final void onItemCancelled(RecommendItem recommendItem) {
                        if (recommendItem.filter != null) {
                            FilterAdapter.this.notifyItemChanged(position);
                        }
                    }

                    @Override
                    public final void onItemUnlocked(RecommendItem recommendItem) {
                        if (recommendItem.filter != null) {
                            filterInfo.isNew = false;
                            FilterAdapter.this.notifyItemChanged(position);
                        }
                    }
                });
                return;
            }
            applyFilter(filterInfo, filterViewHolder, position);
        } else if (filterInfo.isNew && RewardVideoAlertDialog.isLocked(filterInfo.getUniqueName())) {
            // The alert gets a callback that applies the filter through applyFilterLater, with the
            // tag camera or edit.
            RewardVideoAlertDialog.showAlert(this.activity, () -> FilterAdapter.this.applyFilterLater(filterInfo, filterViewHolder, position), filterInfo.getUniqueName(), "filter", isCameraMode() ? "camera" : "edit", filterInfo.getThumbnailUrl());
        } else {
            applyFilter(filterInfo, filterViewHolder, position);
        }
    }

    private void applyFilterLater(FilterInfo filterInfo, FilterViewHolder filterViewHolder, int position) {
        applyFilter(filterInfo, filterViewHolder, position);
    }

    private void applyFilter(FilterInfo filterInfo, FilterViewHolder filterViewHolder, int position) {
        // A visible lock icon is hidden and the filter is marked visited with NewMarkManager.
        if (filterViewHolder.lockIcon.getVisibility() == View.VISIBLE) {
            filterViewHolder.lockIcon.setVisibility(View.GONE);
            NewMarkManager.getInstance().markVisited(filterInfo);
        }
        if (filterViewHolder.newBadge.getVisibility() == View.VISIBLE) {
            filterViewHolder.newBadge.setVisibility(View.GONE);
        }
        // The name is recorded even when a download is started instead of a selection.
        this.selectedName = filterInfo.filterName;
        if (filterInfo.isFileAvailable()) {
            setSelectedPosition(position);
            if (this.listener != null) {
                this.listener.onSelected(filterInfo, false);
            }
        } else {
            Drawable drawable = filterViewHolder.thumbnail.getDrawable();
            // The row's current thumbnail, or a fallback drawable when it has none, is passed to
            // the download; each onProceed refreshes the whole list.
            DownloadHelper.startDownload(this.activity, DownloadHelper.createFilterInfo(filterInfo), drawable == null ? ContextCompat.getDrawable(activity, R.drawable.a26) : drawable, new DownloadHelper.DownloadCallback() {
                @Override
                public final void onProceed() {
                    FilterAdapter.this.notifyDataSetChanged();
                }

                @Override
                public final void onFinish() {
                }
            }, this.source, false);
            notifyItemChanged(position);
        }
        String from = isCameraMode() ? "camera" : "edit";
        // Logged for every tap that reaches applyFilter, whether it selected the filter or started
        // a download.
        Analytics.logEvent("filter_click", "filterName", filterInfo.filterName, "from", from);
    }

    protected final boolean isCameraMode() {
        return this.mode == 1;
    }


}
