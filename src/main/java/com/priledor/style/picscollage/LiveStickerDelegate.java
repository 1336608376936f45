/*
 * Builds and binds store rows for live stickers and decides what a tap on a row does.
 * bindViewHolder fills a row completely when there is no payload; otherwise it only redraws the
 * action button or shows download progress. A tap goes one of three ways. The sticker
 * RecommendManager currently recommends goes through RecommendManager's flow while it is not
 * available. A reward-locked sticker opens RewardVideoAlertDialog. Any other sticker is handed to
 * the selection listener when available and downloaded otherwise. Several of these outcomes tell
 * the shared DataSetChangeListener to refresh the list.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.colorcam.livesticker.LiveSticker;

import java.util.List;

public final class LiveStickerDelegate extends ItemDelegate {

  LiveStickerStoreAdapter.OnLiveStickerSelectedListener selectionListener;
  private Activity activity;
  private Fragment fragment;

  DataSetChangeListener adapter;
  /**
   * The sticker of RecommendManager's current item at construction, or null when there was none.
   * onItemClick compares against it to route the recommended sticker through RecommendManager.
   */
  private LiveSticker userSticker;

  public RefreshListener listener;
  FollowUsDialog followUsDialog;

  public LiveStickerDelegate(Activity activity,
                             LiveStickerStoreAdapter.OnLiveStickerSelectedListener selectionListener, DataSetChangeListener adapter,
                             Fragment fragment) {
    this.activity = activity;
    this.selectionListener = selectionListener;
    this.adapter = adapter;
    this.fragment = fragment;

    // Read only once here, so a later change of the current item is not seen by this delegate.
    RecommendItem currentItem = RecommendManager.getInstance().getCurrentItem();
    if (currentItem != null) {
      this.userSticker = currentItem.liveSticker;
    }
  }

  @Override
  public boolean isForViewType(Object item) {
    return true;
  }

  @Override
  public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.l7, parent, false);
    return new LiveStickerViewHolder(view);
  }

  @Override
  public void bindViewHolder(Object item, RecyclerView.ViewHolder holder, List payloads, boolean first, boolean last) {
    // The casts require that only LiveSticker items and holders made by createViewHolder reach
    // here; any other type throws ClassCastException.
    final LiveSticker sticker = (LiveSticker) item;
    final LiveStickerViewHolder h = (LiveStickerViewHolder) holder;
    // The new-mark badge is updated on every bind, with or without payloads.
    if (NewMarkManager.getInstance().hasNewMarkFor(sticker)) {
      h.ownedBadge.setVisibility(View.VISIBLE);
    } else {
      h.ownedBadge.setVisibility(View.GONE);
    }

    // An empty payload list means a full bind: the badges, preview image, button and click
    // listeners are all set up again.
    if (payloads.isEmpty()) {
      // The loading icon shows when the sticker is new or top-only and the matching config flag is
      // on.
      if ((sticker.isNew() && ConfigFlags.isPrimaryBadgeEnabled())||
              (sticker.isTopOnly() && ConfigFlags.isSecondaryBadgeEnabled()))
      {
        h.loadingIcon.setVisibility(View.VISIBLE);
      } else if (SocialLinks.isFacebookEnabled()) {
        h.loadingIcon.setVisibility(View.GONE);
      } else {
        h.loadingIcon.setVisibility(View.GONE);
      }

      // The preview comes from the sticker's _store_preview.jpg path, the same path the reward
      // dialog receives.
      ImageLoader3
          .with(fragment)
          .load(sticker.getFilePath("_store_preview.jpg"))
          .into(h.preview);

      setupItem(sticker, h);
    } else {
      // On partial binds, 101 or -1 redraw the button from the sticker's current state without
      // reloading the preview.
      if (payloads.contains(101)) {
        bindDownloadButton(sticker, h);
      } else if (payloads.contains(-1)) {
        bindDownloadButton(sticker, h);
      } else {
        // any other payload carries the download progress
        float progress = (float) payloads.get(0);
        // Casting an Object to float unboxes a Float, so any other payload type here throws
        // ClassCastException.
        h.actionButton.setProgress(progress);
      }
    }
  }

  private void setupItem(final LiveSticker sticker,
                         final LiveStickerViewHolder h) {
    // The button is drawn first. Then the preview and the button get one shared handler, so a tap
    // on either behaves the same.
    bindDownloadButton(sticker, h);

    View.OnClickListener clickListener = v -> onItemClick(sticker, h, v);
    h.preview.setOnClickListener(clickListener);
    h.actionButton.setOnClickListener(clickListener);
  }

  private void onItemClick(final LiveSticker sticker, final LiveStickerViewHolder h,
                           View v) {
    // A tap that ClickDebouncer reports as a double click is dropped, so one gesture cannot start
    // two flows.
    if (ClickDebouncer.isDoubleClick()) {
      return;
    }

    // If the recommended sticker is not downloaded yet, RecommendManager's flow handles it.
    // The return keeps the normal download path from running too.
    if (sticker.equals(userSticker)) {
      if (!sticker.isAvailable()) {
        // All three callbacks clear the new mark for the item's sticker and hide its badge. After
        // that, shown also selects the sticker, cancelled only refreshes, and unlocked clears
        // locked before refreshing. Refreshes happen only while a selection listener is set.
        RecommendManager.RecommendListener listener = new RecommendManager.RecommendListener() {
          @Override
          public void onItemShown(RecommendItem item) {
            if (item.liveSticker != null) {
              NewMarkManager.getInstance().markVisited(item.liveSticker);
              if (h.ownedBadge.getVisibility() == View.VISIBLE) {
                h.ownedBadge.setVisibility(View.GONE);
              }

              if (selectionListener != null) {
                if (adapter != null) {
                  adapter.notifyDataSetChangedNow();
                }
                selectionListener.onLiveStickerSelected(item.liveSticker);
              }
            }
          }

          @Override
          public void onItemCancelled(RecommendItem item) {
            if (item.liveSticker != null) {
              NewMarkManager.getInstance().markVisited(item.liveSticker);
              if (h.ownedBadge.getVisibility() == View.VISIBLE) {
                h.ownedBadge.setVisibility(View.GONE);
              }

              if (selectionListener != null) {
                if (adapter != null) {
                  adapter.notifyDataSetChangedNow();
                }
              }
            }
          }

          @Override
          public void onItemUnlocked(RecommendItem item) {
            if (item.liveSticker != null) {
              NewMarkManager.getInstance().markVisited(item.liveSticker);
              if (h.ownedBadge.getVisibility() == View.VISIBLE) {
                h.ownedBadge.setVisibility(View.GONE);
              }

              // Changes the sticker object held by the item before the list refresh below.
              item.liveSticker.locked = false;
              if (selectionListener != null) {
                if (adapter != null) {
                  adapter.notifyDataSetChangedNow();
                }
              }
            }
          }
        };
        RecommendManager.getInstance().show(activity, listener);
        return;
      }
      // An available recommended sticker is selected directly, with the list refreshed before the
      // listener runs. With no selection listener, the method ends without doing anything more.
      if (selectionListener != null) {
        if (adapter != null) {
          adapter.notifyDataSetChangedNow();
        }
        selectionListener.onLiveStickerSelected(sticker);
        return;
      }
    } else if (sticker.requiresReward() && RewardVideoAlertDialog.isLocked(sticker.getUniqueName())) {
      // onRewardEarned runs as the dialog's callback once the reward is granted.
      RewardVideoAlertDialog.showAlert(
          activity,
          () -> onRewardEarned(sticker, h),
          sticker.getUniqueName(),
          "livesticker",
          "store",
          sticker.getFilePath("_store_preview.jpg")
      );
    } else {
      // The new mark is cleared before the availability check, so a tap that starts a download
      // clears it too.
      NewMarkManager.getInstance().markVisited(sticker);
      if (sticker.isAvailable()) {
        if (h.ownedBadge.getVisibility() == View.VISIBLE) {
          h.ownedBadge.setVisibility(View.GONE);
        }

        if (selectionListener != null) {
          selectionListener.onLiveStickerSelected(sticker);
        }
      } else if (SocialLinks.isFacebookEnabled()) {
        startDownload(sticker, h);
      } else {
        startDownload(sticker, h);
      }
    }
  }

  private void onRewardEarned(final LiveSticker sticker,
                              final LiveStickerViewHolder h) {
    // Rebinds the button and click handlers so the row is redrawn from the state after the reward.
    setupItem(sticker, h);

    Broadcast notification = new Broadcast();
    notification.putString("liveStickerUniqueName",
                   sticker.getUniqueName());
    // Posts the sticker's unique name under storeLiveStickerRewardSuccessNotification for other
    // subscribers.
    EventBus.post("storeLiveStickerRewardSuccessNotification", notification);

    // Only an unavailable sticker is downloaded; an available one just gets its rebound row.
    if (!sticker.isAvailable()) {
      startDownload(sticker, h);
    }
  }

  /**
   * Static and reading only the sticker and holder, so full binds, partial binds and setupItem all
   * draw the button the same way.
   */
  private static void bindDownloadButton(LiveSticker sticker,
                                         LiveStickerViewHolder h) {
    Resources resources = AppContext.getContext().getResources();

    final int accentColor = resources.getColor(R.color.fu);

    h.actionButton.reset();

    // Available stickers get white text on a filled ripple in the accent colour. Others get
    // accent-coloured text on a card drawable with the same colour and corner dimension.
    if (sticker.isAvailable()) {
      h.actionButton.setText(R.string.ev);
      h.actionButton.setTextColor(Color.WHITE);
      h.actionButton.setBackground(ButtonDrawables.createColoredRippleDrawable(
          accentColor, resources.getDimension(R.dimen.ol)));
    } else {
      h.actionButton.setText(R.string.azi);
      h.actionButton.setTextColor(accentColor);
      h.actionButton.setBackground(ButtonDrawables.createCardDrawable(
          accentColor, (int) resources.getDimension(R.dimen.ol)));
    }

    // Uses the same lock test that onItemClick uses to decide whether to open the reward dialog.
    if (sticker.requiresReward() && RewardVideoAlertDialog.isLocked(sticker.getUniqueName())) {
      h.rewardBadge.setVisibility(View.VISIBLE);
    } else {
      h.rewardBadge.setVisibility(View.GONE);
    }
  }

  private void startDownload(final LiveSticker sticker,
                             final LiveStickerViewHolder h) {
    // The download info is built from the sticker's name, and the preview's current drawable is
    // passed along with it.
    DownloadHelper.startDownload(
        activity,
        DownloadHelper.createLiveStickerInfo(sticker.name),
        h.preview.getDrawable(),
        new DownloadHelper.DownloadCallback() {
          @Override
          public void onProceed() {
            // onProceed hides the loading icon and refreshes the list; onFinish only hides the
            // new-mark badge.
            if (h.loadingIcon.getVisibility() == View.VISIBLE) {
              h.loadingIcon.setVisibility(View.GONE);
            }

            if (adapter != null) {
              adapter.notifyDataSetChangedNow();
            }
          }

          @Override
          public void onFinish() {
            if (h.ownedBadge.getVisibility() == View.VISIBLE) {
              h.ownedBadge.setVisibility(View.GONE);
            }
          }
        },
        "store",
        true
    );
    // Logged when the download is requested, not when it completes.
    Analytics.logEvent("store_effects_download");
  }
}
