/*
 * A lock-screen layout that unlocks with a fingerprint and can slide an ad in from the bottom.
 * onFinishInflate binds the views and prepares a 500 ms white-to-green fade that reports success
 * to the listener when it ends. startFingerAuthenticate2 hands one callback to the
 * FingerprintLockMgr singleton. Manager success starts the fade, failure turns text and icon red
 * and shakes them, and stop asks for another unlock method. showExpressAd2 puts one of two express
 * ad views in the ad area and runs a slide that lifts the fingerprint area. That slide animator is
 * built once, in portrait, from measured heights, and a slide requested before then waits in
 * pendingSlide.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 指纹锁的布局，底部显示广告；
 */
public final class FingerprintLockAppView extends RelativeLayout {
    /**
     * Time in ms when the main express ad was last shown. Starting at 0 makes the first interval
     * huge, so it is labelled "Others".
     */
    private long lastExpressAdTime = 0;
    /**
     * Same as lastExpressAdTime, for the backup ad view.
     */
    private long lastBackupAdTime = 0;

    private Context context;
    private ExpressAdView expressAdView;
    //广告数量不足时，则显示此备用的广告
    private ExpressAdView backupAdView;
    /**
     * Released and set to null by clearAds and clearAdsDelayed.
     */
    private NativeAdBase2 nativeAd;
    /**
     * Null until onSizeChanged sees a portrait size. Once set, it is never rebuilt.
     */
    private ValueAnimator slideAnimator;
    //广告区域做平移的距离
    private int slideDistance;
    // 动画结束时，指纹区域上移的距离
    private int slideOffset;
    /**
     * Set when showExpressAd2 wants a slide before slideAnimator exists. startSlideAnimation
     * starts the slide and clears the flag.
     */
    private boolean pendingSlide;
    /**
     * Created on the first clearAdsDelayed call and bound to that thread's looper.
     */
    private Handler handler;

    AppCompatImageView fingerprintImageView;
    private FrameLayout adArea;
    private ViewGroup fingerprintArea;
    TextView fingerprintTextView;

    // 指纹成功时的颜色渐变动画
    ValueAnimator fadeAnimator;

    Animation shakeAnimation;

    /**
     * May be null; each call site checks it first.
     */
    FingerprintAppListener fingerprintListener;

    protected FingerprintLockAppView() {
        super(null);
    }

    /**
     * This is the constructor layout inflation uses. The stored context is later used to create
     * the ad views.
     */
    public FingerprintLockAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public interface FingerprintAppListener {
        void onSuccess();
        void onError();
        void onChangeMethod();
    }

    /**
     * onFinishInflate binds the child views by id, so the layout must contain all four ids.
     */
    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        fingerprintImageView = (AppCompatImageView) findViewById(R.id.fingerprint_image_view);
        fingerprintTextView = (TextView) findViewById(R.id.fingerprint_text_view);
        fingerprintArea = (ViewGroup) findViewById(R.id.fingerprint_area);
        adArea = (FrameLayout) findViewById(R.id.fingerprint_ad_area);

