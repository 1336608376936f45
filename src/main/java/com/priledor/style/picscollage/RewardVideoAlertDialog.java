/*
 * Shows a dialog offering to unlock a feature by watching a rewarded video ad. showAlert picks
 * image and text by status, reading per-language text from manifest metadata. Tapping unlock runs
 * startLoadAd, which loads one ad, shows it only while the app is in the foreground, and grants
 * the unlock on the first reward or click. Granting stores an unlock time under the type, which
 * isLocked checks. Show, click and success counters are kept per title plus type in a named
 * settings store and sent with analytics events. The pending loader and the granted flag are
 * static and shared by all dialogs.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.AlertDialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.percent.PercentRelativeLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import java.util.List;
import java.util.Locale;

public class RewardVideoAlertDialog {

    private static final String TAG = "";
    /**
     * Set once the current attempt has granted its unlock, so the reward and click callbacks
     * cannot grant twice; cleared at the start of each load.
     */
    private static boolean rewarded;
    /**
     * Backs the unlock times and all per-key counters; created once in the static block.
     */
    private static SettingsStore preferences;
    /**
     * The single in-flight ad loader; cancelled and cleared by close, by failures and by
     * releaseAd.
     */
    private static NativeAdLoader rewardVideoAd;

    static {

        preferences = SettingsStore.createWithName(AppContext.get(), "RewardVideoAdDialog");
    }

    /**
     * Same dialog without a network image.
     */
    public static void show(Context context, final OnRewardCompletedListener listener, final String type, final String status, final String title) {
        showAlert(context, listener, type, status, title, null);
    }

    public static void showAlert(final Context context, final OnRewardCompletedListener listener, final String type, final String status,
                                 final String title, String networkImgUrl) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.t);
        View view = LayoutInflater.from(context).inflate(R.layout.hs, null);
        builder.setView(view).setCancelable(false);
        final AlertDialog dialog = builder.create();
        final ImageView imageView = (ImageView) view.findViewById(R.id.x6);
        PercentRelativeLayout layout = (PercentRelativeLayout) view.findViewById(R.id.x0);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final TextView content = (TextView) view.findViewById(R.id.x4);
        content.setText(context.getString(R.string.a9h));
        final View unlockClickView = view.findViewById(R.id.wz);
        final TextView loadingView = (TextView) view.findViewById(R.id.x2);
        final LinearLayout unlockProgress = (LinearLayout) view.findViewById(R.id.x5);
        final LottieAnimationView rotateAnimation = (LottieAnimationView) view.findViewById(R.id.x3);
        ImageView closeView = (ImageView) view.findViewById(R.id.x1);
        unlockClickView.setBackgroundDrawable(ButtonDrawables.createColoredRippleDrawable(context.getResources().getColor(R.color.fu),
                ScreenUtils4.dpToPx(40.0F)));
        String language = Locale.getDefault().getLanguage();
        if (TextUtils.isEmpty(language)) {
            language = "";
        }
        if (!TextUtils.isEmpty(status)) {

            if (status.equals("filter")) {

                // "empty" means no text is configured for the current language
                String filterText = ManifestMetaReader.getString("empty", new String[]{"Application", "RewardVideo", "rewardVideoAlertText", "filter", language});

                // With no entry for the current language, the language-neutral entry is read
                // instead, defaulting to the resource string formatted with the feature name. The
                // same steps repeat below for live sticker, hair color and sticker.
                if (TextUtils.equals(filterText, "empty")) {
                    filterText = ManifestMetaReader.getString(AppContext.get().getString(R.string.apa, "filter"), new String[]{"Application", "RewardVideo", "rewardVideoAlertText", "filter", ""});
                }

                // A configured value that is empty still falls back to the formatted resource
                // string.
                if (TextUtils.isEmpty(filterText)) {
                    filterText = AppContext.get().getString(R.string.apa, "filter");
                }

                Drawable drawable = context.getResources().getDrawable(R.drawable.a1d);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                int bitmapHeight = drawable.getIntrinsicHeight();
                int bitmapWidth = drawable.getIntrinsicWidth();
                // Image width is 82.1% of the screen width and the height keeps the drawable's
                // aspect ratio: a 1080-pixel screen gives 886 wide, and a drawable 600 wide and
                // 400 high then gets 400 / 600 * 886 = 590 high after truncation.
                int imageWidth = ((int) ((double) ScreenUtils4.screenWidth * 0.821));
                layoutParams.height = (int) (1.0f * (float) bitmapHeight / (float) bitmapWidth * imageWidth);
                layoutParams.width = imageWidth;
                imageView.setLayoutParams(layoutParams);
                imageView.setImageDrawable(drawable);
                layout.setBackgroundResource(R.drawable.a8c);
                content.setText(filterText);
                content.setTextColor(AppContext.get().getResources().getColor(R.color.cs));

            } else if (status.equals("livesticker")) {
                String liveStickerText = ManifestMetaReader.getString("empty", new String[]{"Application", "RewardVideo", "rewardVideoAlertText", "livesticker", language});

                if (TextUtils.equals(liveStickerText, "empty")) {
                    liveStickerText = ManifestMetaReader.getString(AppContext.get().getString(R.string.apa, "live sticker"),
                            new String[]{"Application", "RewardVideo", "rewardVideoAlertText", "livesticker", ""});
                }

                if (TextUtils.isEmpty(liveStickerText)) {
                    liveStickerText = AppContext.get().getString(R.string.apa, "live sticker");
                }

                Drawable liveStickerDrawable = context.getResources().getDrawable(R.drawable.a1e);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                int bitmapHeight = liveStickerDrawable.getIntrinsicHeight();
                int bitmapWidth = liveStickerDrawable.getIntrinsicWidth();
                int imageWidth = ((int) ((double) ScreenUtils4.screenWidth * 0.821));
                layoutParams.height = (int) (1.0f * (float) bitmapHeight / (float) bitmapWidth * imageWidth);
                layoutParams.width = imageWidth;
                imageView.setLayoutParams(layoutParams);
                imageView.setImageDrawable(liveStickerDrawable);
                layout.setBackgroundResource(R.drawable.a8c);

                content.setText(liveStickerText);
                content.setTextColor(AppContext.get().getResources().getColor(R.color.cs));
            } else if (status.equals("hairdye")) {

                String hairColorText = ManifestMetaReader.getString("empty", new String[]{"Application", "RewardVideo", "rewardVideoAlertText", "hairdye", language});

                if (TextUtils.equals(hairColorText, "empty")) {
                    hairColorText = ManifestMetaReader.getString(AppContext.get().getString(R.string.apa, "hair color"),
                            new String[]{"Application", "RewardVideo", "rewardVideoAlertText", "hairdye", ""});
                }

                if (TextUtils.isEmpty(hairColorText)) {
                    hairColorText = AppContext.get().getString(R.string.apa, "hair color");
                }

                // Hair dye and sticker images are set directly, without the width and height
                // sizing used above.
                imageView.setImageResource(R.drawable.a8e);
                layout.setBackgroundResource(R.drawable.a8c);
                content.setText(hairColorText);
                content.setTextColor(AppContext.get().getResources().getColor(R.color.cs));
            } else if (status.equals("sticker")) {
                String stickerText = ManifestMetaReader.getString("empty", new String[]{"Application", "RewardVideo", "rewardVideoAlertText", "sticker", language});

                if (TextUtils.equals(stickerText, "empty")) {
                    stickerText = ManifestMetaReader.getString(AppContext.get().getString(R.string.apa, "sticker"),
                            new String[]{"Application", "RewardVideo", "rewardVideoAlertText", "sticker", ""});
                }

                if (TextUtils.isEmpty(stickerText)) {
                    stickerText = AppContext.get().getString(R.string.apa, "sticker");
                }

                imageView.setImageResource(R.drawable.ic_live_sticker_model_girl);
                layout.setBackgroundResource(R.drawable.a8c);
                content.setText(stickerText);
                content.setTextColor(AppContext.get().getResources().getColor(R.color.cs));
            }
            // Any non-empty status, recognised or not, replaces the loading label text. With no
            // status, only the default image is set and the content keeps its initial text.
            loadingView.setText(AppContext.get().getString(R.string.apc));
        } else {
            imageView.setImageResource(R.drawable.ic_live_sticker_model_girl);
        }
        // A remote image loads asynchronously and, when ready, replaces whichever image the status
        // chose.
        if (networkImgUrl != null) {
            ImageLoader3.with(context).load(networkImgUrl).into(new ImageLoadCallback() {
                @Override
                public void onResourceReady(Object object) {
                    imageView.setImageDrawable((Drawable) object);
                }
            });
        }

        // Closing also cancels and clears a pending ad load.
        closeView.setOnClickListener(v -> onCloseClicked(dialog, v));

        unlockClickView.setOnClickListener(v -> startLoadAd(loadingView, unlockProgress, rotateAnimation, unlockClickView, listener, type, title, status, dialog, v));
        DialogUtils.show(dialog);
        // The count is bumped before logging, so the first show logs a count of 1. Keys join title
        // and type, so each title keeps its own counts.
        incrementShowCount(title + type);
        EventLogger.logEvent("reward_video_alert_show", "from", title + "_" + status,
                "type", type, "count", String.valueOf(getShowCount(title + type)));
    }

    private static void onCloseClicked(AlertDialog dialog, View v) {
        DialogUtils.dismiss(dialog);
        if (rewardVideoAd != null) {
            rewardVideoAd.cancel();
        }
        rewardVideoAd = null;
    }

    private static void startLoadAd(final TextView loadingView, final LinearLayout unlockProgress, final LottieAnimationView rotateAnimation,
                                    final View unlockClickView, final OnRewardCompletedListener listener,
                                    final String type, final String title, final String status,
                                    final AlertDialog dialog, View v) {
        Logger.debug(TAG, "start load ad!");
        // Each attempt may grant once, so the flag is cleared here before any callback can fire.
        rewarded = false;
        // Hides the label, shows the spinning animation and disables the unlock button, so a
        // second tap cannot start another load while this one runs.
        loadingView.setVisibility(View.INVISIBLE);
        unlockProgress.setVisibility(View.VISIBLE);
        rotateAnimation.setAnimation("lottie/daily_recommend/rotate_anim.json");
        rotateAnimation.setRepeatCount(100);
        rotateAnimation.setRepeatMode(LottieDrawable.RESTART);
        rotateAnimation.playAnimation();
        unlockClickView.setClickable(false);
        // Replaces the shared loader; releaseAd and close act on whichever loader was created
        // last.
        rewardVideoAd = RewardAdManager.createLoader(AdUnitIds.get("reward_video"));
        rewardVideoAd.delayMs = 10 * 1000;
        AdHelper.logChance("reward_video");
        rewardVideoAd.startLoad(new NativeAdLoader.Listener() {
            @Override
            public void onLoaded(List<RewardAdBase> acbAdsList) {
                Logger.debug(TAG, "onAdReceived list size: " + acbAdsList.size());
                // Only the first ad in the list is used; an empty list ends the attempt with a
                // failure toast.
                if (acbAdsList.isEmpty()) {
                    releaseAd();
                    ToastUtil.showToast(R.string.td);
                    return;
                }

                RewardAdBase acbAd = acbAdsList.get(0);
                if (acbAd != null) {
                    // onReward and onClick share the grant steps. Whichever fires first with a
                    // listener present records the unlock time, bumps the success counter, shows a
                    // toast, calls the listener and logs, and the flag blocks the other.
                    acbAd.mRewardListener = new RewardAdBase.RewardListener() {

                        @Override
                        public void onReward(int amount) {
                            Logger.debug(TAG, "onRewarded i: " + amount);

                            if (listener != null && !rewarded) {
                                rewarded = true;
                                preferences.putLong(type + "_unlock_time", System.currentTimeMillis());
                                // The counter is written before the event reads it, so the logged
                                // count includes this success.
                                preferences.putInt(title + type + "_unlock_success_count", getUnlockSuccessCount(title + type) + 1);
                                ToastUtil.showToast(R.string.apb);
                                listener.onRewardCompleted();
                                EventLogger.logEvent("reward_video_unlock_succeed", "from", title + "_" + status,
                                        "type", type, "count", String.valueOf(getUnlockSuccessCount(title + type)));
                            }
                            // The ad is released after each reward callback, whether or not it
                            // granted.
                            acbAd.release();

                        }

                        @Override
                        public void onError(AdError2 acbError) {
                            releaseAd();
                            ToastUtil.showToast(R.string.td);
                            EventLogger.logEvent("reward_video_request_failed");
                            Logger.debug(TAG, "onAdDisplayFailed acbError: " + acbError.errorMessage);
                        }

                        @Override
                        public void onClick() {
                            Logger.debug(TAG, "onAdClicked");

                            AdHelper.logClick("reward_video");
                            if (listener != null && !rewarded) {
                                rewarded = true;
                                preferences.putLong(type + "_unlock_time", System.currentTimeMillis());
                                preferences.putInt(title + type + "_unlock_success_count", getUnlockSuccessCount(title + type) + 1);
                                ToastUtil.showToast(R.string.apb);
                                listener.onRewardCompleted();
                                EventLogger.logEvent("reward_video_unlock_succeed", "from", title + "_" + status,
                                        "type", type, "count", String.valueOf(getUnlockSuccessCount(title + type)));
                            }

                        }

                        @Override
                        public void onClose() {
                            Logger.debug(TAG, "onAdClosed");
                            acbAd.release();
                        }

                        @Override
                        public void onShown() {
                            Logger.debug(TAG, "onAdDisplay");
                            AdHelper.logShow("reward_video");
                            RemoteConfig.getBoolean("dailyRecommend", "need_watch_video", false);
                            RemoteConfig.reportValue("dailyRecommend", "reward_video_show");
                        }
                    };
                    // An ad that arrives while the app is in the background is dropped, not shown.
                    if (!AppForegroundTracker.isAppInForeground(
                            AppContext.get())) {
                        // An ad that arrives in the background also dismisses the dialog, ending
                        // this attempt without granting.
                        acbAd.release();

                        DialogUtils.dismiss(dialog);
                    } else {
                        acbAd.doShow();
                    }
                } else {
                    releaseAd();
                    ToastUtil.showToast(R.string.td);
                    EventLogger.logEvent("reward_video_request_failed");
                }
            }

            @Override
            public void onError(AdError2 acbError) {
                boolean isError = acbError != null;
                Logger.debug(TAG, isError ? "onAdFinished acbError: " + acbError.errorMessage : "onAdFinished no Error");
                if (isError) {
                    loadingView.setVisibility(View.VISIBLE);
                    rotateAnimation.cancelAnimation();
                    unlockProgress.setVisibility(View.INVISIBLE);
                    unlockClickView.setClickable(true);
                    releaseAd();
                    ToastUtil.showToast(R.string.td);
                    EventLogger.logEvent("reward_video_request_failed");
                } else {
                    DialogUtils.dismiss(dialog);
                }
            }
        });
        // Runs right after the load is requested and before any ad callback, so every tap is
        // counted even if loading later fails.
        preferences.putInt(title + type + "_unlock_click_count", getUnlockClickCount(title + type) + 1);
        EventLogger.logEvent("reward_video_alert_unlock_click", "from", title + "_" + status,
                "type", type, "count", String.valueOf(getUnlockClickCount(title + type)));

    }

    /**
     * Read, increment and write on the store; a key with no stored count starts from 0.
     */
    private static void incrementShowCount(String key) {
        int count = getShowCount(key);
        preferences.putInt(key + "_show_count", count + 1);
    }

    /**
     * Counters default to 0 for unseen keys and are stored under the key plus a fixed suffix, so
     * title "a" and type "b" give "ab_show_count".
     */
    private static int getShowCount(String key) {
        return preferences.getInt(key + "_show_count", 0);
    }

    private static int getUnlockClickCount(String key) {
        return preferences.getInt(key + "_unlock_click_count", 0);
    }

    private static int getUnlockSuccessCount(String key) {
        return preferences.getInt(key + "_unlock_success_count", 0);
    }

    /**
     * A type stays locked until any unlock time is stored for it. The key ignores title, so an
     * unlock from one title unlocks the type everywhere, and the stored time is not compared with
     * the current time here.
     */
    public static boolean isLocked(String type) {
        return preferences.getLong(type + "_unlock_time", 0L) == 0L;
    }

    /**
     * Cancels and forgets the shared loader, so the next startLoadAd creates a fresh one;
     * package-visible, so other classes in this package can call it.
     */
    static void releaseAd() {
        if (rewardVideoAd != null) {
            rewardVideoAd.cancel();
        }
        rewardVideoAd = null;
    }

    /**
     * Called at most once per unlock attempt, on the first reward or ad click.
     */
    public interface OnRewardCompletedListener {
        void onRewardCompleted();
    }
}
