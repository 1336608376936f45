/*
 * Binds each FilterInfo item into a card whose cover and preview images are sized from the screen
 * width, and turns taps on its icons into selection, download or reward prompts. createViewHolder
 * sets the card height, and bindViewHolder does a full bind when the payload list is empty or a
 * partial one otherwise. A full bind sets the icons and texts and loads the thumbnail into the
 * cover. When the thumbnail is ready it loads an "-original" image into the preview, and once that
 * arrives it adds a press-and-release handler to the cover. Icon clicks go through onItemClick,
 * which ends in the recommendation flow, a reward alert or selectOrDownload, and the last of these
 * either tells the listener or starts a download. selectedFilter is read once from
 * RecommendManager in the constructor and only steers onItemClick.
 */
package com.priledor.style.picscollage;

import android.support.v4.view.ViewCompat;

import com.bumptech.glide.request.RequestOptions;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.colorcam.engine.filter.FilterInfo;

import java.util.List;

public final class FilterAdapter3 extends ItemDelegate {
    /**
     * Gets a filter only from selectOrDownload, and only when its file is available; it may be
     * null.
     */
    private FilterListAdapter.OnFilterSelectedListener listener;
    /**
     * Refreshed after a download proceeds and after each recommendation callback; every use checks
     * it for null.
     */
    DataSetChangeListener adapter;
    /**
     * Read once, in pixels, when the delegate is built. It sets the card height and the preview's
     * target width.
     */
    private int screenWidth = AppContext.getContext().getResources().getDisplayMetrics().widthPixels;
    /**
     * Written by each createViewHolder; bindViewHolder passes it as the preview's target height.
     */
    private int itemHeight;
    private final Drawable placeholder = new ColorDrawable(0xffe8e8e8);
    /**
     * Options for the "-original" preview load: memory and disk caching, EXACTLY scaling.
     */
    ImageOptions2 imageOptions;
    /**
     * Stays null if there was no current recommendation. In that case equals(selectedFilter) is
     * false, and the recommendation path in onItemClick is never taken.
     */
    private FilterInfo selectedFilter;

    private Activity activity;

    public FilterAdapter3(Activity activity, FilterListAdapter.OnFilterSelectedListener listener, DataSetChangeListener adapter) {
        ImageOptions2.BitmapLoadOptionsBuilder optionsBuilder = new ImageOptions2.BitmapLoadOptionsBuilder();
        optionsBuilder.cacheInMemory = true;
        optionsBuilder.cacheOnDisk = true;
        optionsBuilder.scaleType = ImageScaleType.EXACTLY;
        this.imageOptions = optionsBuilder.build();
        this.listener = listener;
        this.adapter = adapter;
        this.activity = activity;
        RecommendItem recommendItem = RecommendManager.getInstance().getCurrentItem();
        if (recommendItem != null) {
            selectedFilter = recommendItem.filter;
        }
    }

    /**
     * && binds tighter than ||, so this is (asset filter and asset flag) or (usable and package
     * flag). When it is true, the bind code and updateButton show lockIcon in place of
     * progressButton.
     */
    private static boolean isUnlocked(FilterInfo filterInfo) {
        return filterInfo.isFromAssets && ConfigFlags.isAssetFilterEnabled()
                || filterInfo.isUsable() && ConfigFlags.isPackageFilterEnabled();
    }

