/*
 * Starts resource downloads, optionally behind an ad gate, and shows a progress dialog that
 * follows each download. startDownload reads reward and interstitial flags according to the
 * resource type. It then shows a reward gate, shows an interstitial gate followed by a delayed
 * download, or calls doDownload at once. doDownload logs analytics, builds a ProgressDialog2,
 * registers a DownloadManager listener that drives the dialog's progress, and starts the download.
 * The handler passed to dialog.configure runs onFinish and removes that listener. The two factory
 * methods build ResourceFile descriptors for live stickers and filters.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.ContextCompat;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lantavel.colorcam.engine.filter.FilterInfo;
import com.lantavel.colorcam.livesticker.LiveSticker;
import com.lantavel.colorcam.sticker.StickerGroup;

public final class DownloadHelper {

    /**
     * 封装下载回调结果的Callback
     */
    public interface DownloadCallback {

        /**
         * 广告显示结束时回调
         */
        void onProceed();

        /**
         * 下载完成或取消后回调
         */
        void onFinish();
    }

    /**
     * Builds a zip descriptor with type "liveStickers", the string that startDownload and
     * doDownload match to pick the live-sticker branch and the livesticker_download event.
     */
    public static ResourceFile createLiveStickerInfo(String id) {
        return new ResourceFile(id, "liveStickers", "livesticker",
                ".zip", true, "liveSticker");
    }

    /**
     * A "lookup" source becomes a single .png of type "lookupFilter". Any other sourceType,
     * including null, becomes a .zip of type "packageFilter". doDownload logs both types as
     * filter_download. filterInfo itself must be non-null because its fields are read directly.
     */
    public static ResourceFile createFilterInfo(FilterInfo filterInfo) {
        if (TextUtils.equals(filterInfo.sourceType, "lookup")) {
            return new ResourceFile(filterInfo.filterName, "lookupFilter", "FilterGroup", ".png", false,
                    "filter");
        } else {
            return new ResourceFile(filterInfo.filterName, "packageFilter", "FilterGroup", ".zip", true,
                    "filter");
        }
    }

    /*
     * 触发下载流程，此过程如果有广告会显示广告，广告显示结束会以回调的形式告知
     * state can be check via DownloadManager
     */

    public static void startDownload(final Activity activity, final DownloadTask resourceFile, final Drawable resIcon, DownloadCallback callback, String videoPromptDescId, boolean fromInterstitialAd) {
        boolean hasRewardedVideo = false;
        boolean hasInterstitial = false;
        // The type decides where the gating flags come from. A live sticker or filter that is not
        // found, such as a single sticker, leaves both flags false, so the download starts directly.
        if (TextUtils.equals(resourceFile.getType(), "liveStickers")) {
            RemoteConfig.getBoolean("dailyRecommend", "recommended_enabled", false);
            RemoteConfig.reportValue("dailyRecommend", "livesticker_download");
            final LiveSticker liveSticker = LiveStickerManager.getInstance().findSticker(resourceFile.getId());
            if (liveSticker != null) {
                hasRewardedVideo = liveSticker.requiresReward();
                hasInterstitial = liveSticker.requiresInterstitial();
            }

        } else if (TextUtils.equals(resourceFile.getType(), "Stickers")) {
            // This branch has no null check, so findStickerGroup must return a group for every
            // "Stickers" id, or the next line throws.
            StickerGroup stickerGroup = StickerManager.getInstance().findStickerGroup(resourceFile.getId());
            hasRewardedVideo = stickerGroup.requiresReward();
            hasInterstitial = stickerGroup.requiresInterstitial();

        } else {
            FilterInfo filterInfo = FilterRepository.findFilter(resourceFile.getId());
            if (filterInfo != null) {
                hasRewardedVideo = filterInfo.isFromAssets;
                hasInterstitial = filterInfo.isUsable();
            }
            RemoteConfig.getBoolean("dailyRecommend", "recommended_enabled", false);
            RemoteConfig.reportValue("dailyRecommend", "filter_download");
        }

        // The reward gate takes priority: when both flags are set and the reward gate is enabled,
        // no interstitial gate is shown. Clicking the reward gate only calls onProceed; nothing in
        // this class starts the download from that path.
        if (hasRewardedVideo && ConfigFlags.isRewardGateEnabled()) {
            ConfigFlags.showGate(activity, resourceFile.getType(), v -> onAdClick(callback, v));
        } else if (hasInterstitial && ConfigFlags.isInterstitialGateEnabled()) {
            // After a click on the interstitial gate, the download starts 2 seconds later through
            // delayDownload rather than immediately.
            ConfigFlags.showGate(activity, v -> {
                delayDownload(callback, activity, resourceFile, resIcon, fromInterstitialAd, videoPromptDescId, v);
            });
        } else {
            // No gate applies here, either because both flags are false or because their config
            // switches are off. doDownload runs without calling onProceed.
            doDownload(activity, resourceFile, resIcon, callback, fromInterstitialAd, videoPromptDescId);
        }
    }

    /**
     * Reward-gate click handler. It only notifies onProceed, ignores the View and accepts a null
     * callback.
     */
    private static void onAdClick(DownloadCallback callback, View v) {
        if (callback != null) {
            callback.onProceed();
        }
    }


    /**
     * Posts the work to the main looper 2000 ms later. If the activity is finishing by then, the
     * work is skipped, so no dialog is built for a closing activity.
     */
    private static void delayDownload(DownloadCallback callback, Activity activity, DownloadTask resourceFile, Drawable resIcon, boolean fromInterstitialAd, String videoPromptDescId, View v) {
        Handler mMainHandler = new Handler(Looper.getMainLooper());
        mMainHandler.postDelayed(() -> {
            if (activity.isFinishing()) {
                return;
            }
            retryDownload(callback, activity, resourceFile, resIcon, fromInterstitialAd, videoPromptDescId);
        }, 2000);

    }

    /**
     * Calls onProceed before doDownload, so the caller hears that the gate has ended before the
     * progress dialog appears.
     */
    private static void retryDownload(DownloadCallback callback, Activity activity, DownloadTask resourceFile, Drawable resIcon, boolean fromInterstitialAd, String videoPromptDescId) {
        if (callback != null) {
            callback.onProceed();
        }
        /**
         * 下载动画和进度
         */
        doDownload(activity, resourceFile, resIcon, callback, fromInterstitialAd, videoPromptDescId);
    }

    /**
     * ctx is used only to build the dialog. Strings and the fallback icon come from the
     * application context.
     */
    private static void doDownload(Context ctx, final DownloadTask resourceFile, final Drawable resIcon, DownloadCallback callback, boolean fromInterstitialAd, String promptDescId) {
        // A null or empty promptDescId is logged as "unknown", and the task title goes under the
        // "type" key.
        Analytics3.logEventWithPairs("effects_download", "from", TextUtils.isEmpty(promptDescId) ? "unknown" : promptDescId, "type", resourceFile.getTitle());

        EventTracker.logAppEvent("effects_download");
        // "Stickers" and "Sticker" both log sticker_download. Any type without a case logs only
        // effects_download.
        switch (resourceFile.getType()) {
            case "Stickers":
            case "Sticker":
                EventTracker.logAppEvent("sticker_download");
                break;
            case "packageFilter":
            case "lookupFilter":
                EventTracker.logAppEvent("filter_download");
                break;
            case "liveStickers":
                EventTracker.logAppEvent("livesticker_download");
                break;
        }

        final Resources resources = AppContext.getContext().getResources();
        // Only downloads that came from an interstitial arm this alert key. The close handler
        // below may then show the matching alert.
        if (fromInterstitialAd) {
            AdAlertManager.trigger("interstitial_feature_download_alert_close");
        }
        final ProgressDialog2 dialog = new ProgressDialog2(ctx);


        // Maps DownloadManager events onto the dialog. Failure and retry reset the bar to 0 and
        // set a status text, while completion and cancel set it to 100.
        DownloadManager.DownloadListener listener = new DownloadManager.DownloadListener() {
            @Override
            public void onStart(DownloadTask resourceFile) {
            }

            @Override
            public void onProgress(DownloadTask resourceFile, float progress) {
                // Progress is shifted down by 5 and clamped at 0, e.g. 3 shows 0 and 50 shows 45.
                // onFinish then sets 100 for files that are not built in, onComplete for all.
                float adjustProgress = progress - 5.0f;
                dialog.setProgress((int) (adjustProgress > 0.0f ? adjustProgress : 0.0f));
            }

            @Override
            public void onFinish(DownloadTask resourceFile) {
                // Built-in files do not jump to 100 here, but in onComplete once unpacked.
                if (!resourceFile.isBuiltIn()) {
                    dialog.setProgress(100);
                }
            }

            @Override
            public void onComplete(DownloadTask resourceFile) {
                dialog.setProgress(100);
            }

            @Override
            public void onFailed(DownloadTask resourceFile) {
                dialog.setConnectionStateText(resources.getString(R.string.zf));
                dialog.setProgress(0);
            }

            @Override
            public void onCancel(DownloadTask resourceFile) {
                dialog.setProgress(100);
            }

            @Override
            public void onRetry(DownloadTask resourceFile) {
                dialog.setConnectionStateText(resources.getString(R.string.b2d));
                dialog.setProgress(0);
            }
        };

        // A null resIcon falls back to the bundled drawable. On close, the handler shows the rate
        // alert only if the download came from an interstitial and rateAlertEnable is true. It
        // then calls onFinish and unregisters the listener so it no longer updates this dialog.
        dialog.configure(resIcon == null ? ContextCompat.getDrawable(AppContext.getContext(), R.drawable.a38) : resIcon,
                resources.getString(R.string.zh),
                resources.getString(R.string.zg),
                "express_ad_feature_download", (adClicked, rateAlertEnable) -> {
                    if (fromInterstitialAd && rateAlertEnable) {
                        AdEventLogger.logChance("interstitial_feature_download_alert_close");
                        AdAlertManager.showAlert("interstitial_feature_download_alert_close", resources.getString(R.string.w_), resources.getString(R.string.xq), null);
                    }
                    if (callback != null) {
                        callback.onFinish();
                    }
                    // Removing the listener with the same task and the same listener instance
                    // undoes the addListener call below.
                    DownloadManager.getInstance().removeListener(resourceFile, listener);
                });

        // The icon view may be absent from the dialog layout, hence the null check; when it is
        // present, it is center-cropped.
        ImageView ivIcon = (ImageView) dialog.findViewById(R.id.adt);
        if (ivIcon != null) {
            ivIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        dialog.start();

        // The dialog is started and the listener added before download() is called, so events
        // raised as soon as the download begins reach a live dialog.
        DownloadManager.getInstance().addListener(resourceFile, listener);
        DownloadManager.getInstance().download(resourceFile);
    }

    /**
     * True while the task is running or waiting in the queue; any other state gives false.
     */
    public static boolean isInDownloadQueue(DownloadTask resourceFile) {
        return DownloadManager.getInstance().isDownloading(resourceFile) ||
                DownloadManager.getInstance().isQueued(resourceFile);
    }

}
