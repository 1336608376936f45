/*
 * Fills a horizontal RecyclerView with a header cell at position 0 and one sticker cell for each
 * BeautyStickerItem, so adapter position p shows stickers.get(p - 1). Binding loads each preview
 * from the edit directory or from assets, starts automatic downloads for highlighted stickers, and
 * shows one of three states: progress, lock, or the image view, which is hidden once the resource
 * is ready. A thumbnail becomes clickable only after its preview loads. A click then asks for a
 * reward when the sticker is locked, starts a manual download when it is missing, or passes its
 * bitmaps to the ShareListener and moves the selection. Download listeners are kept per asset, and
 * on completion they rebind their row with a payload.
 */
package com.priledor.style.picscollage;

import android.support.v7.content.res.AppCompatResources;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.priledor.style.picscollage.ImageOptions2.BitmapLoadOptionsBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

public final class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public FollowUsDialog stickerListener;
    Activity activity;
    /**
     * When false, sticker clicks do nothing and the header does not call onFinish, although the
     * header still moves the selection back to 0.
     */
    boolean clickEnabled;
    /**
     * Keyed by each sticker's resource asset, so repeated binds and clicks reuse one listener per
     * asset instead of creating a new one each time.
     */
    public Map<DownloadTask, StickerDownloadListener> downloadListeners;
    private ImageOptions2 displayOptions;
    private List<BeautyStickerItem> stickers;
    /**
     * An adapter position; 0 means the header is selected, which is the starting state.
     */
    private int selectedPosition;
    private ShareListener selectionListener;

    /**
     * Thumbnails use both memory and disk caching and show a placeholder drawable until they load.
     */
    public StickerAdapter(List<BeautyStickerItem> list, ShareListener selectionListener, Activity activity) {
        BitmapLoadOptionsBuilder optionsBuilder = new BitmapLoadOptionsBuilder();
        optionsBuilder.cacheInMemory = true;
        optionsBuilder.placeholder = AppCompatResources.getDrawable(AppContext.getContext(), R.drawable.co);
        optionsBuilder.scaleType = ImageScaleType.SCALED;
        optionsBuilder.cacheOnDisk = true;
        this.displayOptions = optionsBuilder.build();
        this.stickers = new ArrayList();
        this.selectedPosition = 0;
        this.clickEnabled = true;
        this.downloadListeners = new HashMap();
        // Keeps the caller's list itself, so changes the caller makes to it show here after a
        // notify call.
        this.stickers = list;
        this.selectionListener = selectionListener;
        this.activity = activity;
    }

    /**
     * View type 100 is the header; every other type gets a sticker cell. Both are one 5.5th of the
     * screen width, so a 1080px screen gives (int) 196.36 = 196px.
     */
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 100) {
            View headerView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.qi, viewGroup, false);
            LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams((int) (viewGroup.getContext().getResources().getDisplayMetrics().widthPixels / 5.5f), ViewGroup.LayoutParams.MATCH_PARENT);
            headerView.setLayoutParams(headerParams);
            HeaderHolder headerHolder = new HeaderHolder(headerView);
            headerHolder.headerImage.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    StickerAdapter.this.resetSelection(view);
                }
            });
            return headerHolder;
        }
        View stickerView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.f8, viewGroup, false);
        RecyclerView.LayoutParams stickerParams = new RecyclerView.LayoutParams((int) (viewGroup.getContext().getResources().getDisplayMetrics().widthPixels / 5.5f), ViewGroup.LayoutParams.MATCH_PARENT);
        stickerView.setLayoutParams(stickerParams);
        return new StickerHolder(stickerView);
    }

    /**
     * Selects the header: it tells the listener to finish, then rebinds both the header and the
     * previously selected cell so their backgrounds and overlays update.
     */
    private void resetSelection(View view) {
        if (selectionListener != null && clickEnabled) {
            selectionListener.onFinish();
        }
        int previousPosition = selectedPosition;
        selectedPosition = 0;
        notifyItemChanged(0);
        notifyItemChanged(previousPosition);
    }

    // Position 0 is the header item
    public final int getItemViewType(int position) {
        // 100 is the value onCreateViewHolder checks to inflate the header layout.
        if (position == 0) {
            return 100;
        }
        return super.getItemViewType(position);
    }

    /**
     * The header only shows its selected or unselected background. A sticker cell shows the
     * selection overlay, its preview, its download state and its lock state.
     */
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            if (selectedPosition == 0) {
                headerHolder.headerImage.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.a9n));
            } else {
                headerHolder.headerImage.setBackground(AppContext.getContext().getResources().getDrawable(R.drawable.a9m));
            }
        } else {
            StickerHolder stickerHolder = (StickerHolder) holder;
            if (this.selectedPosition == position) {
                stickerHolder.selectionOverlay.setVisibility(View.VISIBLE);
                stickerHolder.gifView.setVisibility(View.VISIBLE);
            } else {
                stickerHolder.selectionOverlay.setVisibility(View.GONE);
                stickerHolder.gifView.setVisibility(View.GONE);
            }
            // Shifts by one because the header takes position 0; position 1 is the first sticker.
            BeautyStickerItem beautyStickerItem = this.stickers.get(position - 1);

            SocialLinks.isShareEnabled();

            stickerHolder.image.setImageResource(R.drawable.a27);
            ViewGroup.LayoutParams imageParams = stickerHolder.image.getLayoutParams();
            imageParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            stickerHolder.image.setLayoutParams(imageParams);
            ImageLoader2 imageLoader = ImageLoader2.getInstance();
            // Downloaded previews live under a folder named after the category with a _webp
            // suffix; for category "cute" and preview "cat1" the path ends in cute_webp/cat1.webp.
            String imagePath = BeautyStickerItem.getEditDirectory() + beautyStickerItem.category + "_" + "webp" + File.separator + beautyStickerItem.previewName + "." + "webp";
            // Preset stickers ship in assets under BeautyStickers/category/, so the edit-directory
            // path is replaced by a wrapped asset path.
            if (beautyStickerItem.isPreset()) {
                String assetPath = "BeautyStickers" + File.separator + beautyStickerItem.category + File.separator + beautyStickerItem.previewName + ".webp";
                imagePath = ImageSource2.ImageSourceType.ASSETS.wrap(assetPath);
            }
            imageLoader.displayImageInto(imagePath, new ImageViewAware(stickerHolder.thumbnail), this.displayOptions, new StickerImageListener(beautyStickerItem, position));
            // Highlighted stickers download on their own the first time they are bound without a
            // ready resource. The queue check stops a rebind from starting the same download
            // twice.
            if (beautyStickerItem.isHighlighted() && !beautyStickerItem.isResourceReady()
                    && !DownloadHelper.isInDownloadQueue(beautyStickerItem.resource)) {
                Analytics.logEvent("edit_sticker_download_begin", "type", "auto");
                StickerAsset stickerAsset = beautyStickerItem.resource;
                // The listener keeps the position it was created with, and onComplete and onFailed
                // rebind that row.
                StickerDownloadListener downloadListener = this.downloadListeners.get(stickerAsset);
                if (downloadListener == null) {
                    downloadListener = new StickerDownloadListener(beautyStickerItem, position);
                    this.downloadListeners.put(stickerAsset, downloadListener);
                }
                DownloadManager.getInstance().addListener(stickerAsset, downloadListener);
                DownloadManager.getInstance().download(stickerAsset);
            }
            // Ready or highlighted stickers hide the image view and the progress bar, a queued
            // download shows the progress bar, and in any other case the image view is shown.
            if (beautyStickerItem.isResourceReady() || beautyStickerItem.isHighlighted()) {
                stickerHolder.image.setVisibility(View.GONE);
                stickerHolder.progress.setVisibility(View.GONE);
            } else if (DownloadHelper.isInDownloadQueue(beautyStickerItem.resource)) {
                stickerHolder.image.setVisibility(View.GONE);
                stickerHolder.progress.setVisibility(View.VISIBLE);
            } else {
                stickerHolder.image.setVisibility(View.VISIBLE);
                stickerHolder.progress.setVisibility(View.GONE);
            }
            // A sticker with a badge that is still locked shows the lock icon and hides the image
            // view, whatever the download state set above.
            if (!beautyStickerItem.showBadge || !RewardVideoAlertDialog.isLocked(beautyStickerItem.getKey())) {
                stickerHolder.lockIcon.setVisibility(View.GONE);
                return;
            } else {
                stickerHolder.lockIcon.setVisibility(View.VISIBLE);
                stickerHolder.image.setVisibility(View.GONE);
                return;
            }

        }
    }

    /**
     * Called from a click on a missing, non-highlighted sticker. It registers the shared per-asset
     * listener before starting the download, and the rebind at the end switches the cell to the
     * queued progress state.
     */
    private void startManualDownload(Activity activity, BeautyStickerItem beautyStickerItem, int position, Drawable drawable) {
        Analytics.logEvent("edit_sticker_download_begin", "type", "manual", "manual_feature", beautyStickerItem.category);
        StickerAsset stickerAsset = beautyStickerItem.resource;
        StickerDownloadListener downloadListener = this.downloadListeners.get(stickerAsset);
        if (downloadListener == null) {
            downloadListener = new StickerDownloadListener(beautyStickerItem, position);
            this.downloadListeners.put(stickerAsset, downloadListener);
        }
        DownloadManager.getInstance().addListener(stickerAsset, downloadListener);
        DownloadHelper.startDownload(activity, stickerAsset, drawable, null, "edit", false);
        notifyItemChanged(position);
    }

    /**
     * Handles a click on a loaded thumbnail. A downloaded sticker is sent to the listener and
     * selected, unless it is already selected, in which case it gets onStart. A sticker that is
     * missing and not highlighted starts a manual download. A highlighted sticker that is missing
     * does nothing, since its download started automatically on bind.
     */
    private void handleStickerClick(BeautyStickerItem sticker, int position, View view, Bitmap bitmap) {
        StickerAsset stickerAsset = sticker.resource;
        boolean downloaded = stickerAsset.isDownloaded();
        boolean isHighlighted = sticker.isHighlighted();
        if (downloaded) {
            if (this.selectedPosition != position) {
                Bitmap previewBitmap = stickerAsset.loadBitmap();
                List<Bitmap> bitmaps;
                // A missing or zero-sized bitmap gives an empty list. The loop below then finds no
                // invalid entry, so onShare still runs, with empty lists and an empty directory.
                if (previewBitmap == null || previewBitmap.getWidth() <= 0 || previewBitmap.getHeight() <= 0) {
                    bitmaps = Collections.emptyList();
                } else {
                    bitmaps = new ArrayList<>();
                    bitmaps.add(previewBitmap);
                    // A paired sticker sends two bitmaps: the same bitmap twice when the pair is
                    // identical, or the original plus the one built by createPairBitmap.
                    if (stickerAsset.hasPair) {
                        if (stickerAsset.pairIdentical) {
                            bitmaps.add(previewBitmap);
                        } else {
                            bitmaps.add(StickerAsset.createPairBitmap(previewBitmap));
                        }
                    }
                }

                List<String> fileNames = new ArrayList<>();
                String directory = "";
                boolean allValid = true;
                int index = 0;
                // index grows only for valid bitmaps, so a pair is named baseName_0.webp and
                // baseName_1.webp. Any invalid bitmap clears allValid and blocks onShare.
                for (Bitmap item : bitmaps) {
                    if (item != null && item.getWidth() > 0 && item.getHeight() > 0) {
                        fileNames.add(stickerAsset.baseName + "_" + index + ".webp");
                        directory = stickerAsset.directory;
                        index++;
                    } else {
                        allValid = false;
                    }
                }

                if (allValid && selectionListener != null) {
                    selectionListener.onShare(bitmaps, directory, fileNames, view);
                }
            } else {
                // Clicking the sticker that is already selected calls onStart instead of sending
                // the bitmaps again.
                selectionListener.onStart();
            }
            // Rebinds both the newly selected cell and the previous one so that only one overlay
            // stays visible.
            int previousPosition = this.selectedPosition;
            this.selectedPosition = position;
            notifyItemChanged(position);
            notifyItemChanged(previousPosition);
        } else if (!isHighlighted) {
            SocialLinks.isShareEnabled();
            // The loaded thumbnail bitmap is wrapped as a drawable and passed to the download
            // helper together with the asset.
            startManualDownload(this.activity, sticker, position, new BitmapDrawable(AppContext.getContext().getResources(), bitmap));
        }
    }

    /**
     * A non-empty payload on a sticker row comes from a finished download. It only hides the image
     * view and the progress bar, without reloading the preview; every other case does a full bind.
     */
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (position != 0) {
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                StickerHolder stickerHolder = (StickerHolder) holder;
                stickerHolder.image.setVisibility(View.GONE);
                stickerHolder.progress.setVisibility(View.GONE);
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    /**
     * One more than the sticker count because of the header; an empty list still shows the header.
     */
    public final int getItemCount() {
        return this.stickers.size() + 1;
    }

    final class HeaderHolder extends RecyclerView.ViewHolder {
        ImageView headerImage;

        HeaderHolder(View view) {
            super(view);
            this.headerImage = (ImageView) view.findViewById(R.id.alp);
        }
    }

    /**
     * Reacts only to completion and failure. Each first removes itself from the DownloadManager
     * but stays in downloadListeners, so a later bind adds it back.
     */
    final class StickerDownloadListener implements DownloadManager.DownloadListener {
        BeautyStickerItem sticker;
        int position;

        StickerDownloadListener(BeautyStickerItem sticker, int position) {
            this.sticker = sticker;
            this.position = position;
        }

        public final void onStart(DownloadTask downloadable) {
        }

        public final void onCancel(DownloadTask downloadable) {
        }

        public final void onProgress(DownloadTask downloadable, float progress) {
        }

        public final void onPause(DownloadTask downloadable) {
        }

        /**
         * The payload makes onBindViewHolder take the light path, which hides the image view and
         * the progress bar.
         */
        public final void onComplete(DownloadTask downloadable) {
            DownloadManager.getInstance().removeListener(downloadable, this);
            notifyItemChanged(position, new Object());
        }

        /**
         * Highlighted stickers are not rebound on failure; other stickers get a full bind, which
         * shows the image view again now that the asset is no longer queued.
         */
        public final void onFailed(DownloadTask downloadable) {
            DownloadManager.getInstance().removeListener(downloadable, this);
            if (!sticker.isHighlighted()) {
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Holds the views of one sticker cell, found by id in the inflated layout.
     */
    final class StickerHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, image, selectionOverlay, lockIcon;
        ProgressBar progress;
        GifImageView gifView;

        StickerHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.hp);
            this.image = (ImageView) view.findViewById(R.id.zw);
            this.progress = (ProgressBar) view.findViewById(R.id.zy);
            this.selectionOverlay = (ImageView) view.findViewById(R.id.b4e);
            this.gifView = (GifImageView) view.findViewById(R.id.b4f);
            this.lockIcon = (ImageView) view.findViewById(R.id.aww);
        }
    }

    /**
     * Makes the thumbnail clickable only after its preview has loaded, and carries the sticker and
     * position into the click.
     */
    final class StickerImageListener implements ImageLoadListener2 {
        BeautyStickerItem sticker;
        int position;

        StickerImageListener(BeautyStickerItem sticker, int position) {
            this.sticker = sticker;
            this.position = position;
        }

        /**
         * Clears any click listener left from an earlier bind of a recycled cell, so it cannot
         * fire while the new preview loads.
         */
        public final void onLoadingStarted(View view) {
            view.setOnClickListener(null);
        }

        public final void onLoadingFailed(String imageUri, View view) {
        }

        public final void onLoadingCancelled(View view) {
        }

        /**
         * Captures the loaded bitmap so a click can hand it to handleStickerClick or the manual
         * download.
         */
        public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
            if (view == null) {
                return;
            }
            view.setOnClickListener(new StickerClickListener(view, bitmap));
        }

        private void onStickerClick(View view, Bitmap bitmap, View clickedView) {
            if (clickEnabled) {
                // A locked sticker with a badge first shows the reward dialog, and the click goes
                // on only after the reward completes.
                if (sticker.showBadge && RewardVideoAlertDialog.isLocked(sticker.getKey())) {
                    RewardVideoAlertDialog.show(activity, new RewardVideoAlertDialog.OnRewardCompletedListener() {
                        public final void onRewardCompleted() {
                            applySticker(view, bitmap);
                        }
                    }, sticker.getKey(), null, "edit");
                } else {
                    handleStickerClick(sticker, position, view, bitmap);
                }
            }
        }

        /**
         * Called when the reward completes; the sticker and position are still the ones captured
         * at bind time.
         */
        private void applySticker(View view, Bitmap bitmap) {
            handleStickerClick(sticker, position, view, bitmap);
        }

        /**
         * Passes the view and bitmap stored at load time. The view that was clicked is also passed
         * on, but onStickerClick does not use it.
         */
        final class StickerClickListener implements View.OnClickListener {
            Bitmap bitmap;
            View view;

            StickerClickListener(View view, Bitmap bitmap) {
                this.view = view;
                this.bitmap = bitmap;
            }

            public final void onClick(View view) {
                StickerImageListener.this.onStickerClick(this.view, this.bitmap, view);
            }
        }

    }
}
