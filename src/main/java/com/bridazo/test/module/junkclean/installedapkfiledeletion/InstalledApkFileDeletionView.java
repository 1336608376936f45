/*
 * Shows a full-screen overlay that offers to delete the file at filePath, then reveals promotional
 * content. Tapping clean starts a background delete, fades and collapses the prompt, and starts
 * the animated icon. When that icon reports it has finished, the freed-size text slides in. After
 * 360 ms the view fills placeHandleView with either a native ad or a view from the placement
 * factory. It lays that content out in a hidden group to learn its height, moves it into
 * adContainer and grows the container to that height. dismiss removes the window, releases the
 * handle view's ad resources and unregisters the home-key receiver; the cancel button, back key,
 * close icon and home key all lead there.
 */
package com.bridazo.test.module.junkclean.installedapkfiledeletion;

import android.support.v4.view.animation.PathInterpolatorCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priledor.style.picscollage.AccessibilityUtils;
import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.ContentMarker;
import com.priledor.style.picscollage.DensityUtil;
import com.priledor.style.picscollage.EventLogger;
import com.priledor.style.picscollage.FlashButtonLayout;
import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.NativeAdBase2;
import com.priledor.style.picscollage.NativeAdContainer;
import com.priledor.style.picscollage.RuleRegistry;
import com.priledor.style.picscollage.ThemeColors;
import com.priledor.style.picscollage.ViewProvider;
import com.priledor.style.picscollage.ViewProviderHolder;
import com.bridazo.test.module.junkclean.view.FileDeletingIconView;
import com.bridazo.test.module.junkclean.view.FileDeletingIconView$1;
import com.bridazo.test.module.junkclean.view.FileDeletingIconView$2;
import com.bridazo.test.view.FlashButton;

import net.vallara.ads.base.ContainerView.AcbNativeAdIconView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

import java.io.File;

/**
 * Must be inflated from a layout that contains every ID looked up in onFinishInflate. filePath,
 * sizeText and placeHandleView feed the clean flow and are read only after the clean button is
 * tapped.
 */
public class InstalledApkFileDeletionView extends RelativeLayout {
    /**
     * Used by dismiss to remove this view; init fetches it from the view's context.
     */
    private WindowManager windowManager;
    /**
     * Window parameters built once in init for showing this view as its own full-screen window.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * Static, so one flag is shared by every instance of the class. It is set on attach and
     * cleared by dismiss, which returns early when it is false, so removal and unregistering run
     * once per showing.
     */
    private static boolean isShowing;

    private FileDeletingIconView iconView;
    TextView contentText;
    TextView cleanStartText;
    View buttonLayout;
    View dividerView;
    ViewGroup adContainer;
    FlashButtonLayout placeHandleView;

    /**
     * Read on a worker thread when clean is tapped, so it must be set before then.
     */
    private String filePath;

    /**
     * Formatted size shown after deletion; it must be non-null by the time the icon view reports
     * it has finished, because its length sets the highlighted span.
     */
    String sizeText;

    /**
     * True until the content container has finished expanding; while true, the back key dismisses
     * the overlay.
     */
    boolean dismissible = true;

    /**
     * Bound to the thread that constructs the view and used for the 360 ms delay before the
     * content reveal.
     */
    Handler handler = new Handler();

    public InstalledApkFileDeletionView(Context context) {
        super(context);
        init();
    }