    @Override
    public boolean isForViewType(Object o) {
        return true;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(android.view.ViewGroup parent) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.l5, parent, false);
        FilterViewHolder holder = new FilterViewHolder(root);
        // Height is 29/54 of the screen width, truncated by the int cast: a width of 1080 gives
        // about 580 px. It is written to the shared field on every create.
        itemHeight = (int) (screenWidth * ((float) 29 / 54));
        holder.cover.getLayoutParams().height = itemHeight;
        // The preview gets the same height as the cover, so the ImageSize built in the bind
        // matches both.
        holder.previewImage.getLayoutParams().height = itemHeight;
        return holder;
    }

    @Override
    public void bindViewHolder(final Object item, final RecyclerView.ViewHolder vh, List payloads,
                         boolean clickable, boolean longClickable) {
        // Using a final copy to avoid casting every time.
        final FilterInfo info = (FilterInfo) item;
        final FilterViewHolder holder = (FilterViewHolder) vh;

        // Rebind the entire view
        if (payloads.isEmpty()) {

            if (NewMarkManager.getInstance().hasNewMarkFor(info)) {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            } else {
                holder.downloadIcon.setVisibility(View.GONE);
            }

            // updateButton, called a few lines down, sets lockIcon and progressButton visibility
            // again, so its result is what stays.
            if (isUnlocked(info)) {
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.progressButton.setVisibility(View.GONE);
            } else {
                holder.lockIcon.setVisibility(View.GONE);
                holder.progressButton.setVisibility(View.VISIBLE);
            }

            holder.title.setText(info.filterName);
            holder.subtitle.setText(info.previewUrl != null ? info.previewUrl : "");
            holder.label.setVisibility(View.GONE);
            // The subtitle text is filled from previewUrl but then hidden, together with the
            // label.
            holder.subtitle.setVisibility(View.GONE);

            // A cover tap does not select anything. It only clears a visible new mark, and only
            // for a filter that isUnlocked rejects.
            holder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.downloadIcon.getVisibility() == View.VISIBLE) {
                        if (!isUnlocked(info)) {
                            holder.downloadIcon.setVisibility(View.GONE);
                            NewMarkManager.getInstance().markVisited(info);
                        }
                    }
                }
            });

            updateButton(info, holder);
            // One handler serves the lock, progress and store icons; updateButton decides which of
            // them is visible.
            View.OnClickListener innerListener = view -> onItemClick(info, holder, view);
            holder.lockIcon.setOnClickListener(innerListener);
            holder.progressButton.setOnClickListener(innerListener);
            holder.storeIcon.setOnClickListener(innerListener);

            // Sizes the preview load to the full screen width and the current itemHeight.
            final ImageSize imageSize = new ImageSize(screenWidth, itemHeight);
            ImageRequest request = ImageLoader3.with(activity).load(info.getThumbnailUrl());
            request.listener(new ImageLoadListener() {
                @Override
                public boolean onResourceReady(Object resource) {
                    // Package filters read from their group directory, and the rest from the
                    // remote base plus "FilterOriginal/". For a package filter named "Sky", the
                    // path is the group directory followed by "Sky-original.webp".
                    ImageLoader2.getInstance().displayImage(
                            info.isPackageFilter() ? info.getGroupDirectory() + info.filterName + "-original" + ".webp"
                                    : FilterRepository.getRemoteFilterUrl() + "FilterOriginal/" + info.displayName + "-original" + ".webp",
                            new ImageViewAware(holder.previewImage),
                            imageOptions, imageSize, new ImageLoadListener2() {
                                @Override
                                public void onLoadingStarted(View view) {

                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view) {

                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // The handler is added only after the original image has
                                    // loaded. Before that, pressing the cover does nothing
                                    // special.
                                    holder.cover.setOnTouchListener(new View.OnTouchListener() {
                                        // One animator slot per installed handler, replaced on
                                        // every release.
                                        private ValueAnimator revealAnim;

                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            // A press hides the cover at once and stops any reveal
                                            // still running. Cancelling a reveal first restores
                                            // the full-width clip, but the cover is invisible
                                            // anyway.
                                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                                holder.cover.setVisibility(View.INVISIBLE);
                                                if (revealAnim != null && revealAnim.isRunning()) {
                                                    revealAnim.cancel();
                                                }
                                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                                // The previous animator is cancelled before a new
                                                // one is made, so two animators never set clip
                                                // bounds on the cover at the same time.
                                                if (revealAnim != null) {
                                                    revealAnim.cancel();
                                                }
                                                revealAnim = createRevealAnimator(holder);
                                                revealAnim.start();
                                                // The cover becomes visible right away, clipped by
                                                // the new animator from the left edge out to its
                                                // full width over one second.
                                                holder.cover.setVisibility(View.VISIBLE);
                                            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                                // A cancelled gesture shows the cover again with no
                                                // reveal and leaves the current clip as it is.
                                                holder.cover.setVisibility(View.VISIBLE);
                                            }
                                            // Returning false leaves the event unconsumed, so the
                                            // cover's click listener still gets taps.
                                            return false;
                                        }
                                    });
                                }

                                @Override
                                public void onLoadingCancelled(View view) {

                                }
                            });

                    return false;
                }

                @Override
                public boolean onLoadFailed(ImageLoadError error) {
                    return false;
                }
            });
            // The placeholder shows in the cover until the thumbnail arrives, and the preview
            // chain above starts from that thumbnail's ready callback.
            request.apply(RequestOptions.placeholderOf(placeholder)).into(holder.cover);
        } else {
            // The checks 101 and -1 match Integer payloads. Any other payload is treated as
            // progress: the first element must be a Float, or the cast throws.
            if (payloads.contains(101)) {
                updateButton(info, holder);
            } else if (payloads.contains(-1)) {
                updateButton(info, holder);
            } else {
                // Only the first payload is read, so when several progress updates are batched,
                // the earliest one in the list is shown.
                float progress = (Float) payloads.get(0);
                holder.progressButton.setProgress(progress);
            }
        }
    }

    /**
     * Animates 0 to 1 over 1000 ms with no repeat. Each frame passes ViewCompat.setClipBounds a rect from the left
     * edge to value × width. For example, a width of 400 at 0.25 gives Rect(0, 0, 100, height). A
     * cancel passes the full width.
     */
    final ValueAnimator createRevealAnimator(final FilterViewHolder holder) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1.0f);
        animator.setDuration(1000);
        animator.setRepeatCount(0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ViewCompat.setClipBounds(holder.cover, new Rect(0, 0, (int) (1.0f * holder.cover.getWidth()), holder.cover.getHeight()));
                super.onAnimationCancel(animation);
            }
        });

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator va) {
                // Clamping keeps the clip width between 0 and the full width of the cover.
                final float value = Math.max(0f, Math.min(1f, (Float) va.getAnimatedValue()));
                ViewCompat.setClipBounds(holder.cover, new Rect(0, 0, (int) (value * holder.cover.getWidth()), holder.cover.getHeight()));
            }
        });

        return animator;
    }

    /**
     * A repeat tap inside the debounce window is dropped. The recommended filter goes through the
     * recommendation flow; other filters go through the reward check.
     */
    private void onItemClick(final FilterInfo filterInfo, final FilterViewHolder holder, View v) {
        if (ClickDebouncer.isDoubleClick()) {
            return;
        }

        if (filterInfo.equals(selectedFilter)) {

            // The recommended filter, once its file is on the device, is selected like any other.
            if (filterInfo.isFileAvailable()) {
                selectOrDownload(filterInfo, holder);
                return;
            }

            // Each outcome refreshes the list. Only a shown recommendation also selects or
            // downloads its filter; a cancel just redraws.
            RecommendManager.getInstance().show(activity, new RecommendManager.RecommendListener() {
                @Override
                public void onItemShown(RecommendItem recommendItem) {
                    if (recommendItem.filter != null) {
                        selectOrDownload(recommendItem.filter, holder);
                        if (adapter != null) {
                            adapter.notifyDataSetChangedNow();
                        }
                    }
                }

                @Override
                public void onItemCancelled(RecommendItem recommendItem) {
                    if (recommendItem.filter != null) {
                        if (adapter != null) {
                            adapter.notifyDataSetChangedNow();
                        }
                    }
                }

                @Override
                public void onItemUnlocked(RecommendItem recommendItem) {
                    if (recommendItem.filter != null) {
                        // Clearing isNew makes the next updateButton take the non-new branch, so
                        // the store icon is not shown again for this filter.
                        recommendItem.filter.isNew = false;
                        if (adapter != null) {
                            adapter.notifyDataSetChangedNow();
                        }
                    }
                }
            });

            return;
        }

        // A new filter that is still reward-locked opens the reward alert, and the reward runs
        // rebind. Every other case goes straight to selectOrDownload.
        if (filterInfo.isNew && RewardVideoAlertDialog.isLocked(filterInfo.getUniqueName())) {
            RewardVideoAlertDialog.showAlert(activity, () -> rebind(filterInfo, holder), filterInfo.getUniqueName(), "filter", "store", filterInfo.getThumbnailUrl());
        } else {
            selectOrDownload(filterInfo, holder);
        }
    }

    /**
     * Called after a reward. It redraws the buttons and starts a download only if the file is
     * missing; a filter already on the device is not selected here.
     */
    private void rebind(FilterInfo filterInfo, FilterViewHolder holder) {
        updateButton(filterInfo, holder);

        if (!filterInfo.isFileAvailable()) {
            selectOrDownload(filterInfo, holder);
        }
    }

    /**
     * An available file clears the new mark and reports the filter to the listener. Otherwise the
     * download starts, with the cover's current drawable and the arguments "store" and true.
     */
    final void selectOrDownload(final FilterInfo filterInfo, final FilterViewHolder holder) {
        if (filterInfo.isFileAvailable()) {

            if (holder.downloadIcon.getVisibility() == View.VISIBLE) {
                holder.downloadIcon.setVisibility(View.GONE);
                NewMarkManager.getInstance().markVisited(filterInfo);
            }

            if (listener != null) {
                listener.onFilterSelected(filterInfo);
            }
        } else {
            Analytics.logEvent("store_effects_download");
            DownloadHelper.startDownload(activity, DownloadHelper.createFilterInfo(filterInfo)
                    , holder.cover.getDrawable(), new DownloadHelper.DownloadCallback() {
                        @Override
                        public void onProceed() {
                            // Proceeding with the download hides the lock icon, then redraws the
                            // whole list.
                            if (holder.lockIcon.getVisibility() == View.VISIBLE) {
                                holder.lockIcon.setVisibility(View.GONE);
                            }
                            if (adapter != null) {
                                adapter.notifyDataSetChangedNow();
                            }
                        }

                        @Override
                        public void onFinish() {
                            // When the download finishes, the new mark is cleared only if it is
                            // still showing in this holder.
                            if (holder.downloadIcon.getVisibility() == View.VISIBLE) {
                                holder.downloadIcon.setVisibility(View.GONE);
                                NewMarkManager.getInstance().markVisited(filterInfo);
                            }
                        }
                    }, "store", true);
        }
    }

    /**
     * Resets the card to a visible progress button with both icons hidden, styles it by file
     * availability, then may swap it for one icon. Not new and isUnlocked gives the lock icon. New
     * and reward-locked gives the store icon. New, not locked and isUnlocked gives the lock icon.
     * Any other case keeps the progress button.
     */
    private static void updateButton(FilterInfo info, FilterViewHolder holder) {
        Resources resources = AppContext.getContext().getResources();
        int color = resources.getColor(R.color.fo);

        holder.progressButton.reset();
        holder.progressButton.setVisibility(View.VISIBLE);
        holder.storeIcon.setVisibility(View.GONE);
        holder.lockIcon.setVisibility(View.GONE);

        if (info.isFileAvailable()) {
            holder.progressButton.setText(R.string.ev);
            holder.progressButton.setTextColor(Color.WHITE);
            // Available: a filled ripple background in the colour fo with white text. Missing: a
            // card background with text in that colour. The ol dimension goes in as a float here
            // and as a truncated int in the other branch.
            holder.progressButton.setBackgroundDrawable(ButtonDrawables.createColoredRippleDrawable(color, resources.getDimension(R.dimen.ol)));
        } else {
            holder.progressButton.setText(R.string.azi);
            holder.progressButton.setTextColor(color);
            holder.progressButton.setBackgroundDrawable(ButtonDrawables.createCardDrawable(color, (int) resources.getDimension(R.dimen.ol)));
        }

        if (!info.isNew) {
            if (isUnlocked(info)) {
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.progressButton.setVisibility(View.GONE);
            }
        } else { // New filter
            if (RewardVideoAlertDialog.isLocked(info.getUniqueName())) {
                holder.storeIcon.setVisibility(View.VISIBLE);
                holder.progressButton.setVisibility(View.GONE);
            } else {
                if (isUnlocked(info)) {
                    holder.lockIcon.setVisibility(View.VISIBLE);
                    holder.progressButton.setVisibility(View.GONE);
                }
            }
        }
    }
}
