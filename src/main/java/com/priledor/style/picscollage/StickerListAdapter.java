/*
 * Shows the stickers of one group in cells half the screen wide and drives each cell from preview
 * load through download to selection. Each bind loads the preview with ImageLoader2 and, once the
 * load completes or fails, sets the cell up by sticker state: downloaded stickers are selected on
 * tap behind any reward-video gate, stickers of a group already queued for download show a
 * spinner, and the rest get a per-bind DownloadListener that starts at once when the group
 * auto-downloads or waits for a tap. The constructor also registers a group-wide listener that
 * refreshes the whole list on start, pause, failure and cancel.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lantavel.colorcam.sticker.Sticker;
import com.lantavel.colorcam.sticker.StickerGroup;

import java.util.ArrayList;
import java.util.List;

public final class StickerListAdapter extends RecyclerView.Adapter {
    private List<Sticker> stickers = new ArrayList();
    StickerSelectListener listener;
    /**
     * Group whose reward lock, auto-download flag and download-queue state decide how each cell
     * behaves.
     */
    StickerGroup group;
    private ImageOptions2 displayOptions;
    /**
     * Host for the reward dialog and the download prompt.
     */
    Activity activity;

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerViewHolder viewHolder = (StickerViewHolder) holder;
        this.bindSticker(viewHolder, position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        StickerViewHolder viewHolder = (StickerViewHolder) holder;
        this.bindSticker(viewHolder, position);
    }

    private void bindSticker(StickerViewHolder viewHolder, int position) {
        // The views and the sticker are captured as finals for the local listener classes below,
        // which is why the download listener has to check that the cell still shows this same
        // sticker.
        final ImageView thumbnail = viewHolder.thumbnail;
        final ProgressBar progressIndicator = viewHolder.progressIndicator;
        final ImageView badge = viewHolder.badge;
        final ProgressBar loadingIndicator = viewHolder.loadingIndicator;
        final Sticker sticker = this.stickers.get(position);
        String imageUrl = sticker.getPreviewUrl();

        class StickerImageListener implements ImageLoadListener2 {
            @Override
            public final void onLoadingStarted(View view) {
                // While the preview loads, the thumbnail takes no taps, the small progress bar
                // shows, and both the badge and the download spinner are hidden.
                thumbnail.setOnClickListener(null);
                progressIndicator.setVisibility(View.VISIBLE);
                badge.setVisibility(View.INVISIBLE);
                loadingIndicator.setVisibility(View.INVISIBLE);
            }

            @Override
            public final void onLoadingFailed(String uri, View view) {
                // A failed preview load still runs the completion path with a null bitmap, so the
                // cell gets its download or select behavior even without an image.
                this.onLoadingComplete(uri, view, null);
            }

            @Override
            public final void onLoadingCancelled(View view) {
            }

            @Override
            public final void onLoadingComplete(String uri, View view, Bitmap result) {
                progressIndicator.setVisibility(View.INVISIBLE);
                // Three states: downloaded, queued with its group, or neither; only the last one
                // creates a download listener.
                if (sticker.isDownloaded()) {
                    loadingIndicator.setVisibility(View.INVISIBLE);
                    badge.setVisibility(View.INVISIBLE);
                    // Clickable is set back to true because an earlier onStart or onFailed for
                    // this sticker in this same cell may have turned it off.
                    thumbnail.setClickable(true);
                    thumbnail.setOnClickListener((View clickedView) -> {
                        this.onStickerClick(sticker, clickedView);
                    });
                } else {
                    // While the group sits in the download queue, the cell shows the spinner and
                    // takes no taps.
                    if (DownloadHelper.isInDownloadQueue(group)) {
                        loadingIndicator.setVisibility(View.VISIBLE);
                        badge.setVisibility(View.INVISIBLE);
                        thumbnail.setOnClickListener(null);
                    } else {
                        // One listener per bind. It removes itself on success, failure, pause or
                        // cancel so DownloadManager does not keep it afterwards.
                        DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {
                            @Override
                            public final void onProgress(DownloadTask downloadItem, float progress) {
                            }

                            @Override
                            public final void onStart(DownloadTask downloadItem) {
                                if (isRebound()) {
                                    return;
                                }
                                loadingIndicator.setVisibility(View.VISIBLE);
                                badge.setVisibility(View.INVISIBLE);
                                thumbnail.setClickable(false);
                            }

                            @Override
                            public final void onPause(DownloadTask downloadItem) {
                                // Pause leaves the cell as it is; the constructor's group listener
                                // is what calls notifyDataSetChanged on pause.
                                DownloadManager.getInstance().removeListener(sticker, this);
                            }

                            @Override
                            public final void onComplete(DownloadTask downloadItem) {
                                DownloadManager.getInstance().removeListener(sticker, this);
                                if (isRebound()) {
                                    return;
                                }
                                thumbnail.setOnClickListener((view) -> {
                                    this.selectSticker(sticker, view);
                                });
                                loadingIndicator.setVisibility(View.INVISIBLE);
                                badge.setVisibility(View.INVISIBLE);
                                thumbnail.setClickable(true);
                            }

                            // True once the captured cell shows another sticker; its views are not ours.
                            private boolean isRebound() {
                                int current = viewHolder.getAdapterPosition();
                                // getAdapterPosition is NO_POSITION once the cell has left the
                                // adapter; otherwise the sticker now at that position is compared
                                // by reference with the captured one.
                                return current == RecyclerView.NO_POSITION || stickers.get(current) != sticker;
                            }

                            // A freshly downloaded sticker is picked without the reward check.
                            private void selectSticker(Sticker sticker, View view) {
                                if (listener != null) {
                                    listener.onStickerSelected(sticker);
                                }
                            }

                            @Override
                            public final void onFailed(DownloadTask downloadItem) {
                                DownloadManager.getInstance().removeListener(sticker, this);
                                if (isRebound()) {
                                    return;
                                }
                                loadingIndicator.setVisibility(View.INVISIBLE);
                                badge.setVisibility(View.VISIBLE);
                                thumbnail.setClickable(false);
                            }

                            @Override
                            public final void onCancel(DownloadTask downloadItem) {
                                DownloadManager.getInstance().removeListener(sticker, this);
                            }
                        };
                        // With autoDownload the listener is registered before download so onStart
                        // is heard; otherwise the badge stays visible in this not-downloaded state
                        // and a tap starts the download.
                        if (group.autoDownload) {
                            DownloadManager.getInstance().addListener(sticker, downloadListener);
                            DownloadManager.getInstance().download(sticker);
                        } else {
                            loadingIndicator.setVisibility(View.INVISIBLE);
                            badge.setVisibility(View.VISIBLE);
                            thumbnail.setClickable(true);
                            // The listener built above is passed along and gets registered only
                            // when the tap actually starts a download.
                            thumbnail.setOnClickListener((clickedView) -> {
                                this.startDownloadOnClick(sticker, downloadListener, thumbnail, clickedView);
                            });
                        }

                    }
                }
            }

            private void onStickerClick(Sticker sticker, View view) {
                // A locked group that needs a reward video opens RewardVideoAlertDialog first and
                // selects the sticker only in its success callback; otherwise the sticker is
                // selected at once.
                if (group.needWatchRewardVideo && RewardVideoAlertDialog.isLocked(group.getUniqueName())) {
                    RewardVideoAlertDialog.show(activity, () -> {
                        this.onRewardSuccess(sticker);
                    }, group.getUniqueName(), "sticker", "edit");
                } else {
                    if (listener != null) {
                        listener.onStickerSelected(sticker);
                    }
                }
            }

            /**
             * Runs from the reward dialog's success callback.
             */
            private void onRewardSuccess(Sticker sticker) {
                Broadcast broadcast = new Broadcast();
                broadcast.putString("EditStickerGroupUniqueName", group.getUniqueName());
                EventBus.postSticky("editStickerRewardSuccessNotification", broadcast);
                if (listener != null) {
                    listener.onStickerSelected(sticker);
                }
            }

            private void startDownloadOnClick(Sticker sticker, DownloadManager.DownloadListener downloadListener, ImageView imageView, View view) {
                // Same reward gate as onStickerClick, but success starts the download instead of
                // selecting the sticker.
                if (group.needWatchRewardVideo && RewardVideoAlertDialog.isLocked(group.getUniqueName())) {
                    RewardVideoAlertDialog.show(activity, () -> {
                        this.startDownloadAfterReward(sticker, downloadListener, imageView);

                    }, group.getUniqueName(), null, "edit");
                } else {
                    Analytics.logEvent("Sticker_download", "name", sticker.fileName, "type", "single", "from", "edit_single");
                    // The per-bind listener is registered before DownloadHelper.startDownload so
                    // it hears this download's start, completion or failure; the current thumbnail
                    // drawable is handed along, and both callbacks are empty.
                    DownloadManager.getInstance().addListener(sticker, downloadListener);
                    DownloadHelper.startDownload(activity, sticker, imageView.getDrawable(), new DownloadHelper.DownloadCallback() {
                        @Override
                        public final void onProceed() {
                        }

                        @Override
                        public final void onFinish() {
                        }
                    }, "details", false);
                }

            }

            private void startDownloadAfterReward(Sticker sticker, DownloadManager.DownloadListener downloadListener, ImageView imageView) {
                Broadcast broadcast = new Broadcast();
                broadcast.putString("EditStickerGroupUniqueName", group.getUniqueName());
                // Unlike onRewardSuccess this posts a non-sticky event, then logs and starts the
                // download exactly as the unlocked branch of startDownloadOnClick does.
                EventBus.post("editStickerRewardSuccessNotification", broadcast);
                Analytics.logEvent("Sticker_download", "name", sticker.fileName, "type", "single", "from", "edit_single");
                DownloadManager.getInstance().addListener(sticker, downloadListener);
                DownloadHelper.startDownload(activity, sticker, imageView.getDrawable(), new DownloadHelper.DownloadCallback() {
                    @Override
                    public final void onProceed() {
                    }

                    @Override
                    public final void onFinish() {
                    }
                }, "details", false);
            }
        }

        // The load starts only after the listener class is defined; its callbacks then run the
        // steps above for this cell.
        ImageLoader2.getInstance().displayImage(imageUrl, new ImageViewAware(thumbnail), this.displayOptions, new StickerImageListener());
    }

    @Override
    public final int getItemCount() {
        return this.stickers.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every cell uses this one layout, since there is a single view type.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.i2, parent, false);
        // Half the screen width gives two cells per row, e.g. 1080 px wide → 540 px cells.
        int itemSize = parent.getContext().getResources().getDisplayMetrics().widthPixels / 2;
        itemView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new StickerViewHolder(itemView);
    }

    public StickerListAdapter(Activity activity, StickerGroup group, List<Sticker> stickers, StickerSelectListener listener) {
        ImageOptions2.BitmapLoadOptionsBuilder optionsBuilder = new ImageOptions2.BitmapLoadOptionsBuilder();
        optionsBuilder.cacheInMemory = true;
        optionsBuilder.scaleType = ImageScaleType.DEFAULT;
        // The placeholder is fully transparent, so nothing shows until the preview arrives.
        optionsBuilder.placeholder = new ColorDrawable(Color.TRANSPARENT);
        optionsBuilder.cacheOnDisk = true;
        this.displayOptions = optionsBuilder.build();
        this.stickers = stickers;
        this.listener = listener;
        this.activity = activity;
        this.group = group;
        stickerListener = new DownloadManager.DownloadListener() {
            @Override
            public final void onProgress(DownloadTask downloadItem, float progress) {
            }

            @Override
            public final void onStart(DownloadTask downloadItem) {
                // Any start, pause, failure or cancel for the group rebinds every cell; completion
                // does nothing here, because each cell's own listener updates it.
                StickerListAdapter.this.notifyDataSetChanged();
            }

            @Override
            public final void onPause(DownloadTask downloadItem) {
                StickerListAdapter.this.notifyDataSetChanged();
            }

            @Override
            public final void onComplete(DownloadTask downloadItem) {
            }

            @Override
            public final void onFailed(DownloadTask downloadItem) {
                StickerListAdapter.this.notifyDataSetChanged();
            }

            @Override
            public final void onCancel(DownloadTask downloadItem) {
                StickerListAdapter.this.notifyDataSetChanged();
            }
        };
        // Registered per group for the adapter's lifetime; this class never removes it, and the
        // public stickerListener field exposes the same instance.
        DownloadManager.getInstance().addListener(group, stickerListener);
    }

    public DownloadManager.DownloadListener stickerListener;

    public interface StickerSelectListener {
        void onStickerSelected(Sticker sticker);
    }

    final class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView badge;
        ProgressBar loadingIndicator;
        ProgressBar progressIndicator;

        StickerViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.b4i);
            this.badge = (ImageView) itemView.findViewById(R.id.zv);
            this.loadingIndicator = (ProgressBar) itemView.findViewById(R.id.zx);
            this.progressIndicator = (ProgressBar) itemView.findViewById(R.id.arj);
        }
    }
}
