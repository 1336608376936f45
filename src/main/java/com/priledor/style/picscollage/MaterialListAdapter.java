/*
 * Shows a list of material items as cards, each with a thumbnail, title and state views. A full
 * bind sets click handlers for the item's type (Filter, Sticker or LiveSticker) and chooses
 * whether the download card, the action button or the badge shows. The download listener, once
 * registered with DownloadManager, finds the matching row by name and type and sends a partial
 * update with a payload, so only those state views are rebound. Tapping the card content or the
 * action button starts a download; the card view opens a store or detail screen, and the badge
 * hands the material to the click listener.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantavel.colorcam.engine.filter.FilterGroup;
import com.lantavel.colorcam.engine.filter.FilterInfo;
import com.lantavel.colorcam.livesticker.LiveSticker;
import com.lantavel.colorcam.sticker.StickerGroup;

import java.util.Collections;
import java.util.List;

final class MaterialListAdapter extends RecyclerView.Adapter {
    /**
     * Asked to redraw the whole list when a started download is allowed to proceed; may be null.
     */
    DataSetChangeListener refreshAdapter;
    // Item payloads: a Float is the download progress, 101 a finished download, -1 a failed or cancelled one.
    DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
        @Override
        public final void onProgress(DownloadTask materialDoc, float progress) {
            for (int i = 0; i < items.size(); i++) {
                MaterialItem toolboxItem = items.get(i);
                // A download matches a row when its name equals the item name and its type maps
                // across: "Stickers" to "Sticker", "lookupFilter" to "Filter", "liveStickers" to
                // "LiveSticker". Only the first matching row is updated.
                if (TextUtils.equals(materialDoc.getName(), toolboxItem.name) && ((TextUtils.equals(materialDoc.getType(), "Stickers") && TextUtils.equals(toolboxItem.materialType, "Sticker")) || ((TextUtils.equals(materialDoc.getType(), "lookupFilter") && TextUtils.equals(toolboxItem.materialType, "Filter")) || (TextUtils.equals(materialDoc.getType(), "liveStickers") && TextUtils.equals(toolboxItem.materialType, "LiveSticker"))))) {
                    // The Float payload reaches the last branch of the partial bind, which shows
                    // the progress bar and hides every other state view.
                    notifyItemChanged(i, Float.valueOf(progress));
                    return;
                }
            }
        }

        @Override
        public final void onStart(DownloadTask materialDoc) {
        }

        @Override
        public final void onComplete(DownloadTask materialDoc) {
            // Silent downloads change nothing here: no row update and no refresh-mark update.
            if (!materialDoc.isSilent()) {
                int i = 0;
                while (i < items.size()) {
                    MaterialItem toolboxItem = items.get(i);
                    if (TextUtils.equals(materialDoc.getName(), toolboxItem.name) && ((TextUtils.equals(materialDoc.getType(), "Stickers") && TextUtils.equals(toolboxItem.materialType, "Sticker")) || ((TextUtils.equals(materialDoc.getType(), "lookupFilter") && TextUtils.equals(toolboxItem.materialType, "Filter")) || (TextUtils.equals(materialDoc.getType(), "liveStickers") && TextUtils.equals(toolboxItem.materialType, "LiveSticker"))))) {
                        notifyItemChanged(i, Integer.valueOf(101));
                        break;
                    }
                    i++;
                }
                // The refresh mark is updated even when no row matched, for example when the item
                // is not in this list.
                if (refreshMarkListener != null) {
                    refreshMarkListener.updateRefreshMark(null);
                }
            }
        }

        @Override
        public final void onFailed(DownloadTask materialDoc) {
            for (int i = 0; i < items.size(); i++) {
                MaterialItem toolboxItem = items.get(i);
                if (TextUtils.equals(materialDoc.getName(), toolboxItem.name) && ((TextUtils.equals(materialDoc.getType(), "Stickers") && TextUtils.equals(toolboxItem.materialType, "Sticker")) || ((TextUtils.equals(materialDoc.getType(), "lookupFilter") && TextUtils.equals(toolboxItem.materialType, "Filter")) || (TextUtils.equals(materialDoc.getType(), "liveStickers") && TextUtils.equals(toolboxItem.materialType, "LiveSticker"))))) {
                    // The -1 payload puts the download card back so the user can retry.
                    MaterialListAdapter.this.notifyItemChanged(i, Integer.valueOf(-1));
                    return;
                }
            }
        }

        @Override
        public final void onAlreadyDownloaded(DownloadTask materialDoc) {
            for (int i = 0; i < items.size(); i++) {
                MaterialItem toolboxItem = items.get(i);
                if (TextUtils.equals(materialDoc.getName(), toolboxItem.name) && ((TextUtils.equals(materialDoc.getType(), "Stickers") && TextUtils.equals(toolboxItem.materialType, "Sticker")) || ((TextUtils.equals(materialDoc.getType(), "lookupFilter") && TextUtils.equals(toolboxItem.materialType, "Filter")) || (TextUtils.equals(materialDoc.getType(), "liveStickers") && TextUtils.equals(toolboxItem.materialType, "LiveSticker"))))) {
                    notifyItemChanged(i, Integer.valueOf(101));
                    break;
                }
            }
            // Unlike onComplete, this runs whether or not the task is silent.
            if (refreshMarkListener != null) {
                refreshMarkListener.updateRefreshMark(null);
            }
        }

        @Override
        public final void onCancel(DownloadTask materialDoc) {
            for (int i = 0; i < items.size(); i++) {
                MaterialItem toolboxItem = items.get(i);
                if (TextUtils.equals(materialDoc.getName(), toolboxItem.name) && ((TextUtils.equals(materialDoc.getType(), "Stickers") && TextUtils.equals(toolboxItem.materialType, "Sticker")) || ((TextUtils.equals(materialDoc.getType(), "lookupFilter") && TextUtils.equals(toolboxItem.materialType, "Filter")) || (TextUtils.equals(materialDoc.getType(), "liveStickers") && TextUtils.equals(toolboxItem.materialType, "LiveSticker"))))) {
                    // A cancelled download uses the same -1 payload as a failed one, so the row
                    // looks the same after either.
                    MaterialListAdapter.this.notifyItemChanged(i, Integer.valueOf(-1));
                    return;
                }
            }
        }
    };
    /**
     * The caller's list is kept as given; the positions passed to notifyItemChanged index into it,
     * so it must not change size without the adapter being told.
     */
    List<MaterialItem> items;
    /**
     * Read only in the holder constructor, so it must be set before any holder is created; the
     * constructor sets it.
     */
    int itemWidth;
    private Activity activity;
    private HomeAdapter.ParcelListener clickListener;
    HomeAdapter.RefreshListener refreshMarkListener;

    /**
     * Looks up each child view once per holder, so binds do not search the view tree again.
     */
    final class MaterialViewHolder extends RecyclerView.ViewHolder {
        ImageView backgroundImage;
        CardView cardView;
        ImageView cardContent;
        TextView badge;
        ProgressBar progressBar;
        ImageView actionButton;
        ViewGroup thumbnailContainer;
        TextView titleText;
        ImageView thumbnail;

        MaterialViewHolder(View view) {
            super(view);
            this.cardContent = (ImageView) view.findViewById(R.id.adr);
            this.backgroundImage = (ImageView) view.findViewById(R.id.aeq);
            this.titleText = (TextView) view.findViewById(R.id.bat);
            this.thumbnailContainer = (ViewGroup) view.findViewById(R.id.axs);
            this.thumbnail = (ImageView) view.findViewById(R.id.ad3);
            this.cardView = (CardView) view.findViewById(R.id.nc);
            this.badge = (TextView) view.findViewById(R.id.ba3);
            this.progressBar = (ProgressBar) view.findViewById(R.id.a8t);
            this.actionButton = (ImageView) view.findViewById(R.id.ads);
            if (AppContext.getContext().getResources().getBoolean(R.bool.g)) {
                // For example, an itemWidth of 500 gives a 200 px square thumbnail and container
                // and a 200 px wide title.
                int width = (int) (((double) MaterialListAdapter.this.itemWidth) * 0.4d);
                this.thumbnail.getLayoutParams().width = width;
                this.thumbnail.getLayoutParams().height = width;
                this.thumbnailContainer.getLayoutParams().width = width;
                this.thumbnailContainer.getLayoutParams().height = width;
                this.titleText.getLayoutParams().width = width;
            }
        }
    }

    MaterialListAdapter(Activity activity, List<MaterialItem> items, HomeAdapter.ParcelListener clickListener, HomeAdapter.RefreshListener refreshMarkListener, DataSetChangeListener refreshAdapter, int itemWidth) {
        this.items = items;
        this.activity = activity;
        this.refreshMarkListener = refreshMarkListener;
        this.clickListener = clickListener;
        this.refreshAdapter = refreshAdapter;
        this.itemWidth = itemWidth;
    }

    /**
     * Until this is called, download progress and results never reach the rows.
     */
    final void registerDownloadListener() {
        DownloadManager.getInstance().addListener(this.downloadListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the layout root's layout_ attributes are not resolved against the
        // RecyclerView.
        return new MaterialViewHolder(View.inflate(this.activity, R.layout.jj, null));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // An empty payload list always means a full bind.
        onBindViewHolder(viewHolder, position, Collections.emptyList());
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        MaterialViewHolder viewHolder = (MaterialViewHolder) holder;
        MaterialItem toolboxItem = this.items.get(position);
        // An empty list means a full bind. A non-empty one only toggles the state views: 101 is
        // checked before -1, so if merged payloads hold both, completion wins, and any other
        // payload, such as a Float progress, counts as in progress.
        if (payloads.isEmpty()) {
            // The item's subtitle string is what gets loaded as the thumbnail image.
            ImageLoader3.with(this.activity).load(this.items.get(position).subtitle).into(viewHolder.thumbnail);
            // The ripple corner radius is half of the R.dimen.na dimension.
            viewHolder.cardContent.setBackground(ButtonDrawables.createWhiteRippleDrawable(this.activity.getResources().getDimension(R.dimen.na) / 2.0f));
            viewHolder.badge.setBackground(ButtonDrawables.createOverlayDrawable(1000));
            // The lambdas capture this position's item, so a rebind of a recycled holder replaces
            // them with the new item's handlers.
            viewHolder.cardContent.setOnClickListener(view -> onCardClick(toolboxItem, viewHolder, view));
            viewHolder.actionButton.setOnClickListener(view -> onActionClick(toolboxItem, viewHolder, view));
            viewHolder.titleText.setText(toolboxItem.displayName);
            String materialType = toolboxItem.materialType;
            int type = -1;
            FilterGroup category;
            // Matches the hash first and then confirms with equals. Any other type leaves -1, so
            // no card or badge listener is set in the switch below.
            switch (materialType.hashCode()) {
                case -1410074991:
                    if (materialType.equals("LiveSticker")) {
                        type = 2;
                    }
                    break;
                case -225599203:
                    if (materialType.equals("Sticker")) {
                        type = 1;
                    }
                    break;
                case 2104342424:
                    if (materialType.equals("Filter")) {
                        type = 0;
                    }
                    break;
            }
            switch (type) {
                case 0:
                    FilterInfo filterInfo = null;
                    category = null;
                    // The break leaves only the inner loop, so the search carries on through later
                    // groups, and the last group holding a filter of that name wins.
                    for (FilterGroup filterGroup : FilterRepository.getFilterGroups()) {
                        for (FilterInfo candidate : filterGroup.filterInfos) {
                            if (TextUtils.equals(candidate.filterName, toolboxItem.name)) {
                                filterInfo = candidate;
                                category = filterGroup;
                                break;
                            }
                        }
                    }
                    if (filterInfo == null) {
                        // With no match, a placeholder filter is built from the item's own name
                        // and display name, so the badge still has something to pass on.
                        filterInfo = new FilterInfo(toolboxItem.name, toolboxItem.displayName, "", "lookup", "");
                    }
                    if (category == null) {
                        // Falls back to the first group; an empty group list would throw here.
                        category = FilterRepository.getFilterGroups().get(0);
                    }
                    viewHolder.backgroundImage.setBackgroundResource(R.drawable.a2x);
                    // Copies are needed because filterInfo and category are reassigned above, and
                    // lambdas may only capture effectively final locals.
                    FilterGroup selectedCategory = category;
                    FilterInfo selectedFilterInfo = filterInfo;
                    viewHolder.cardView.setOnClickListener(view -> openFilterGroup(selectedCategory, toolboxItem, view));
                    viewHolder.badge.setOnClickListener(view -> notifyFilterSelected(selectedFilterInfo, view));
                    break;
                case 1:
                    // Assumes a Sticker item's payload is a StickerGroup; any other non-null
                    // payload throws ClassCastException during bind.
                    StickerGroup stickerGroup = (StickerGroup) toolboxItem.payload;
                    viewHolder.backgroundImage.setBackgroundResource(R.drawable.a3c);
                    viewHolder.cardView.setOnClickListener(view -> openStickerGroup(stickerGroup, toolboxItem, view));
                    viewHolder.badge.setOnClickListener(view -> notifyStickerSelected(stickerGroup, view));
                    break;
                case 2:
                    LiveSticker liveSticker = (LiveSticker) toolboxItem.payload;
                    viewHolder.backgroundImage.setBackgroundResource(R.drawable.a3_);
                    viewHolder.cardView.setOnClickListener(view -> openLiveStickerList(toolboxItem, view));
                    viewHolder.badge.setOnClickListener(view -> notifyLiveStickerSelected(liveSticker, view));
                    break;
                default:
                    break;
            }
            // Shows the badge if the material is ready. Otherwise it shows the action button if
            // the item is locked, either by the unlock requirement while that feature is enabled
            // or by the premium requirement for a non-premium user. Otherwise it shows the
            // download card.
            viewHolder.progressBar.setVisibility(View.GONE);
            if (toolboxItem.isReady()) {
                viewHolder.cardContent.setVisibility(View.GONE);
                viewHolder.actionButton.setVisibility(View.GONE);
                viewHolder.badge.setVisibility(View.VISIBLE);
            } else if ((toolboxItem.requiresUnlock && ConfigFlags.isUnlockEnabled()) || (toolboxItem.requiresPremium && !AdManager.getInstance().isPremium())) {
                viewHolder.cardContent.setVisibility(View.GONE);
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.badge.setVisibility(View.GONE);
            } else {
                viewHolder.cardContent.setVisibility(View.VISIBLE);
                viewHolder.actionButton.setVisibility(View.GONE);
                viewHolder.badge.setVisibility(View.GONE);
            }
        } else if (payloads.contains(Integer.valueOf(101))) {
            // Same views as a full bind of a ready item, without reloading the thumbnail or
            // listeners.
            viewHolder.progressBar.setVisibility(View.GONE);
            viewHolder.cardContent.setVisibility(View.GONE);
            viewHolder.actionButton.setVisibility(View.GONE);
            viewHolder.badge.setVisibility(View.VISIBLE);
        } else if (payloads.contains(Integer.valueOf(-1))) {
            viewHolder.progressBar.setVisibility(View.GONE);
            // Same views as a full bind of an item that is neither ready nor locked.
            viewHolder.cardContent.setVisibility(View.VISIBLE);
            viewHolder.actionButton.setVisibility(View.GONE);
            viewHolder.badge.setVisibility(View.GONE);
        } else {
            viewHolder.progressBar.setVisibility(View.VISIBLE);
            viewHolder.cardContent.setVisibility(View.GONE);
            viewHolder.actionButton.setVisibility(View.GONE);
            viewHolder.badge.setVisibility(View.GONE);
        }
    }

    private void onCardClick(MaterialItem toolboxItem, MaterialViewHolder viewHolder, View view) {
        // resolveDoc returns null for payloads that are none of the three known types, and that
        // null is passed on as the task.
        downloadMaterial(toolboxItem.resolveDoc(), viewHolder.thumbnail.getDrawable());
    }

    private void onActionClick(MaterialItem toolboxItem, MaterialViewHolder viewHolder, View view) {
        // The action button starts the same download as the card content, passing the current
        // thumbnail drawable along.
        downloadMaterial(toolboxItem.resolveDoc(), viewHolder.thumbnail.getDrawable());
    }

    private void openFilterGroup(FilterGroup filterGroup, MaterialItem toolboxItem, View view) {
        Intent intent = new Intent(activity, FilterStoreActivity.class);
        intent.putExtra("from", "home");
        // The whole group found at bind time is passed, not the single filter, so the store opens
        // on that group.
        intent.putExtra("filter_info_bundle", filterGroup);
        intent.putExtra("entry_from", 2);
        intent.putExtra("extra_show_interstitial_entry_ad", true);
        activity.startActivity(intent);
        Analytics.logEvent("home_newnhot_card_clicked", "name", toolboxItem.name);
        SessionFlags.getInstance();
    }

    private void notifyFilterSelected(FilterInfo filterInfo, View view) {
        // The click listener is optional; without it, tapping the badge does nothing.
        if (clickListener != null) {
            clickListener.onParcel(filterInfo);
        }
    }

    private void openStickerGroup(StickerGroup stickerGroup, MaterialItem toolboxItem, View view) {
        Intent intent = new Intent(activity, StickerGroupDetailActivity.class);
        // Opens the detail screen for the sticker group captured at bind time.
        intent.putExtra("sticker_group_bundle", stickerGroup);
        intent.putExtra("from", "home");
        intent.putExtra("entry_from", 2);
        intent.putExtra("extra_show_interstitial_entry_ad", true);
        activity.startActivity(intent);
        Analytics.logEvent("home_newnhot_card_clicked", "name", toolboxItem.name);
        SessionFlags.getInstance();
    }

    private void notifyStickerSelected(StickerGroup stickerGroup, View view) {
        if (clickListener != null) {
            clickListener.onParcel(stickerGroup);
        }
    }

    private void openLiveStickerList(MaterialItem toolboxItem, View view) {
        Intent intent = new Intent(activity, FilterActivity.class);
        // Live stickers have no group screen; this opens the filter screen on its live-sticker tab
        // instead.
        intent.putExtra("intent_key_default_tab", "tab_live_sticker");
        intent.putExtra("entry_from", 2);
        intent.putExtra("extra_show_interstitial_entry_ad", true);
        activity.startActivity(intent);
        Analytics.logEvent("home_newhot_card_clicked", toolboxItem.name);
        SessionFlags.getInstance();
    }

    private void notifyLiveStickerSelected(LiveSticker liveSticker, View view) {
        if (clickListener != null) {
            clickListener.onParcel(liveSticker);
        }
    }

    private void downloadMaterial(DownloadTask materialDoc, Drawable drawable) {
        // Only onProceed acts, asking the host to refresh the whole list; onFinish does nothing.
        DownloadHelper.DownloadCallback callback = new DownloadHelper.DownloadCallback() {
            @Override
            public final void onProceed() {
                if (refreshAdapter != null) {
                    refreshAdapter.notifyDataSetChangedNow();
                }
            }

            @Override
            public final void onFinish() {
            }
        };
        DownloadHelper.startDownload(activity, materialDoc, drawable, callback, "home", true);
    }

    @Override
    public final int getItemCount() {
        // The count is read live from the shared list, so it follows any change made to that list.
        return items.size();
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
