/*
 * Builds and binds store rows for sticker groups, sizing each cover as a square from the screen
 * width and loading it through ImageLoader2. A full bind sets the badges, title, action button,
 * two click handlers and cover; a partial bind only redraws the button or shows download progress.
 * The action button opens the reward dialog for a reward-locked group, hands a downloaded group to
 * the listener, or starts a download. A tap on the row area passes the group to onGroupClick.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.colorcam.sticker.StickerGroup;

import java.util.List;

public final class StickerGroupDelegate extends ItemDelegate {
  private ImageOptions2 imageOptions;
  private int imageWidth;
  private int imageHeight;

  StickerGroupAdapter2.OnStickerGroupActionListener listener;
  DataSetChangeListener adapter;
  Activity activity;

  public StickerGroupDelegate(Activity activity,
                              StickerGroupAdapter2.OnStickerGroupActionListener listener, DataSetChangeListener adapter) {
    // These options are shared by every cover load: cached in memory and on disk, and scaled
    // exactly to the requested size.
    ImageOptions2.BitmapLoadOptionsBuilder builder = new ImageOptions2.BitmapLoadOptionsBuilder();
    builder.cacheInMemory = true;
    builder.cacheOnDisk = true;
    builder.scaleType = ImageScaleType.EXACTLY;
    imageOptions = builder.build();

    this.listener = listener;
    this.adapter = adapter;

    Resources resources = AppContext.getContext().getResources();

    // The cover side is half the screen width minus two of one margin and one of another. For
    // example, a 1080 px screen with margins of 16 and 8 px gives 540 - 32 - 8 = 500. The float
    // result is truncated to int.
    int side = (int) (resources.getDisplayMetrics().widthPixels / 2 -
                        resources.getDimension(R.dimen.xs) * 2 -
                        resources.getDimension(R.dimen.xq));

    this.imageWidth = side;
    this.imageHeight = side;
    this.activity = activity;
  }

  @Override
  public boolean isForViewType(Object item) {
    return true;
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    // The cover's size is set here once per holder to the square from the constructor, so binds
    // never resize it.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.l9, parent, false);
    View cover = view.findViewById(R.id.aen);
    ViewGroup.LayoutParams layoutParams = cover.getLayoutParams();
    layoutParams.width = imageWidth;
    layoutParams.height = imageHeight;
    cover.setLayoutParams(layoutParams);
    return new StickerGroupViewHolder(view);
  }

  @Override
  public void bindViewHolder(Object item, RecyclerView.ViewHolder holder, List payloads, boolean first, boolean last) {
    // The casts require that only StickerGroup items and holders from createViewHolder reach here.
    final StickerGroup group = (StickerGroup) item;
    final StickerGroupViewHolder h = (StickerGroupViewHolder) holder;

    if (payloads.isEmpty()) {
      // Cleared first, so a recycled holder does not show the previous group's cover while the new
      // one loads or when there is no path.
      h.cover.setImageDrawable(null);

      if (NewMarkManager.getInstance().hasNewMarkFor(group)) {
        h.ownedBadge.setVisibility(View.VISIBLE);
      } else {
        h.ownedBadge.setVisibility(View.GONE);
      }

      // Shown when the group is new or flagged and the matching config flag is on.
      if ((group.isNew && ConfigFlags.isPrimaryBadgeEnabled()) ||
              (group.flag && ConfigFlags.isSecondaryBadgeEnabled())) {
        h.rewardBadge.setVisibility(View.VISIBLE);
      } else {
        h.rewardBadge.setVisibility(View.GONE);
      }

      // The tab name is both the row's tag and its visible title.
      h.itemView.setTag(group.tabName);
      h.title.setText(group.tabName);
      updateActionButton(group, h);

      h.actionButton.setOnClickListener(new View.OnClickListener() {
        // Forwards to the static method; the reward callback below calls this helper.
        public void updateActionButton(StickerGroup group,
                                       StickerGroupViewHolder h) {
          StickerGroupDelegate.updateActionButton(group, h);
        }

        @Override
        public void onClick(View v) {
          if (ClickDebouncer.isDoubleClick()) {
            return;
          }

          // A reward-locked group stops here. Its callback only redraws the button, so no download
          // starts from it.
          if (group.needWatchRewardVideo && RewardVideoAlertDialog.isLocked(group.getUniqueName())) {
            RewardVideoAlertDialog.showAlert(
                activity,
                () -> updateActionButton(group, h),
                group.getUniqueName(),
                null,
                "store",
                group.getFilePath("-store.webp")
            );
            return;
          }

          // Captured so the download callback can reach the delegate's adapter and activity.
          final StickerGroupDelegate delegate = StickerGroupDelegate.this;

          // Cleared on every tap that passes the reward check, whether it selects or downloads.
          NewMarkManager.getInstance().markVisited(group);
          if (group.isDownloaded()) {
            if (h.ownedBadge.getVisibility() == View.VISIBLE) {
              h.ownedBadge.setVisibility(View.GONE);
            }
            if (delegate.listener != null) {
              delegate.listener.onGroupDownload(group);
            }
          } else {
            Drawable previewDrawable = h.cover.getDrawable();
            Analytics.logEvent("Sticker_download",
                                  "name",
                                  group.name,
                                  "type",
                                  "group",
                                  "from",
                                  "store_group");
            Analytics.logEvent("store_effects_download");
            DownloadHelper.startDownload(delegate.activity, group, previewDrawable,
                                         new DownloadHelper.DownloadCallback() {
                                           @Override
                                           public void onProceed() {
                                             // onProceed hides the reward badge view and refreshes
                                             // the list; onFinish hides the new-mark badge.
                                             if (h.rewardBadge.getVisibility() == View.VISIBLE) {
                                               h.rewardBadge.setVisibility(View.GONE);
                                             }
                                             if (delegate.adapter != null) {
                                               delegate.adapter.notifyDataSetChangedNow();
                                             }
                                           }

                                           @Override
                                           public void onFinish() {
                                             if (h.ownedBadge.getVisibility() == View.VISIBLE) {
                                               h.ownedBadge.setVisibility(View.GONE);
                                             }
                                           }
                                         }, "store", true);
          }


        }
      });
      // The new mark is cleared here only if its badge was showing, while onGroupClick is called
      // on every tap.
      h.itemView.findViewById(R.id.a3w).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onGroupClick(group);
          }
          if (h.ownedBadge.getVisibility() == View.VISIBLE) {
            h.ownedBadge.setVisibility(View.GONE);
            NewMarkManager.getInstance().markVisited(group);
          }
        }
      });

      String path = group.getFilePath("-store.webp");

      // With a null path, no load starts and the cover stays cleared.
      if (path != null) {
        ImageSize imageSize =
            new ImageSize(imageWidth, imageHeight);

        // Requests the cover's exact square size so that the EXACTLY scale type fits the image to
        // it.
        ImageLoader2.getInstance().displayImage(path, new ImageViewAware(h.cover), imageOptions, imageSize, null);
      }
    } else {
      // 101 and -1 redraw only the button; the cover, badges and listeners from the last full bind
      // remain.
      if (payloads.contains(101)) {
        updateActionButton(group, h);
      } else if (payloads.contains(-1)) {
        updateActionButton(group, h);
      } else {
        // any other payload carries the download progress
        float progress = (float) payloads.get(0);
        // The payload must be a boxed Float, or the cast throws ClassCastException.
        h.actionButton.setProgress(progress);
      }
    }
  }

  /**
   * Static, and reads only the group and holder, so the full bind, the partial bind and the reward
   * callback all draw the button identically.
   */
  static void updateActionButton(StickerGroup group,
                                 StickerGroupViewHolder h) {
    Resources resources = AppContext.getContext().getResources();

    final int accentColor = resources.getColor(R.color.fo);

    h.actionButton.reset();

    if (group.isDownloaded()) {
      h.actionButton.setText(R.string.ev);
      h.actionButton.setTextColor(Color.WHITE);
      h.actionButton.setBackgroundDrawable
          (ButtonDrawables.createColoredRippleDrawable(accentColor, resources.getDimension(R.dimen.ol)));
    } else {
      h.actionButton.setText(R.string.azi);
      h.actionButton.setTextColor(accentColor);
      h.actionButton.setBackgroundDrawable
          (ButtonDrawables.createCardDrawable(accentColor, (int) resources.getDimension(R.dimen.ol)));
    }

    // In this row, premiumBadge rather than rewardBadge marks reward-locked groups.
    if (group.needWatchRewardVideo && RewardVideoAlertDialog.isLocked(group.getUniqueName())) {
      h.premiumBadge.setVisibility(View.VISIBLE);
    } else {
      h.premiumBadge.setVisibility(View.GONE);
    }
  }
}
