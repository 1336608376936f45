/*
 * Holds the single lazily created manager that shows the daily recommendation dialog for
 * currentItem, gated by isEnabled, which needs both a local config switch and a remote flag. show
 * builds the dialog through createDialog, records counts for scheduled shows and wires the dialog
 * buttons. The primary button either asks for a reward video, whose result RecommendLoadCallback
 * handles, or starts the download directly. startDownload keeps the dialog in the dialog field
 * while a download runs, so a later show reopens it instead of building a new one. All delayed
 * work goes through one Handler and is cancelled with removeCallbacksAndMessages(null).
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

public final class RecommendManager {
  /**
   * Keys used: "recommend_<name>" for per-item counts, "item_recommend_count" for the total and
   * "recommend_time" for the last scheduled show.
   */
  private static final SettingsStore prefs = SettingsStore.createWithName(AppContext.getContext(), "recommend_content_prefer");
  private static RecommendManager instance;
  /**
   * Created with the Looper of the thread that first calls getInstance, so that thread must have
   * one, and every posted task runs on it.
   */
  Handler handler = new Handler();
  private Drawable icon;
  /**
   * Non-null only from a download's onStart until it finishes, completes or fails.
   */
  private DailyRecommendDialog dialog;
  public boolean selected;
  /**
   * Passes control between showing the dialog and the cover-image callback. True means the dialog
   * is already on screen with the placeholder icon, so the image only fills the cover; false means
   * it is not shown yet, so the callback shows it with the image.
   */
  private boolean imageLoaded;
  private String title = "";
  /**
   * 1 marks a scheduled show: show records time and counts, and the dialog appears after 1500 ms.
   * show sets it back to 0.
   */
  public int mode;
  private String itemKey = "";
  public RecommendItem currentItem;
  boolean rewardReady;
  NativeAdLoader rewardLoader;
  boolean noReward;

  private RecommendManager() {
  }

  public static RecommendManager getInstance() {
    if (instance == null) {
      instance = new RecommendManager();
    }

    return instance;
  }

  public final void show(final Activity activity, final RecommendListener listener) {
    if (activity == null) {
      return;
    }

    if (!isEnabled()) {
      return;
    }

    if (currentItem == null) {
      return;
    }

    // A dialog kept by a running download is reopened with its current state, and none of the flag
    // resets below run.
    if (dialog != null) {
      dialog.show();
      dialog.showRotateAnimation();
      return;
    }

    noReward = false;
    imageLoaded = false;
    rewardReady = false;

    final DailyRecommendDialog newDialog = createDialog(activity, currentItem.isUnlockedByVideo());

    itemKey = currentItem.getName();

    Analytics.logEvent("recommended_alert_show", itemKey);
    RemoteConfig.reportValue("dailyRecommend", "recommended_alert_show");
    // Only scheduled shows update the time and counts; mode is reset to 0 at the end of show, so
    // the next call counts as a manual show.
    if (mode == 1) {
      saveRecommendTime(System.currentTimeMillis());
      incrementRecommendCount(currentItem.getName());
    }

    newDialog.listener = new DailyRecommendDialog.RecommendListener() {
      @Override
      public final void onPrimaryClick() {
        // Loads a reward video if the item still needs one and the reward path has not already
        // run; otherwise it downloads at once and tries an interstitial 500 ms later.
        if (currentItem.isUnlockedByVideo() && !noReward) {
          handler.removeCallbacksAndMessages(null);

          if (RemoteConfig.getBoolean("dailyRecommend", "loading_fullscreen", false)) {
            newDialog.playFullScreenAnimation();
          } else {
            newDialog.showLoadingState();
          }

          RecommendManager.this.requestRewardVideo(newDialog, listener);
          RemoteConfig.reportValue("dailyRecommend", "recommended_alert_unlock_click");
        } else {
          startDownload(currentItem, newDialog, listener);
          handler.postDelayed(() -> RecommendManager.showInterstitialAd(), 500L);
          RemoteConfig.reportValue("dailyRecommend", "recommended_alert_download_click");
        }

        Analytics.logEvent("recommended_alert_click", itemKey);
      }

      @Override
      public final void onCloseClick() {
        DialogUtils.dismiss(newDialog);

        if (rewardLoader != null) {
          rewardLoader.cancel();
        }

        // While a download runs, the dialog is only dismissed and kept, so show can reopen it;
        // otherwise it is reset and pending posts are dropped.
        if (dialog == null) {
          newDialog.resetState();
          handler.removeCallbacksAndMessages(null);
        }
      }

      @Override
      public void onSecondaryClick() {
        if (rewardLoader != null) {
          rewardLoader.cancel();
        }

        rewardLoader = null;

        newDialog.resetState();
        handler.removeCallbacksAndMessages(null);
      }

      @Override
      public void onProgressClick() {
        if (listener != null) {
          listener.onItemShown(currentItem);
        }

        DialogUtils.dismiss(newDialog);
      }
    };
    mode = 0;
  }

  private DailyRecommendDialog createDialog(Activity activity, boolean unlockedByVideo) {
    final DailyRecommendDialog newDialog = new DailyRecommendDialog(activity);

    String imagePath = currentItem.getPreviewPath();
    icon = activity.getResources().getDrawable(R.drawable.a1e);

    switch (currentItem.type)
    {
      case 0:
        title = activity.getString(R.string.ta);
        break;
      case 1:
        title = activity.getString(R.string.t_);
        icon = activity.getResources().getDrawable(R.drawable.a1d);
        break;
    }

    // If the image arrives before the 1500 ms show, for example after 800 ms, imageLoaded is still
    // false, so the callback cancels the pending show and displays the dialog with the image as
    // its icon.
    if (mode != 1) {
      newDialog.setData(title, getDefaultTitle(), unlockedByVideo, icon);
      DialogUtils.show(newDialog);
      imageLoaded = true;
    } else {
      handler.postDelayed(() -> RecommendManager.this.showDialog(newDialog, unlockedByVideo), 1500L);
    }

    ImageLoader3.with(activity).load(imagePath).into(new ImageLoadCallback() {
      @Override
      public final void onResourceReady(Object resource) {
        Drawable drawable = (Drawable) resource;
        if (imageLoaded) {
          newDialog.coverImage.setImageDrawable(drawable);
          newDialog.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

          // Width is 80% of the screen, and height keeps the image aspect ratio. For example,
          // screen 1080 gives width 864, and a 600x400 image gives height 576.
          int width = (int) (0.8D * ScreenUtils4.screenWidth);
          float height = (float) drawable.getIntrinsicHeight()
              / drawable.getIntrinsicWidth() * width;
          ViewGroup.LayoutParams lp = newDialog.coverImage
              .getLayoutParams();
          lp.width = width;
          lp.height = (int) height;
          newDialog.coverImage.setLayoutParams(lp);

          // Cleared once used, so a later image callback for this dialog shows it again with that
          // image.
          imageLoaded = false;
        } else {
          handler.removeCallbacksAndMessages(null);
          newDialog.setData(title, getDefaultTitle(), unlockedByVideo, drawable);
          DialogUtils.show(newDialog);
        }
      }
    });

    return newDialog;
  }

  private void showDialog(DailyRecommendDialog newDialog, boolean unlockedByVideo)
  {
    newDialog.setData(title, getDefaultTitle(), unlockedByVideo, icon);
    DialogUtils.show(newDialog);
    imageLoaded = true;
  }

  public final RecommendItem getCurrentItem() {
    if (!isEnabled()) {
      return null;
    }

    return currentItem;
  }

  private static void showInterstitialAd() {
    AdEventLogger.logChance("interstitial_recommended_effect_download");
    if (AdAlertManager.showInterstitial("interstitial_recommended_effect_download", "", "", (AdAlertManager.Listener) null)) {
      Analytics.logEvent("recommend_interstitial_ad_show");
      RemoteConfig.reportValue("dailyRecommend", "recommend_interstitial_ad_show");
    }
  }

  final void startDownload(RecommendItem item, DailyRecommendDialog newDialog, final RecommendListener listener) {
    ResourceFile resourceFile = null;

    switch (item.type) {
      case 0:
        RemoteConfig.reportValue("dailyRecommend", "livesticker_download");
        resourceFile = DownloadHelper.createLiveStickerInfo(item.liveSticker.name);
        break;
      case 1:
        RemoteConfig.reportValue("dailyRecommend", "filter_download");
        resourceFile = DownloadHelper.createFilterInfo(item.filter);
        break;
    }

    // Nothing downloads when the item type is neither 0 nor 1 or the helper returns null.
    if (resourceFile == null) {
      return;
    }

    final ResourceFile resource = resourceFile;
    DownloadManager.getInstance().addListener(resource, new DownloadManager.DownloadListener() {
      @Override
      public final void onStart(DownloadTask downloadTask) {
        // The loading state may already be visible from the reward path.
        if (newDialog.progressAnimation.getVisibility() != View.VISIBLE) {
          newDialog.showLoadingState();
        }

        newDialog.hideCheckIcon();
        newDialog.progressButton.setVisibility(View.VISIBLE);
        //noinspection deprecation
        newDialog.actionButton.setBackgroundDrawable(ButtonDrawables.createColoredRippleDrawable(
            0x80317fff, ScreenUtils4.dpToPx(newDialog.actionButton.getMeasuredHeight())));
        newDialog.titleText.setPadding(ScreenUtils4.dpToPx(15.0F), 0, 0, 0);
        newDialog.titleText.setMinWidth(ScreenUtils4.dpToPx(130.0F));
        newDialog.titleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        newDialog.titleText.setText(newDialog.getContext().getString(R.string.zh));
        newDialog.setButtonClickable(false);

        dialog = newDialog;
      }

      @Override
      public final void onFinish(DownloadTask downloadTask) {
        // Filters end on onFinish and stickers on onComplete; each path shows the finish state,
        // notifies the listener and clears the kept dialog.
        if (item.type == 1) {

          newDialog.showFinishState();

          if (listener != null) {
            listener.onItemCancelled(item);
          }

          dialog = null;
        }
      }

      @Override
      public final void onFailed(DownloadTask downloadTask) {
        newDialog.resetState();
        newDialog.hideCheckIcon();
        newDialog.setTitleText(AppContext.getContext().getString(R.string.w6));
        newDialog.setButtonClickable(true);

        dialog = null;

        ToastUtil.showToast(AppContext.getContext().getString(R.string.fw));
      }

      @Override
      public final void onComplete(DownloadTask downloadTask) {
        if (item.isLiveSticker()) {

          newDialog.showFinishState();

          if (listener != null) {
            listener.onItemCancelled(item);
          }

          dialog = null;
        }
      }

      @Override
      public final void onProcessFailed(DownloadTask downloadTask) {
        newDialog.resetState();
        newDialog.setTitleText(AppContext.getContext().getString(R.string.w6));
        newDialog.hideCheckIcon();
        newDialog.setButtonClickable(true);

        dialog = null;

        ToastUtil.showToast(AppContext.getContext().getString(R.string.fw));
      }

      @Override
      public final void onProgress(DownloadTask downloadTask, float progress) {
        if (item.isLiveSticker()) {
          // Sticker progress above 90 is dropped, so the bar stays at its last value of 90 or
          // below until onComplete.
          if (progress > 90.0F) {
            return;
          }
        }

        newDialog.setProgress(progress);
      }
    });

    DownloadManager.getInstance().download(resource);
  }

  public static int getRecommendCount(String itemName) {
    // For example, an item named "rain" reads "recommend_rain", which is 0 if it was never
    // recorded.
    return prefs.getInt("recommend_" + itemName, 0);
  }

  private static void incrementRecommendCount(String itemName)
  {
    prefs.putInt("recommend_" + itemName, getRecommendCount(itemName) + 1);
  }

  private static void saveRecommendTime(long time) {
    prefs.putLong("recommend_time", time);
    // Also raises the total count by one, read and then written back.
    prefs.putInt("item_recommend_count", getTotalRecommendCount() + 1);
  }

  public static int getTotalRecommendCount() {
    return prefs.getInt("item_recommend_count", 0);
  }

  public static long getRecommendTime() {
    return prefs.getLong("recommend_time", 0L);
  }

  public static boolean isEnabled() {
    boolean fuseEnabled =
        ConfigManager.getBoolean(false, new String[] { "Application", "DailyRecommended", "enable" });
    boolean showUpEnabled =
        RemoteConfig.getBoolean("dailyRecommend", "recommended_enabled", false);

    return fuseEnabled && showUpEnabled;
  }

  private static String getDefaultTitle() {
    return AppContext.getContext().getString(R.string.tb);
  }

  public static List<Map<String, Object>> getLiveStickerList() {
    return ConfigManager.<Map<String, Object>>getList("Application", "DailyRecommended", "livesticker");
  }

  public static List<Map<String, Object>> getFilterList() {
    return ConfigManager.<Map<String, Object>>getList("Application", "DailyRecommended", "filter");
  }

  private void requestRewardVideo(DailyRecommendDialog newDialog, RecommendListener listener) {
    rewardReady = false;
    // Replaces any earlier loader; the result goes to a RecommendLoadCallback bound to this dialog
    // and listener.
    rewardLoader = RewardAdManager.createLoader("RewardVideo");
    rewardLoader.delayMs = 10000;
    AdEventLogger.logChance("reward_video");
    rewardLoader.startLoad(new RecommendLoadCallback(this, newDialog, listener));
  }

  void scheduleInterstitialAd() {
    handler.postDelayed(() -> showInterstitialAd(), 500L);
  }

  // Downloads the current item and marks it as no longer locked once the listener is told.
  void onRewardFinished(DailyRecommendDialog newDialog, RecommendListener listener) {
    ToastUtil.showToast(R.string.tf);
    startDownload(currentItem, newDialog, listener);

    // The download starts either way, but the lock flags are cleared only when a listener is
    // present.
    if (listener != null) {
      listener.onItemUnlocked(currentItem);
      RecommendItem item = currentItem;
      switch (item.type) {
        case 0:
          item.liveSticker.locked = false;
          break;
        case 1:
          item.filter.isNew = false;
          break;
        default:
          break;
      }
    }
  }

  /**
   * onItemCancelled is called when a download ends successfully, onItemShown when the progress
   * button is clicked, and onItemUnlocked after the reward path.
   */
  public interface RecommendListener {
    void onItemCancelled(RecommendItem item);
    void onItemShown(RecommendItem item);
    void onItemUnlocked(RecommendItem item);
  }
}
