/*
 * Fills a RecyclerView strip with live-sticker thumbnails. Each bind starts loading the preview
 * image, and when it loads or fails, styles the item from the sticker's download state and
 * attaches the click handler. A tap on a downloaded sticker reports it to the listener and moves
 * the selection. A locked reward sticker goes through a reward dialog that later runs
 * startSticker, and any other sticker starts a download with downloadCallback registered so the
 * whole list is rebound as it progresses. selectedPosition, clickCount and downloadCount persist
 * across binds and clicks until resetState clears them.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantavel.colorcam.livesticker.LiveSticker;
import com.lantavel.colorcam.widget.NewMarkImageView;

import java.util.List;

public final class CameraStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Name of the sticker most recently chosen by a tap or a reward unlock; resetState sets it to
     * an empty string.
     */
    private String selectedKey;

    /**
     * Incremented on every accepted tap and sent with the click analytics event, so the count runs
     * until resetState.
     */
    int clickCount;
    /**
     * Adapter position whose selection indicator is shown; it starts at 0, so the first item looks
     * selected until another downloaded sticker is picked.
     */
    private int selectedPosition;
    /**
     * Counts only downloads started from the NONE state, and is reported with the download
     * analytics event.
     */
    private int downloadCount;

    private List<LiveSticker> stickers;
    /**
     * One options object is shared by every preview request this adapter makes.
     */
    private ImageOptions options = new ImageOptions();

    /**
     * Read in onCreateViewHolder, so it must be set before the list creates its views; holders
     * already created keep the old height, and the default 0 gives zero-height items.
     */
    public int itemHeight;

    Activity activity;

    /**
     * May be null; every call site checks it first.
     */
    StickerListener listener;

    // The start and end of a tapped sticker's download rebind every item, so each re-reads its
    // state: the progress bar while it downloads, then the ready or not-downloaded look.
    private DownloadManager.DownloadListener downloadCallback = new DownloadManager.DownloadListener() {
        @Override
        public void onStart(DownloadTask task) {
            notifyDataSetChanged();
        }

        @Override
        public void onComplete(DownloadTask task) {
            notifyDataSetChanged();
        }

        @Override
        public void onFailed(DownloadTask task) {
            notifyDataSetChanged();
        }

        @Override
        public void onCancel(DownloadTask task) {
            notifyDataSetChanged();
        }

        @Override
        public void onProcessFailed(DownloadTask task) {
            notifyDataSetChanged();
        }
    };

    public interface StickerListener {
        // button clicking
        void onUserInteraction();
        /**
         * Called only when a tapped or unlocked sticker is already downloaded, right before the
         * selection moves to it.
         */
        void onStickerReady(LiveSticker sticker);
    }

    public CameraStickerAdapter(Activity activity, List<LiveSticker> stickers, StickerListener listener) {
        this.activity = activity;
        this.stickers = stickers;
        this.listener = listener;
    }

    final class StickerViewHolder extends RecyclerView.ViewHolder {
        NewMarkImageView thumbnail;
        ImageView iconView;
        ProgressBar progressBar;
        ImageView badgeView;
        ImageView tagView;
        FrameLayout container;
        TextView selectedIndicator;

        StickerViewHolder(View itemView) {
            super(itemView);
            // The inflated layout must contain all of these ids with these view types, or the
            // casts fail.
            thumbnail = (NewMarkImageView) itemView.findViewById(R.id.agx);
            iconView = (ImageView) itemView.findViewById(R.id.agt);
            tagView = (ImageView) itemView.findViewById(R.id.agw);
            progressBar = (ProgressBar) itemView.findViewById(R.id.agv);
            badgeView = (ImageView) itemView.findViewById(R.id.agu);
            selectedIndicator = (TextView) itemView.findViewById(R.id.b12);
            container = (FrameLayout) itemView.findViewById(R.id.aby);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(AppContext.getContext())
                .inflate(R.layout.p4, parent, false);
        StickerViewHolder viewHolder = new StickerViewHolder(itemView);
        // Height is fixed here per holder, while width wraps the content.
        viewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final StickerViewHolder viewHolder = (StickerViewHolder) holder;
        final NewMarkImageView thumbnail = viewHolder.thumbnail;
        final ImageView iconView = viewHolder.iconView;
        final ImageView badgeView = viewHolder.badgeView;
        final ImageView tagView = viewHolder.tagView;
        final ProgressBar progressBar = viewHolder.progressBar;

        final LiveSticker sticker = stickers.get(position);

        // Compared on every bind, so a rebind after selectedPosition changes moves the indicator.
        if (selectedPosition == position) {
            viewHolder.selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedIndicator.setVisibility(View.INVISIBLE);
        }
        if (!sticker.skipConfigCheck) {
            SocialLinks.isFacebookEnabled();
        }
        iconView.setImageResource(R.drawable.a9i);
        if (NewMarkManager.getInstance().hasNewMarkFor(sticker)) {
            thumbnail.setShowNewMark(true);
        } else {
            thumbnail.setShowNewMark(false);
        }
        // Everything is hidden and taps are disabled until the preview request finishes, so a
        // recycled holder never shows the previous sticker's state. The setOnClickListener call in
        // the load callback makes the thumbnail clickable again.
        progressBar.setVisibility(View.INVISIBLE);
        iconView.setVisibility(View.INVISIBLE);
        badgeView.setVisibility(View.INVISIBLE);
        tagView.setVisibility(View.INVISIBLE);
        thumbnail.setClickable(false);

        ImageRequest imageRequest = ImageLoader3.with(activity).asDrawable().load(sticker.getFilePath("_preview.png")).apply(options);
        imageRequest.listener(new ImageLoadListener() {
            @Override
            public boolean onLoadFailed(ImageLoadError error) {
                // A failed preview still goes through the same state logic with a null resource,
                // so the item gets its look and its click handler without an image.
                onResourceReady(null);
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource) {
                // The state is read when the image arrives, not at bind time, so it reflects any
                // download that started in between.
                final int stickerState = getStickerState(sticker);

                // order matters
                if (stickerState == DOWNLOADED) {
                    thumbnail.setAlpha(1.f);
                    progressBar.setVisibility(View.INVISIBLE);
                    iconView.setVisibility(View.INVISIBLE);
                    badgeView.setVisibility(View.INVISIBLE);
                    tagView.setVisibility(View.INVISIBLE);
                } else if (stickerState == DOWNLOADING) {
                    thumbnail.setAlpha(0.5f);
                    progressBar.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.INVISIBLE);
                    badgeView.setVisibility(View.INVISIBLE);
                    tagView.setVisibility(View.INVISIBLE);
                } else if (sticker.autoDownload) {
                    thumbnail.setAlpha(0.5f);
                    progressBar.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.INVISIBLE);
                    badgeView.setVisibility(View.INVISIBLE);
                    tagView.setVisibility(View.INVISIBLE);

                    // An auto-download sticker starts downloading while being bound, and it is
                    // marked visited only when the download manager accepts the request.
                    final ResourceFile resourceFile = DownloadHelper.createLiveStickerInfo(sticker.name);
                    if (DownloadManager.getInstance().download(resourceFile)) {
                        NewMarkManager.getInstance().markVisited(sticker);
                    }
                } else {
                    thumbnail.setAlpha(1.f);
                    progressBar.setVisibility(View.INVISIBLE);
                    // A new or top-only badge, when its flag is on, takes precedence over the
                    // reward tag. A reward sticker shows both the icon and the tag, and any other
                    // sticker shows just the icon.
                    if ((sticker.isNew() && ConfigFlags.isPrimaryBadgeEnabled())
                            || (sticker.isTopOnly() && ConfigFlags.isSecondaryBadgeEnabled())) {
                        iconView.setVisibility(View.INVISIBLE);
                        badgeView.setVisibility(View.VISIBLE);
                        tagView.setVisibility(View.INVISIBLE);
                    } else if (sticker.requiresReward()) {
                        iconView.setVisibility(View.VISIBLE);
                        badgeView.setVisibility(View.INVISIBLE);
                        tagView.setVisibility(View.VISIBLE);
                    } else {
                        iconView.setVisibility(View.VISIBLE);
                        badgeView.setVisibility(View.INVISIBLE);
                        tagView.setVisibility(View.INVISIBLE);
                    }
                }

                // The lambda keeps the position from this bind; notifyDataSetChanged rebinds and
                // replaces it when the list changes.
                thumbnail.setOnClickListener(view -> onStickerClicked(sticker, position, viewHolder, view));

                return false;
            }
        });
        imageRequest.into(thumbnail);
    }

    /**
     * Nothing is redrawn here, so the indicator moves back to item 0 only on the next bind.
     */
    public void resetState() {
        selectedPosition = 0;
        downloadCount = 0;
        clickCount = 0;
        selectedKey = "";
    }

    static final int NONE = 0;
    static final int DOWNLOADING = 1;
    static final int DOWNLOADED = 2;

    /**
     * The queue is checked before availability, so a sticker that is being downloaded again
     * reports DOWNLOADING even if it is already available.
     */
    static int getStickerState(LiveSticker sticker) {
        final ResourceFile eResourceFile = DownloadHelper.createLiveStickerInfo(sticker.name);
        if (DownloadHelper.isInDownloadQueue(eResourceFile)) {
            return DOWNLOADING;
        }
        return sticker.isAvailable()? DOWNLOADED : NONE;
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    private void onStickerClicked(LiveSticker sticker, int position, final StickerViewHolder holder, View v) {
        // Taps arriving too soon after the last one are dropped before any state or analytics
        // changes.
        if (ClickDebouncer.isDoubleClick())
            return;

        if (listener != null) {
            listener.onUserInteraction();
        }

        clickCount++;
        // The class value can be null when the sticker has no similar groups (see
        // getPrimaryRecommendKey).
        Analytics.logEvent("livesticker_similar_recommend_click", "class", StickerRecommendHelper.getPrimaryRecommendKey(sticker.name), "count", "" + clickCount);

        // A tap on any item except the first turns off the recommendation guide flag and rebinds
        // every item.
        if (position != 0) {
            StickerRecommendHelper.hideRecommendGuide();
            notifyDataSetChanged();
        }

        // A locked reward sticker is not selected or downloaded here. Unlocking through the dialog
        // runs startSticker, which repeats the steps below without the debounce, the click count
        // or the guide change.
        if (sticker.requiresReward() && RewardVideoAlertDialog.isLocked(sticker.getUniqueName())) {
            RewardVideoAlertDialog.showAlert(activity, () -> { startSticker(sticker, holder);},
                    sticker.getUniqueName(), "livesticker", "camera", sticker.getFilePath("_store_preview.jpg"));
            return;
        }

        selectedKey = sticker.name;
        NewMarkManager.getInstance().markVisited(sticker);

        // onProceed hides a visible badge on this holder at once, then rebinds all items so each
        // redraws its state.
        final DownloadHelper.DownloadCallback callback = new DownloadHelper.DownloadCallback() {
            @Override public void onProceed() {
                if (holder.badgeView.getVisibility() == View.VISIBLE) {
                    holder.badgeView.setVisibility(View.INVISIBLE);
                }
                notifyDataSetChanged();
            }

            @Override public void onFinish() {}
        };

        final int stickerState = getStickerState(sticker);
        if (stickerState == DOWNLOADED) {
            if (listener != null) {
                listener.onStickerReady(sticker);
            }

            // indexOf relies on LiveSticker equality; a sticker not in the list gives -1, and then
            // no item shows the indicator.
            selectedPosition = stickers.indexOf(sticker);
            notifyDataSetChanged();

            return;
        }

        SocialLinks.isFacebookEnabled();

        // Only fresh downloads are counted; a sticker already in the queue still reaches
        // startDownload but adds nothing to downloadCount.
        if (stickerState == NONE) {
            downloadCount++;
            Analytics.logEvent("livesticker_similar_download", "class", StickerRecommendHelper.getPrimaryRecommendKey(sticker.name), "count", "" + downloadCount);
        }

        final ResourceFile resourceFile = DownloadHelper.createLiveStickerInfo(sticker.name);
        DownloadHelper.startDownload(activity, resourceFile, holder.thumbnail.getDrawable(), callback, "camera", false);
        // Registering downloadCallback makes every start, completion, failure or cancel of this
        // download rebind the whole list.
        DownloadManager.getInstance().addListener(resourceFile, downloadCallback);
    }

    /**
     * Runs after a reward unlock and repeats the selection and download steps of onStickerClicked,
     * so changes to one usually belong in both.
     */
    private void startSticker(LiveSticker sticker, final StickerViewHolder holder) {
        selectedKey = sticker.name;
        NewMarkManager.getInstance().markVisited(sticker);

        final DownloadHelper.DownloadCallback callback = new DownloadHelper.DownloadCallback() {
            @Override
            public void onProceed() {
                if (holder.badgeView.getVisibility() == View.VISIBLE) {
                    holder.badgeView.setVisibility(View.INVISIBLE);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
            }
        };

        final int stickerState = getStickerState(sticker);
        if (stickerState == DOWNLOADED) {
            if (listener != null) {
                listener.onStickerReady(sticker);
            }

            selectedPosition = stickers.indexOf(sticker);
            notifyDataSetChanged();

            return;
        }

        SocialLinks.isFacebookEnabled();

        if (stickerState == NONE) {
            downloadCount++;
            Analytics.logEvent("livesticker_similar_download", "class",
                    StickerRecommendHelper.getPrimaryRecommendKey(sticker.name), "count", "" + downloadCount);
        }

        final ResourceFile resourceFile = DownloadHelper.createLiveStickerInfo(sticker.name);
        DownloadHelper.startDownload(activity, resourceFile, holder.thumbnail.getDrawable(), callback, "camera", false);
        DownloadManager.getInstance().addListener(resourceFile, downloadCallback);
    }
}