    public InstalledApkFileDeletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InstalledApkFileDeletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so each instance has a window manager and full-screen centred
     * parameters before it is added to a window.
     */
    private void init() {
        Logger.debug("DeleteInstalledApkFileView", "DeleteInstalledApkFileView");
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // without the overlay permission fall back to a toast window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (Build.VERSION.SDK_INT < 19 || !AccessibilityUtils.hasPermission("android.permission.SYSTEM_ALERT_WINDOW"))) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;

        // Only FLAG_WATCH_OUTSIDE_TOUCH is set, and FLAG_NOT_FOCUSABLE is not, so the window can
        // take focus and receive the back key handled in dispatchKeyEvent.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logger.debug("DeleteInstalledApkFileView", "onFinishInflate");
        // All child references are resolved here, after inflation; calling the click handlers
        // before this would hit null fields.
        iconView = (FileDeletingIconView) findViewById(AppResources3.ViewIds.dialog_delete_installed_apk_file_dynamic_icon);
        contentText = (TextView) findViewById(AppResources3.ViewIds.dialog_delete_installed_apk_file_content);
        cleanStartText = (TextView) findViewById(AppResources3.ViewIds.dialog_delete_installed_apk_file_content_start_clean);
        buttonLayout = findViewById(AppResources3.ViewIds.dialog_delete_installed_apk_file_button_layout);
        dividerView = findViewById(AppResources3.ViewIds.dialog_delete_installed_apk_file_divider_view);
        adContainer = (ViewGroup) findViewById(AppResources3.ViewIds.dialog_delete_installed_apk_file_ad_container);

        // The clean tap runs four things in order. It starts the delete, starts a 240 ms collapse
        // of the prompt, registers the icon's finish listener and then starts the icon animation.
        findViewById(AppResources3.ViewIds.dialog_delete_installed_apk_file_clean).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs on a new thread so file I/O stays off the UI thread. The
                // animations below start at once and do not wait for the thread or check the
                // result of delete. A null filePath makes new File throw NullPointerException,
                // which the catch prints.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new File(filePath).delete();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }).start();

                findViewById(AppResources3.ViewIds.dialog_delete_installed_apk_file_static_icon).setVisibility(View.GONE);

                // The text fade, the button fade and the button-height collapse share the set's
                // 240 ms duration and easing, so they finish together.
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(contentText, "alpha", 1f, 0f);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(buttonLayout, "alpha", 1f, 0f);
                animator2.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Alpha 0 alone would still take up space and accept taps, so the buttons
                        // are also set to GONE once faded.
                        buttonLayout.setVisibility(View.GONE);
                    }
                });
                // Starts from the buttons' current laid-out height, for example 144 px, and steps
                // params.height down to 0. That shrinks the dialog smoothly instead of letting
                // GONE snap it closed.
                ValueAnimator animator3 = ValueAnimator.ofInt(buttonLayout.getHeight(), 0);
                animator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        ViewGroup.LayoutParams params = buttonLayout.getLayoutParams();
                        params.height = (int) animation.getAnimatedValue();
                        // The layout params object is changed in place, so requestLayout is needed
                        // for each new height to take effect.
                        buttonLayout.requestLayout();
                    }
                });

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(240);
                animatorSet.setInterpolator(PathInterpolatorCompat.create(0.4f, 0, 0.2f, 1));
                animatorSet.playTogether(animator1, animator2, animator3);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The content text is removed only after its fade ends. The start-clean
                        // line then shows the cleaning message while the icon animates.
                        contentText.setVisibility(View.GONE);
                        cleanStartText.setText(getContext().getString(AppResources3.StringRes.content_cleaning));
                    }
                });
                animatorSet.start();


                // Registered before iconAnimator is started at the end of this handler.
                iconView.setListener(new FileDeletingIconView.DeletingFinishListener() {
                    @Override
                    public void onDeletingFinished() {
                        //show startClean
                        SpannableString stringBuffer2 = new SpannableString(getResources().getString(AppResources3.StringRes.installed_apk_deleted_saved_space_content, sizeText));
                        // Colours the first sizeText.length() characters. With sizeText "12 MB"
                        // that is indices 0 to 5, so the highlight covers the size only when the
                        // string resource puts the size first.
                        stringBuffer2.setSpan(new ForegroundColorSpan(ThemeColors.getPrimaryColor()), 0, sizeText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        cleanStartText.setText(stringBuffer2);

                        // Slides the result text in from 10 dp to the right over 360 ms. It
                        // becomes visible when the slide starts.
                        ObjectAnimator animator1 = ObjectAnimator.ofFloat(cleanStartText, "translationX", DensityUtil.dpToPx(10), 0);
                        animator1.setDuration(360);
                        animator1.setInterpolator(new LinearInterpolator());
                        animator1.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                cleanStartText.setVisibility(View.VISIBLE);
                            }
                        });
                        animator1.start();

                        // The 360 ms delay matches the slide duration above, so the content reveal
                        // begins once the text has settled.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // With no handle view nothing is revealed, the close icon is never
                                // shown and dismissible stays true.
                                if (placeHandleView == null) {
                                    return;
                                }
                                placeHandleView.setCallBack(new ContentMarker() {
                                });
                                // the content is first laid out in a hidden group to learn its height
                                final ViewGroup measureGroup = (ViewGroup) findViewById(AppResources3.ViewIds.dialog_delete_installed_apk_file_ad_container_measure_group);

                                // A view can have only one parent, and addView throws
                                // IllegalStateException if it already has one, so the handle view
                                // is detached first.
                                ViewParent oldParent = placeHandleView.getParent();
                                if (oldParent != null && oldParent instanceof ViewGroup) {
                                    ((ViewGroup) oldParent).removeView(placeHandleView);
                                }

                                measureGroup.addView(placeHandleView);

                                FlashButtonLayout handleView = placeHandleView;
                                // contentShown makes this build step run once per handle view,
                                // even if the handle is reused.
                                if (!handleView.contentShown) {
                                    handleView.contentShown = true;
                                    ViewProvider viewProvider = null;
                                    if (handleView.showAd) {
                                        NativeAdBase2 nativeAd = handleView.nativeAd;
                                        // An ad is built only if the handle has not been dismissed
                                        // and the ad exists, is not released and has not expired.
                                        // Otherwise the handle keeps its current children.
                                        if (!handleView.dismissed && nativeAd != null && !nativeAd.released && !nativeAd.isExpired()) {
                                            NativeAdContainer nativeAdContainer = new NativeAdContainer(AppContext.getContext());
                                            View adView = LayoutInflater.from(AppContext.getContext())
                                                    .inflate(AppResources3.LayoutRes.layout_placement_ad_top_primary, null);
                                            nativeAdContainer.addContentView(adView);
                                            AcbNativeAdIconView adIconView = (AcbNativeAdIconView) adView.findViewById(AppResources3.ViewIds.promote_ad_icon);
                                            // RGB_565 uses two bytes per pixel instead of four and
                                            // drops the alpha channel, which cuts the memory used
                                            // by the ad images.
                                            adIconView.setBitmapConfig(Bitmap.Config.RGB_565);
                                            nativeAdContainer.setAdIconView(adIconView);
                                            AcbNativeAdPrimaryView adPrimaryView = (AcbNativeAdPrimaryView) adView.findViewById(AppResources3.ViewIds.promote_ad_primary_view);
                                            adPrimaryView.setBitmapConfig(Bitmap.Config.RGB_565);
                                            adPrimaryView.setImageViewScaleType(ImageView.ScaleType.FIT_XY);
                                            nativeAdContainer.setAdPrimaryView(adPrimaryView);
                                            nativeAdContainer.setAdChoiceView((ViewGroup) adView.findViewById(AppResources3.ViewIds.ad_choice));
                                            nativeAdContainer.setAdTitleView((TextView) adView.findViewById(AppResources3.ViewIds.promote_ad_title));
                                            nativeAdContainer.setAdBodyView((TextView) adView.findViewById(AppResources3.ViewIds.promote_ad_body));
                                            handleView.flashButton = (FlashButton) adView.findViewById(AppResources3.ViewIds.promote_ad_button);
                                            handleView.flashButton.setRepeatCount(10);
                                            nativeAdContainer.setAdActionView(handleView.flashButton);
                                            // Existing children are cleared so the filled ad
                                            // container is the handle's only child.
                                            handleView.removeAllViews();
                                            handleView.addView(nativeAdContainer);
                                            nativeAdContainer.fillNativeAd(nativeAd);
                                            EventLogger.logEvent("Ad_Viewed", "From", "UninstallAlert");
                                        }
                                    } else if (!handleView.dismissed) {
                                        // When showAd is false, content comes from the registry's
                                        // placement factory instead. A null factory leaves
                                        // viewProvider null, and the handle is then left
                                        // unchanged.
                                        RuleRegistry registry = RuleRegistry.getInstance();
                                        Logger.info("RR_PLACEMENT", "InstalledApkFileDeletionPlacement createValidContent()");
                                        ViewProviderHolder factory = registry.placement.getFactory();
                                        if (factory == null) {
                                            Logger.info("RR_PLACEMENT",
                                                    "InstalledApkFileDeletionPlacement createValidContent() The factory is null, Return!");
                                        } else {
                                            Logger.info("RR_PLACEMENT",
                                                    "InstalledApkFileDeletionPlacement createValidContent() moduleName = " + factory.getModuleName());
                                            viewProvider = factory.createViewProvider();
                                        }
                                        // Stored even when null, so a later check of the handle's
                                        // provider reflects this attempt.
                                        handleView.viewProvider = viewProvider;
                                        if (handleView.viewProvider != null) {
                                            handleView.removeAllViews();
                                            View contentView = handleView.viewProvider.getView();
                                            if (contentView != null) {
                                                handleView.addView(contentView);
                                            }
                                        }
                                    }
                                }

                                // Posting runs after the pending layout pass, so getHeight returns
                                // the height the content measured inside the hidden group, not 0.
                                measureGroup.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The height is read before the group is emptied, because
                                        // removing the views would make it re-measure.
                                        final int height = measureGroup.getHeight();

                                        measureGroup.removeAllViews();
                                        // Checked again so the handle view is detached even if its
                                        // parent is no longer the measure group.
                                        ViewParent oldParent = placeHandleView.getParent();
                                        if (oldParent != null && oldParent instanceof ViewGroup) {
                                            ((ViewGroup) oldParent).removeView(placeHandleView);
                                        }

                                        // adContainer is cleared so that the handle view ends up
                                        // as its only child.
                                        adContainer.removeAllViews();
                                        adContainer.addView(placeHandleView);

                                        // Posted once more so the add is applied before the
                                        // container height is animated from 0.
                                        adContainer.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Grows the container from 0 to the measured height
                                                // over 280 ms. With a measured height of 300 px,
                                                // params.height moves linearly through 0…300, and
                                                // setLayoutParams re-lays it out on each frame.
                                                ValueAnimator animator = ValueAnimator.ofInt(0, height);
                                                animator.setDuration(280);
                                                animator.setInterpolator(new LinearInterpolator());
                                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                                    @Override
                                                    public void onAnimationUpdate(ValueAnimator animation) {
                                                        ViewGroup.LayoutParams params = adContainer.getLayoutParams();
                                                        params.height = (int) animation.getAnimatedValue();
                                                        adContainer.setLayoutParams(params);
                                                    }
                                                });
                                                animator.addListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationStart(Animator animation) {
                                                        // Container and divider appear when the growth
                                                        // starts, so the first frame shows them at height 0,
                                                        // not at full size.
                                                        adContainer.setVisibility(View.VISIBLE);
                                                        dividerView.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        // Once the content is fully shown, the back key no
                                                        // longer dismisses, and the close icon becomes the
                                                        // visible way out.
                                                        dismissible = false;
                                                        View closeIcon = findViewById(AppResources3.ViewIds.close_icon);
                                                        closeIcon.setVisibility(View.VISIBLE);
                                                        closeIcon.setOnClickListener(new OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                dismiss();
                                                            }
                                                        });
                                                    }
                                                });
                                                animator.start();
                                            }
                                        });
                                    }
                                });
                            }
                        }, 360);
                    }
                });

                // Animates a value from 0 to 0.46 over 200 ms. Both the update and the end
                // handling come from the icon view's own listener classes, which are bound to
                // iconView.
                ValueAnimator iconAnimator = ValueAnimator.ofFloat(0f, 0.46f);
                iconAnimator.setDuration(200);
                iconAnimator.setInterpolator(PathInterpolatorCompat.create(0f, 0f, 0.2f, 1f));
                iconAnimator.addUpdateListener(new FileDeletingIconView$1(iconView));
                iconAnimator.addListener(new FileDeletingIconView$2(iconView));
                iconAnimator.start();

                EventLogger.logEvent("App_Install_Windows_Clean_Clicked");
            }
        });

        // Cancel closes the overlay straight away, without deleting anything.
        findViewById(AppResources3.ViewIds.dialog_delete_installed_apk_file_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Must be set before the 360 ms delayed reveal runs; otherwise that step returns without
     * showing content.
     */
    public void setPlaceHandleView(FlashButtonLayout placeHandleView) {
        this.placeHandleView = placeHandleView;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach sets the shared flag and registers the receiver; dismiss is the matching
        // point that unregisters it.
        isShowing = true;
        getContext().registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    /**
     * Runs at most once per showing because of the isShowing check. That keeps removeViewImmediate
     * and unregisterReceiver from running twice for the same attach.
     */
    final void dismiss() {
        if (!isShowing) {
            return;
        }
        windowManager.removeViewImmediate(this);
        isShowing = false;
        if (placeHandleView != null) {
            FlashButtonLayout handleView = placeHandleView;
            // Setting dismissed makes the content-building step skip both branches if the delayed
            // reveal runs after this point.
            handleView.dismissed = true;
            if (handleView.nativeAd != null) {
                // The ad is released, loading is cancelled and flashing stops, so the handle view
                // does no further ad work once the overlay is gone.
                handleView.nativeAd.release();
            }
            if (handleView.adLoader != null) {
                handleView.adLoader.cancel();
            }
            if (handleView.flashButton != null) {
                handleView.flashButton.flashing = false;
            }
        }
        getContext().unregisterReceiver(homeKeyReceiver);
    }

    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                return;
            }
            // Only the "homekey" reason closes the overlay; a missing extra or any other reason
            // leaves it open.
            String reason = intent.getStringExtra("reason");
            if (reason == null) {
                return;
            }
            if (reason.equals("homekey")) {
                dismiss();
            }
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // After the content reveal finishes, dismissible is false, so the back key goes to the
        // default handling and the overlay stays.
        if (dismissible && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
