/*
 * Shows one sticker group's stickers as cells, each with a preview image plus an overlay or a
 * progress bar that reflects download state. The constructor registers a group-level download
 * listener that redraws the whole list on start, pause, cancel or failure. A full bind loads the
 * preview and, once it has loaded, sets the cell's state and click handler. A click either opens
 * the reward alert for a locked new group, or registers a per-sticker listener and starts the
 * download. That listener posts notifyItemChanged with the shared payload, which triggers the
 * partial bind; the partial bind only resets visibility and clickability.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lantavel.colorcam.sticker.Sticker;
import com.lantavel.colorcam.sticker.StickerGroup;

import java.util.Collections;
import java.util.List;

public final class StickerAdapter2 extends RecyclerView.Adapter {
    /**
     * Used for listener registration, queue checks and the reward gate and broadcast.
     */
    StickerGroup group;
    /**
     * When this is null, grantReward does nothing, and the broadcast is not sent either.
     */
    public RewardListener rewardListener;
    /**
     * Taken from the group once at construction; its size is the item count.
     */
    private List<Sticker> stickers;
    private ImageOptions2 imageOptions;
    Activity activity;
    /**
     * Group-level listener, registered for the group in the constructor.
     */
    public DownloadManager.DownloadListener downloadListener;
    /**
     * A single shared marker. Any non-empty payload list sends the bind to the partial branch, and
     * the object itself is never inspected.
     */
    Object payload = new Object();

    public StickerAdapter2(Activity activity, StickerGroup group) {
        ImageOptions2.BitmapLoadOptionsBuilder optionsBuilder = new ImageOptions2.BitmapLoadOptionsBuilder();
        optionsBuilder.cacheInMemory = true;
        optionsBuilder.placeholderResId = R.drawable.rc;
        optionsBuilder.scaleType = ImageScaleType.EXACTLY;
        optionsBuilder.cacheOnDisk = true;
        this.imageOptions = optionsBuilder.build();

        this.stickers = group.getStickers();
        this.group = group;
        this.activity = activity;

        downloadListener = new DownloadManager.DownloadListener() {
            @Override
            public void onStart(DownloadTask task) {
                // Progress and completion do nothing here; the redraw after a single sticker's
                // download comes from its own listener.
                notifyDataSetChanged();
            }

            @Override
            public void onProgress(DownloadTask task, float rate) {

            }

            @Override
            public void onPause(DownloadTask task) {
                notifyDataSetChanged();
            }

            @Override
            public void onCancel(DownloadTask task) {
                notifyDataSetChanged();
            }

            @Override
            public void onComplete(DownloadTask task) {

            }

            @Override
            public void onFailed(DownloadTask task) {
                notifyDataSetChanged();
            }
        };

        DownloadManager.getInstance().addListener(group, downloadListener);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View.inflate with a null parent does not apply the layout root's own layout_ attributes.
        StickerAdapter2.StickerViewHolder holder = new StickerAdapter2.StickerViewHolder(View.inflate(AppContext.getContext(), R.layout.td, null));
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The two-argument bind routes through an empty payload list, which means a full bind.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position, List payloads) {
        final ImageView image;
        final ImageView overlay;
        final ProgressBar progressBar;
        image = ((StickerViewHolder) holder).image;
        overlay = ((StickerViewHolder) holder).overlay;
        progressBar = ((StickerViewHolder) holder).progressBar;
        // Captured at bind time; the click and download listeners below keep this position even if
        // the list later shifts.
        final Sticker sticker = stickers.get(position);

        if (payloads.isEmpty()) {
            // Cell state is set only once the preview has loaded. A failed load only clears the
            // click listener and leaves visibility as it was.
            ImageLoader2.getInstance().displayImage(sticker.getPreviewUrl(), new ImageViewAware(image), imageOptions, new ImageLoadListener2() {
                @Override
                public void onLoadingStarted(View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view) {
                    image.setOnClickListener(null);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Downloaded stickers hide both indicators and drop any click listener.
                    if (sticker.isDownloaded()) {
                        image.setOnClickListener(null);
                        image.setClickable(false);
                        progressBar.setVisibility(View.INVISIBLE);
                        overlay.setVisibility(View.INVISIBLE);
                        return;
                    }

                    // Queued alone or inside its group's zip: the cell only shows progress.
                    if (DownloadHelper.isInDownloadQueue(sticker) || DownloadHelper.isInDownloadQueue(group)) {
                        image.setClickable(false);
                        progressBar.setVisibility(View.VISIBLE);
                        overlay.setVisibility(View.INVISIBLE);
                    } else {
                        progressBar.setVisibility(View.INVISIBLE);
                        overlay.setVisibility(View.VISIBLE);
                        image.setClickable(true);

                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A reward-locked new group opens the alert and returns, so no
                                // download starts on this click; after the reward the user must
                                // click again.
                                if (group.isNew) {
                                    if (RewardVideoAlertDialog.isLocked(group.getUniqueName())) {
                                        RewardVideoAlertDialog.showAlert(activity, () -> grantReward(), group.getUniqueName(), null, "store", group.getFilePath("-store.webp"));
                                        return;
                                    }
                                }

                                // Per-click listener for this one sticker. It removes itself on
                                // success, failure, pause or cancel. The position is the one
                                // captured at bind time.
                                DownloadManager.DownloadListener listener = new DownloadManager.DownloadListener() {
                                    @Override
                                    public void onStart(DownloadTask task) {
                                        // A Handler made with no argument posts to the looper of
                                        // the calling thread, so the item update runs after this
                                        // callback returns.
                                        Handler handler = new Handler();
                                        handler.post(() -> notifyItemChanged(position, payload));
                                        // These direct hides happen first. The posted partial bind
                                        // then sets the state again from the queue check.
                                        overlay.setVisibility(View.INVISIBLE);
                                        progressBar.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onProgress(DownloadTask task, float rate) {

                                    }

                                    @Override
                                    public void onPause(DownloadTask task) {
                                        DownloadManager.getInstance().removeListener(sticker, this);
                                    }

                                    @Override
                                    public void onCancel(DownloadTask task) {
                                        DownloadManager.getInstance().removeListener(sticker, this);
                                    }

                                    @Override
                                    public void onComplete(DownloadTask task) {
                                        // Removes itself before posting the redraw, so later
                                        // events for this sticker no longer reach it.
                                        DownloadManager.getInstance().removeListener(sticker, this);
                                        Handler handler = new Handler();
                                        handler.post(() -> notifyItemChanged(position, payload));
                                    }

                                    @Override
                                    public void onFailed(DownloadTask task) {
                                        DownloadManager.getInstance().removeListener(sticker, this);
                                        Handler handler = new Handler();
                                        handler.post(() -> notifyItemChanged(position, payload));
                                    }
                                };

                                // Registered before startDownload is called, so it is in place for
                                // whatever events that call triggers.
                                DownloadManager.getInstance().addListener(sticker, listener);
                                Analytics.logEvent("Sticker_download", "name", sticker.fileName, "type", "single", "from", "detail_single");
                                Analytics.logEvent("store_effects_download");
                                // The callback methods are empty; this cell learns of progress and
                                // completion only through the listener above.
                                DownloadHelper.startDownload(activity, sticker, image.getDrawable(), new DownloadHelper.DownloadCallback() {
                                    @Override
                                    public void onProceed() {
                                    }

                                    @Override
                                    public void onFinish() {

                                    }

                                }, "details", false);
                            }

                            // Runs only with a rewardListener set. It informs that listener, then
                            // posts "storeStickerRewardSuccessNotification" carrying the group's
                            // unique name.
                            private void grantReward() {
                                if (rewardListener != null) {
                                    rewardListener.onRewardComplete();
                                    Broadcast broadcast = new Broadcast();
                                    broadcast.putString("groupUniqueName", group.getUniqueName());
                                    EventBus.post("storeStickerRewardSuccessNotification", broadcast);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onLoadingCancelled(View view) {

                }
            });
        } else {
            // Partial rebind: only refresh the download state of the item.
            Sticker item = stickers.get(position);
            if (item.isDownloaded()) {
                image.setClickable(false);
                // The partial path uses GONE where the full bind uses INVISIBLE.
                overlay.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else {
                // Unlike the full bind, this checks only the sticker's own queue entry, not the
                // group's.
                if (DownloadHelper.isInDownloadQueue(item)) {
                    progressBar.setVisibility(View.VISIBLE);
                    overlay.setVisibility(View.INVISIBLE);
                    image.setClickable(false);
                } else {
                    progressBar.setVisibility(View.GONE);
                    overlay.setVisibility(View.VISIBLE);
                    image.setClickable(true);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    /**
     * A non-static inner class, so every holder keeps a reference to its adapter.
     */
    final class StickerViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageView overlay;
        ProgressBar progressBar;

        StickerViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.b4n);
            this.overlay = (ImageView) itemView.findViewById(R.id.b4d);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.aca);
        }
    }

    /**
     * Called by grantReward after a reward video has unlocked the group.
     */
    public interface RewardListener {
        void onRewardComplete();
    }
}