        // The update listener applies each interpolated colour as an SRC_ATOP filter. The icon
        // keeps its shape and alpha while its colour moves from white to green.
        fadeAnimator = ValueAnimator.ofObject(new ArgbEvaluator(),
                getResources().getColor(R.color.white_100_transparent),
                getResources().getColor(R.color.fingerprint_lock_success_green));
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                int newColor = (int) animation.getAnimatedValue();
                fingerprintImageView.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                fingerprintImageView.invalidate();
            }
        });
        // Success reaches the listener only after the 500 ms fade ends, so the green state is
        // visible first.
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animation) {
                if (fingerprintListener != null) {
                    fingerprintListener.onSuccess();
                }
            }
        });
        fadeAnimator.setDuration(500);
    }

    /**
     * In landscape, the method returns before building slideAnimator. A later portrait size change
     * can therefore still build it.
     */
    @Override
    protected final void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fingerprintArea.setTranslationY(0);
            clearAds();
            return;
        }
        // 滑动动画只创建一次
        if (slideAnimator != null) return;

        // Example: h = 1600 and a fingerprint area 600 high give slideDistance 1000 and
        // slideOffset 500. The ad starts 1000 px down, and the fingerprint area ends 500 px up.
        if (fingerprintArea.getHeight() == 0) {
            // 此时 fingerprintArea 的长度还没加载出来，获取长度必须等到 ViewTree 的第一次布局完成
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public final void onGlobalLayout() {
                    // ViewTree 只监听一次，为了防止再次触发
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // The listener-removal method was renamed in JELLY_BEAN; older systems use
                        // the old name below.
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    int fingerprintHeight = fingerprintArea.getHeight();
                    slideDistance = h - fingerprintHeight;
                    slideOffset = (h - fingerprintHeight) / 2;
                    startSlideAnimation();
                }
            });
        } else {
            slideDistance = h - fingerprintArea.getHeight();
            slideOffset = (h - fingerprintArea.getHeight()) / 2;
            startSlideAnimation();
        }
    }

    public final void setFingerprintListener(FingerprintAppListener fingerprintListener) {
        this.fingerprintListener = fingerprintListener;
    }

    /**
     * FingerprintLockMgr keeps one callback, so this replaces whatever callback was registered
     * before.
     */
    public final void startFingerAuthenticate2() {
        Logger.info("LockLog.FPLockAppView", "FingerprintLockAppView startFingerAuthenticate()");
        FingerprintLockMgr.getInstance().startAuthenticate2(new FingerprintLockMgr.AuthCallback() {
            // The manager calls onStart when authentication succeeds, not when it begins.
            @Override
            public final void onStart() {
                // 播放指纹成功动画 白->绿
                fadeAnimator.start();
            }

            // The shake animation is loaded on the first failure and then reused for both views.
            @Override
            public final void onFail() {
                fingerprintTextView.setTextColor(getResources().getColor(R.color.fingerprint_lock_error_red));
                fingerprintImageView.setColorFilter(getResources().getColor(R.color.fingerprint_lock_error_red), PorterDuff.Mode.SRC_ATOP);
                if (shakeAnimation == null) {
                    shakeAnimation = AnimationUtils.loadAnimation(AppContext.getContext(), R.anim.left_right_shake);
                }
                fingerprintTextView.startAnimation(shakeAnimation);
                fingerprintImageView.startAnimation(shakeAnimation);

                if (fingerprintListener != null) {
                    fingerprintListener.onError();
                }
            }

            // The manager calls onStop when the sensor is locked out. This view reports that as a
            // request to change method.
            @Override
            public final void onStop() {
                if (fingerprintListener != null) {
                    fingerprintListener.onChangeMethod();
                }
            }
        });
    }

    /**
     * 指纹识别界面展示出来时调用
     */
    public final void onShow2(boolean isFromActivity) {
        // When not opened from an activity and accessibility is off, authentication runs in the
        // full-screen FingerprintActivity instead. The manager rechecks 600 ms later that it
        // started. Otherwise, authentication starts here.
        Logger.info("LockLog.FPLockAppView", "FingerprintLockAppView onShow() isFromActivity = " + isFromActivity);
        // 辅助功能没开启时，启动全屏的指纹 Activity
        if (!isFromActivity) {
            AccessibilityListenerHub.InstanceHolder.getInstance();
            if (!AccessibilityListenerHub.isAccessibilityEnabled()) {
                FingerprintActivity.startFingerprint2();
                FingerprintLockMgr.getInstance().monitorActivityStarted();
            } else {
                startFingerAuthenticate2();
            }
        } else {
            startFingerAuthenticate2();
        }

        // 恢复初始白色，等待指纹成功后颜色渐变为绿色
        fingerprintImageView.setColorFilter(null);

        // 恢复初始文字颜色
        fingerprintTextView.setBackgroundDrawable(null);
        // Resetting the listener removes the change-method click handler that showChangeMethod may
        // have set.
        fingerprintTextView.setTextColor(getResources().getColor(R.color.white_70_transparent));
        fingerprintTextView.setOnClickListener(null);

        // 如果没有广告，认为指纹区域还是在中心位置，重置下 translationY
        if (expressAdView == null || !expressAdView.isShown()) {
            // Without a visible express ad, the fingerprint area moves back to centre.
            fingerprintArea.setTranslationY(0);
        }

        // When the first-time flag is set, the label becomes the change-method button. The early
        // return also skips the page-viewed event below.
        if (AppLockConfig.getInstance().fingerprintFirstTimeShown) {
            showChangeMethod();
            return;
        } else {
            SettingsStore settingsStore = SettingsStore.createWithName(
                    AppContext.getContext(), "optimizer_app_lock_work");
            // This counter lives in the "optimizer_app_lock_work" store. Stored values 0, 1 and 2
            // show the guide text in opaque white and add one. Value 3 and above show the plain
            // text in the 70% white set above.
            int count = settingsStore.getInt(
                    "PREF_KEY_FINGERPRINT_SHOW_GUIDE_TEXT_COUNT", 0);
            if (count < 3) {
                settingsStore.putInt(
                        "PREF_KEY_FINGERPRINT_SHOW_GUIDE_TEXT_COUNT", count + 1);
                fingerprintTextView.setText(getResources().getString(R.string.unlock_with_fingerprint_with_guide_text));
                fingerprintTextView.setTextColor(getResources().getColor(R.color.white_100_transparent));
            } else {
                fingerprintTextView.setText(getResources().getString(R.string.unlock_with_fingerprint_text));
            }
        }

        EventTracker.logEvent("AppLock_FingerPrint_OnOtherApps_UnlockPage_Viewed");
    }

    /**
     * 指纹识别界面隐藏时调用
     */
    public static void onHide2() {
        // The method is static because it only stops the shared manager. That also drops the
        // callback, so late results do not reach this view.
        Logger.info("LockLog.FPLockAppView", "FingerprintLockAppView onHide()");
        FingerprintLockMgr.getInstance().stopAuthenticate2();
    }

    /**
     * showExpressAd2 reuses two views, picks one by cache counts, attaches it, starts or defers
     * the slide, then asks it to load an ad.
     */
    public final void showExpressAd2() {
        Logger.info("LockLog.FPLockAppView", "FingerprintLockAppView showExpressAd()");

        // 横屏不展示广告
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape no ad is shown, matching onSizeChanged, which clears ads there.
            Logger.info("LockLog.FPLockAppView", "FingerprintLockAppView showExpressAd() Because of orientation is landscape,Return!");
            EventTracker.logEvent("AppLockViewDontDisplayAd", "Reason", "FingerprintLandscape");
            return;
        }

        if (expressAdView == null) {
            // Each view is created once and kept until cleared. With auto-switch off, a new ad
            // appears only through switchAdInitiative below.
            expressAdView = new ExpressAdView(context, "App_Locker");
            //禁止自动切换广告
            expressAdView.setAutoSwitchAd(0);
        }
        if (backupAdView == null) {
            backupAdView = new ExpressAdView(context, "App_Locker");
            //禁止自动切换广告
            backupAdView.setAutoSwitchAd(0);
        }

        //检查是否有广告缓存
        int cacheFingerAdCount = AcbAdsManager.getPlacementStatus("FreezeExpress");
        // Both values are treated as counts of cached ads for their placement.
        int cacheFingerBackupAdCount = AcbAdsManager.getPlacementStatus("FreezeBackup");

        Logger.info("LockLog.FPLockAppView", "FingerprintLockAppView showExpressAd() " + "fingerExpressAdCount = " + cacheFingerAdCount
                + "  fingerExpressBackupAdCount = " + cacheFingerBackupAdCount);

        EventTracker.logEvent("showFingerAd", "cacheFreezeFingerExpressAdCount", String.valueOf(cacheFingerAdCount));
        EventTracker.logEvent("showFingerAd", "cacheFreezeBackupAdCount", String.valueOf(cacheFingerBackupAdCount));

        //Find view to show
        ExpressAdView view = expressAdView;
        // The main view is used unless it has no cached ad and the backup has one. For example,
        // main 0 and backup 2 pick the backup; main 0 and backup 0 pick the main.
        if (cacheFingerAdCount > 0 || cacheFingerBackupAdCount <= 0) {
            //展示锁屏广告的时间间隔
            EventTracker.logEvent("switchFingerExpressAds", "intervalTime", formatIntervalLabel(lastExpressAdTime, System.currentTimeMillis()));
            // The interval label uses the previous time before the timestamp is updated.
            lastExpressAdTime = System.currentTimeMillis();
        } else {
            //展示backup广告的时间间隔
            view = backupAdView;
            EventTracker.logEvent("switchFingerBackupAds", "intervalTime", formatIntervalLabel(lastBackupAdTime, System.currentTimeMillis()));
            lastBackupAdTime = System.currentTimeMillis();
        }

        // The area holds only one ad view at a time.
        adArea.removeAllViews();
        adArea.addView(view);
        // Every call reruns the slide. Its start listener resets both areas first.
        if (slideAnimator != null) {
            slideAnimator.start();
        } else {
            pendingSlide = true;
        }

        // The ad is requested only after the view is attached.
        view.switchAdInitiative();
    }

    /**
     * Only the text changes; colours and click handling stay as they were.
     */
    public final void showTryAgain() {
        fingerprintTextView.setText(getResources().getString(R.string.fingerprint_try_again_text));
    }

    /**
     * This styles the label like a button. A tap asks the listener to switch unlock method.
     */
    public final void showChangeMethod() {
        fingerprintTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_fingerprint_change_method_background));
        fingerprintTextView.setTextColor(getResources().getColor(R.color.fingerprint_lock_change_method_color));
        fingerprintTextView.setText(R.string.fingerprint_change_method_text);

        fingerprintTextView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (fingerprintListener != null) {
                    fingerprintListener.onChangeMethod();
                }
            }
        });
    }

    /**
     * Stops authentication the same way onHide2 does, but without logging.
     */
    public static void hideFingerprint() {
        FingerprintLockMgr.getInstance().stopAuthenticate2();
    }

    /**
     * Releases ads immediately. backupAdView is kept, and expressAdView is set to null, so the
     * next showExpressAd2 builds a new express view.
     */
    public final void clearAds() {
        adArea.removeAllViews();
        fingerprintArea.setTranslationY(0);
        if (nativeAd != null) {
            nativeAd.release();
            nativeAd = null;
        }
        if (expressAdView != null) {
            expressAdView.destroy();
            expressAdView = null;
        }
    }

    /**
     * The views leave the screen at once, but release waits 5000 ms. The ads to release are taken
     * from the fields at call time, so an ad view shown again in between is not affected.
     */
    public final void clearAdsDelayed() {
        adArea.removeAllViews();
        fingerprintArea.setTranslationY(0);
        // new Handler() needs a looper on the calling thread.
        if (handler == null) {
            handler = new Handler();
        }
        final NativeAdBase2 oldNativeAd = nativeAd;
        final ExpressAdView oldExpressAdView = expressAdView;
        nativeAd = null;
        expressAdView = null;
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (oldNativeAd != null) {
                    oldNativeAd.release();
                }
                if (oldExpressAdView != null) {
                    oldExpressAdView.destroy();
                }
            }
        }, 5000);
    }

    /**
     * The fraction goes from 0 to 1 over 300 ms. With distance 1000 and offset 500, fraction 0.5
     * puts the fingerprint area at -250 and the ad area at 500.
     */
    private void startSlideAnimation() {
        // 指纹区域上移，广告区域从底部滑入
        slideAnimator = ValueAnimator.ofFloat(0, 1);

        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = valueAnimator.getAnimatedFraction();
                fingerprintArea.setTranslationY(-value * slideOffset);
                adArea.setTranslationY(slideDistance - value * slideDistance);
                invalidate();
            }
        });

        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationStart(Animator animation) {
                // Both areas are reset to their start positions, so each run begins with the ad
                // fully below.
                fingerprintArea.setTranslationY(0);
                adArea.setVisibility(VISIBLE);
                adArea.setTranslationY(slideDistance);
            }
        });

        slideAnimator.setDuration(300);
        // Runs a slide that showExpressAd2 asked for before the sizes were known.
        if (pendingSlide) {
            slideAnimator.start();
            pendingSlide = false;
        }
    }

    //显示指纹广告的时间间隔
    private static String formatIntervalLabel(long lastReportedTime, long currentTime) {
        // Each bound is inclusive. 3000 ms gives "0 - 3s", 3001 ms gives "3 - 10s", and anything
        // above 20000 ms gives "Others".
        long interval = currentTime - lastReportedTime;
        if (interval <= 3 * 1000) {
            return "0 - 3s";
        }

        if (interval <= 10 * 1000) {
            return "3 - 10s";
        }

        if (interval <= 20 * 1000) {
            return "10 - 20s";
        }

        return "Others";
    }
}
