/*
 * Shows a grid of live sticker previews, each cell topped with overlay icons and a progress bar
 * that show whether the sticker is downloaded, being downloaded or still locked. A full bind loads
 * the preview image. When that load succeeds or fails, it picks the overlays from
 * getSelectionState and attaches the click handler. A partial bind that carries a refresh payload
 * recomputes only the overlays and the selected look. Taps go through handleClick, which may pass
 * through a recommendation or reward flow before applySticker either toggles the selection or
 * starts a download. The selected cell is held in selectedPosition, and updateSelection notifies
 * both the old and the new position so that both cells redraw.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lantavel.colorcam.livesticker.LiveSticker;
import com.lantavel.colorcam.widget.NewMarkImageView;

import java.util.List;

final class LiveStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list being displayed; StickerGroupFragment2 swaps this reference and calls
     * notifyDataSetChanged when it rebuilds the "my" group.
     */
    List<LiveSticker> stickers;
    LiveStickerStoreAdapter.OnLiveStickerSelectedListener listener;
    private RefreshListener callback;
    FollowUsDialog progressDialog;
    /**
     * Name of the sticker the user last acted on, or of one that selectSticker found already
     * queued; the fragment's onComplete compares a finished download's id with it to decide
     * whether to select that sticker automatically.
     */
    String selectedKey;
    /**
     * Taken from the current recommendation item; handleClick compares a tapped sticker against it
     * to decide whether to open the recommendation flow.
     */
    LiveSticker selectedSticker;
    private Fragment fragment;
    Activity activity;
    /**
     * Payload sent by selection changes; the partial-bind branch also accepts the integers 101 and
     * -1 that the fragment's download listener posts.
     */
    private final String REFRESH_SELECT_PAYLOADS = "refresh_select_payloads";
    /**
     * Adapter position of the selected cell, or -1 for none; each bind compares it with its own
     * position to set the selected look.
     */
    int selectedPosition;
    /**
     * Used when selectSticker receives a sticker that is not in this list, so that no cell's
     * position matches.
     */
    private final int NO_ITEM_POSITION = -10;
    /**
     * The same drawable serves as placeholder and error image, so a failed preview still shows a
     * tile.
     */
    private ImageOptions requestOptions = new ImageOptions()
            .placeholder(R.drawable.ic_webp_live_sticker_place_holder)
            .error(R.drawable.ic_webp_live_sticker_place_holder);
    LiveStickerAdapter(List<LiveSticker> stickers, LiveStickerStoreAdapter.OnLiveStickerSelectedListener listener, RefreshListener callback, Activity activity, Fragment fragment) {
        this.stickers = stickers;
        this.listener = listener;
        this.callback = callback;
        this.activity = activity;
        this.fragment = fragment;
        RecommendItem recommendItem = RecommendManager.getInstance().getCurrentItem();
        if(recommendItem != null && recommendItem.liveSticker != null){
            selectedSticker = recommendItem.liveSticker;
        }
        // Starts with no cell selected, even when selectedSticker was set above; a cell becomes
        // selected only through selectSticker or updateSelection.
        selectedPosition = -1;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(AppContext.getInstance());
        View view = inflater.inflate(R.layout.p3, parent, false);
        StickerViewHolder holder = new StickerViewHolder(view);
        // Five equal columns, with each column losing the xs margin on both sides. For example, a
        // 1080 px screen with xs = 6 px gives (1080 - 6*2*5) / 5 = 204 px. This matches the left
        // and right offsets of xs that the fragment's GridSpacingDecoration applies.
        int itemWidth = (ScreenUtils4.screenWidth - AppContext.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.xs)*2*5)/5;
        // Square cells: the height equals the width.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(itemWidth, itemWidth);
        holder.itemView.setLayoutParams(layoutParams);
        return holder;
    }

    /**
     * Left empty because the payload overload below is overridden and receives every bind,
     * including full binds with an empty payload list.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position,
                                       List<Object> payloads) {
        final StickerViewHolder viewHolder = (StickerViewHolder) holder;
        final NewMarkImageView image = viewHolder.image;
        final ImageView flagIcon = viewHolder.flagIcon;
        final ImageView downloadIcon = viewHolder.downloadIcon;
        final ImageView checkIcon = viewHolder.checkIcon;
        final ProgressBar progressBar = viewHolder.progressBar;
        final boolean isSelected = selectedPosition == position;
        image.setSelected(isSelected);
        LiveSticker sticker = stickers.get(position);
        if (!sticker.skipConfigCheck) {
            SocialLinks.isFacebookEnabled();
        }
        flagIcon.setImageResource(R.drawable.a9i);
        // An empty payload list means a full bind. Every overlay is reset and clicks are disabled
        // until the preview request reports back, so a recycled cell never shows the previous
        // sticker's state or reacts to a tap early.
        if (payloads.isEmpty()) {
            if(NewMarkManager.getInstance().hasNewMarkFor(sticker)) {
                image.setShowNewMark(true);
            } else {
                image.setShowNewMark(false);
            }
            progressBar.setVisibility(View.INVISIBLE);
            flagIcon.setVisibility(View.INVISIBLE);
            downloadIcon.setVisibility(View.INVISIBLE);
            checkIcon.setVisibility(View.INVISIBLE);
            image.setClickable(false);
            ImageRequest requst = ImageLoader3.with(activity)
                    .asDrawable()
                    .load(sticker.getFilePath("_preview.png"))
                    .apply(requestOptions);
            requst.listener(new ImageLoadListener() {
                @Override
                public final boolean onResourceReady(Object resource) {
                    // 2 means available, 1 means queued for download, and 0 means neither; see
                    // getSelectionState.
                    int state = getSelectionState(sticker);
                    if(state == 2) {
                        image.setAlpha(1f);
                        progressBar.setVisibility(View.INVISIBLE);
                        flagIcon.setVisibility(View.INVISIBLE);
                        downloadIcon.setVisibility(View.INVISIBLE);
                        checkIcon.setVisibility(View.INVISIBLE);
                    } else if (state == 1) {
                        image.setAlpha(0.5f);
                        progressBar.setVisibility(View.VISIBLE);
                        flagIcon.setVisibility(View.INVISIBLE);
                        downloadIcon.setVisibility(View.INVISIBLE);
                        checkIcon.setVisibility(View.INVISIBLE);
                    } else {
                        // A sticker marked for auto download that is neither queued nor available
                        // is queued as soon as its tile is shown; it is marked visited only if
                        // DownloadManager accepted the request.
                        if(sticker.autoDownload) {
                            image.setAlpha(0.5f);
                            progressBar.setVisibility(View.VISIBLE);
                            flagIcon.setVisibility(View.INVISIBLE);
                            downloadIcon.setVisibility(View.INVISIBLE);
                            checkIcon.setVisibility(View.INVISIBLE);
                            ResourceFile resourceFile = DownloadHelper.createLiveStickerInfo(sticker.name);
                            boolean downloadStarted = DownloadManager.getInstance().download(resourceFile);
                            if (downloadStarted) {
                                NewMarkManager.getInstance().markVisited(sticker);
                            }
                        } else {
                            image.setAlpha(1f);
                            progressBar.setVisibility(View.INVISIBLE);
                            // A sticker that needs a newer version or a rating, with the matching
                            // flag on, shows only the download icon; one that needs a reward shows
                            // the flag and check icons; any other sticker shows just the flag.
                            if ((sticker.needNewVersionToUnlock && ConfigFlags.isFirstFlagEnabled()) ||
                                    (sticker.rateToUnlock && ConfigFlags.isSecondFlagEnabled())) {
                                flagIcon.setVisibility(View.INVISIBLE);
                                downloadIcon.setVisibility(View.VISIBLE);
                                checkIcon.setVisibility(View.INVISIBLE);
                            } else if (sticker.requiresReward()) {
                                flagIcon.setVisibility(View.VISIBLE);
                                downloadIcon.setVisibility(View.INVISIBLE);
                                checkIcon.setVisibility(View.VISIBLE);
                            } else {
                                flagIcon.setVisibility(View.VISIBLE);
                                downloadIcon.setVisibility(View.INVISIBLE);
                                checkIcon.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    // The handler captures the position that was bound here and is attached only
                    // after the load has reported, which keeps the cell unclickable while its
                    // preview loads.
                    image.setOnClickListener(view -> handleClick(sticker, position, viewHolder, view));
                    return false;
                }

                @Override
                public final boolean onLoadFailed(ImageLoadError e) {
                    // Show the overlays and attach the click handler even without a preview.
                    onResourceReady(null);
                    return false;
                }
            });
            requst.into(image);
        } else if (payloads.contains(REFRESH_SELECT_PAYLOADS) || payloads.contains(101) || payloads.contains(-1)) {
            int state = getSelectionState(sticker);
            if(state == 2) {
                image.setAlpha(1f);
                progressBar.setVisibility(View.INVISIBLE);
                flagIcon.setVisibility(View.INVISIBLE);
                downloadIcon.setVisibility(View.INVISIBLE);
                checkIcon.setVisibility(View.INVISIBLE);
            } else if (state == 1) {
                image.setAlpha(0.5f);
                progressBar.setVisibility(View.VISIBLE);
                flagIcon.setVisibility(View.INVISIBLE);
                downloadIcon.setVisibility(View.INVISIBLE);
                checkIcon.setVisibility(View.INVISIBLE);
            } else {
                // A -1 payload does not restart an auto download, so a cell refreshed after a
                // finished or failed download is not queued again here.
                if(sticker.autoDownload && !payloads.contains(-1)) {
                    image.setAlpha(0.5f);
                    progressBar.setVisibility(View.VISIBLE);
                    flagIcon.setVisibility(View.INVISIBLE);
                    downloadIcon.setVisibility(View.INVISIBLE);
                    checkIcon.setVisibility(View.INVISIBLE);
                    ResourceFile resourceFile = DownloadHelper.createLiveStickerInfo(sticker.name);
                    DownloadManager.getInstance().download(resourceFile);
                } else {
                    image.setAlpha(1f);
                    progressBar.setVisibility(View.INVISIBLE);
                    if ((sticker.needNewVersionToUnlock && ConfigFlags.isFirstFlagEnabled()) ||
                            (sticker.rateToUnlock && ConfigFlags.isSecondFlagEnabled())) {
                        flagIcon.setVisibility(View.INVISIBLE);
                        downloadIcon.setVisibility(View.VISIBLE);
                    } else if (sticker.requiresReward()) {
                        flagIcon.setVisibility(View.VISIBLE);
                        checkIcon.setVisibility(View.VISIBLE);
                        downloadIcon.setVisibility(View.INVISIBLE);
                    } else {
                        flagIcon.setVisibility(View.VISIBLE);
                        downloadIcon.setVisibility(View.INVISIBLE);
                        checkIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }
            viewHolder.image.setSelected(isSelected);
            // Selecting a cell clears its new mark.
            if (viewHolder.image.showNewMark && isSelected) {
                viewHolder.image.setShowNewMark(false);
            }
        }
    }

    /**
     * Taps are debounced first. A tap on the recommended sticker goes to the recommendation flow
     * while that sticker is unavailable. A reward-locked sticker first shows the reward alert, and
     * any other tap goes straight to applySticker.
     */
    private void handleClick(final LiveSticker sticker, final int position, final StickerViewHolder holder, View view) {
        if(ClickDebouncer.isDoubleClick()) {
            return;
        }
        if (sticker.equals(selectedSticker)) {
            if (!sticker.isAvailable()) {
                RecommendManager.getInstance().show(activity, new RecommendManager.RecommendListener() {
                    @Override
                    public void onItemShown(RecommendItem item) {
                        if(item.liveSticker != null) {
                            NewMarkManager.getInstance().markVisited(sticker);
                            selectSticker(item.liveSticker);
                            if(listener != null) {
                                listener.onLiveStickerSelected(item.liveSticker);
                            }
                            notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onItemCancelled(RecommendItem item) {
                        if(item.liveSticker != null) {
                            notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onItemUnlocked(RecommendItem item) {
                        if(item.liveSticker != null) {
                            // Unlocking clears the lock flag on the recommended sticker and
                            // redraws the tapped cell.
                            item.liveSticker.locked = false;
                            notifyItemChanged(position);
                        }
                    }
                });
                return;
            }
            applySticker(sticker, holder);
            return;
        }
        if(sticker.requiresReward() && RewardVideoAlertDialog.isLocked(sticker.getUniqueName())) {
            // applySticker runs only through the alert's callback, so the sticker is applied only
            // once the reward flow calls back.
            RewardVideoAlertDialog.showAlert(activity, () -> applySticker(sticker, holder),
                    sticker.getUniqueName(), "livesticker", "camera", sticker.getFilePath("_store_preview.jpg"));
            return;
        }
        applySticker(sticker, holder);
    }

    // Selects a downloaded sticker (or toggles it off), otherwise starts its download.
    private void applySticker(final LiveSticker sticker, final StickerViewHolder holder) {
        // Set before the state check, so that if a download is started below, the fragment's
        // onComplete selects this sticker when the download finishes.
        selectedKey = sticker.name;
        NewMarkManager.getInstance().markVisited(sticker);
        DownloadHelper.DownloadCallback downloadCallback = new DownloadHelper.DownloadCallback() {

            @Override
            public void onProceed() {
                // Once the download proceeds, the download icon is hidden and the whole grid is
                // redrawn.
                if(holder.downloadIcon.getVisibility() == View.VISIBLE) {
                    holder.downloadIcon.setVisibility(View.INVISIBLE);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFinish() {

            }

        };
        int state = getSelectionState(sticker);
        // Tapping the already selected downloaded cell deselects it (position -1) and calls
        // onRefreshed. Tapping any other downloaded cell selects it, adds it to the "my" list and
        // reports it to the listener.
        if(state == 2) {       // download done
            if(selectedPosition == holder.getLayoutPosition()) {
                if(callback != null) {
                    callback.onRefreshed();
                }
                updateSelection(-1);
            } else {
                updateSelection(holder.getLayoutPosition());
                LiveStickerManager.getInstance().addToMyList(sticker.name);
                if(listener != null) {
                    listener.onLiveStickerSelected(sticker);
                }
            }
        } else {
            SocialLinks.isFacebookEnabled();
            // Not yet available: the download starts and receives the cell's current preview
            // drawable.
            DownloadHelper.startDownload(activity, DownloadHelper.createLiveStickerInfo(sticker.name),
                    holder.image.getDrawable(), downloadCallback, "camera", false);
        }
    }

    @Override
    public final int getItemCount() {
        return stickers.size();
    }

    /**
     * A null sticker clears the selection. A sticker missing from this list moves the selection to
     * NO_ITEM_POSITION. An available sticker is selected at its index. A queued sticker only has
     * its name stored in selectedKey, so the fragment selects it when its download completes. A
     * sticker that is neither available nor queued changes nothing.
     */
    final void selectSticker(LiveSticker sticker) {
        if(sticker == null) {
            boolean needRefresh = selectedPosition != -1;
            if(needRefresh) {
                notifyItemChanged(selectedPosition, REFRESH_SELECT_PAYLOADS);
                selectedPosition = -1;
                notifyItemChanged(selectedPosition, REFRESH_SELECT_PAYLOADS);
            }
        } else if (! stickers.contains(sticker)) {
            notifyItemChanged(selectedPosition, REFRESH_SELECT_PAYLOADS);
            selectedPosition = NO_ITEM_POSITION;
            notifyItemChanged(selectedPosition, REFRESH_SELECT_PAYLOADS);
        } else {
            int position = stickers.indexOf(sticker);
            if (sticker.isAvailable()) {
                updateSelection(position);
            } else {
                boolean downloadStarted = DownloadHelper.isInDownloadQueue(DownloadHelper.createLiveStickerInfo(sticker.name));
                if (downloadStarted) {
                    selectedKey = sticker.name;
                }
            }
        }
    }

    /**
     * The old position is notified before the field changes and the new one after, so both cells
     * rebind against the new value. For example, moving from 3 to 7 notifies 3, sets 7, then
     * notifies 7; cell 3 redraws unselected and cell 7 redraws selected.
     */
    private void updateSelection(int position) {
        notifyItemChanged(selectedPosition, REFRESH_SELECT_PAYLOADS);
        selectedPosition = position;
        notifyItemChanged(selectedPosition, REFRESH_SELECT_PAYLOADS);
    }

    /**
     * The download queue is checked before availability, so a queued sticker reports 1 even if
     * isAvailable would also return true.
     */
    static int getSelectionState(LiveSticker sticker) {
        if(DownloadHelper.isInDownloadQueue(DownloadHelper.createLiveStickerInfo(sticker.name))) {    // download start
            return 1;
        }else if(sticker.isAvailable()) { // download done
            return 2;
        }
        return 0;   // normal
    }

    final class StickerViewHolder extends RecyclerView.ViewHolder {
        NewMarkImageView image;
        ImageView flagIcon;
        ImageView checkIcon;
        ProgressBar progressBar;
        ImageView downloadIcon;

        StickerViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.agx);
            flagIcon = itemView.findViewById(R.id.agt);
            checkIcon = itemView.findViewById(R.id.agw);
            progressBar = itemView.findViewById(R.id.agv);
            downloadIcon = itemView.findViewById(R.id.agu);
        }
    }


}
