/*
 * Runs a charging alert screen that pretends to scan while a real app-usage scan fills scannedApps
 * in the background. After the first layout, a rotating scan arc plays; when it ends, the number
 * of scanned apps picks between a "no draining apps" state with one OK button and a highlighted
 * count with improve and cancel buttons. A fade-out of the scan background and a scale-in of the
 * end image then run together. The buttons, the home key and a close dialog all finish the
 * activity; each logs its own events and updates the shared ChargingModuleHelper and
 * ChargeAssistantManager state. onDestroy tears down the watcher, animators and dialog and resets
 * the flags for the launch source.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.tormerio.device.common.HSAppUsageInfo;
import com.tormerio.keyboardutils.view.FlashFrameLayout;
import com.priledor.style.picscollage.AppResources.ColorRes;
import com.priledor.style.picscollage.AppResources.IdRes;
import com.priledor.style.picscollage.AppResources.LayoutRes;
import com.bridazo.test.module.batterysaver.BatterySaverCleanActivity;
import com.bridazo.test.module.batterysaver.BatterySaverScanActivity;

import java.util.List;
import java.util.ArrayList;

public class ChargingImproverManualActivity extends BaseActivity3 {

    /**
     * Label for the improve button: the alert listener's text when a listener is set, otherwise a
     * string resource.
     */
    private String improveText;
    /**
     * Launch source from the "intent_extras_from" extra. "plugin" and "unlock" change what closing
     * and destroying do, and most analytics events carry it.
     */
    private String fromSource;
    private LinearLayout rootView;
    private FrameLayout scanBackground;
    private TextView improveTextView;
    private HomeKeyWatcher scanHelper;
    private Dialog closeDialog;

    /**
     * Filled by the usage-scan callback and read only when the scan arc finishes. A scan that has
     * not delivered by then counts as zero apps.
     */
    List<HSAppMemory> scannedApps = new ArrayList<>();
    /**
     * Kept as a field so onImproveClicked and onDestroy can detach its end listener before the
     * result UI is built.
     */
    ValueAnimator radicalScanAnimator;
    ValueAnimator fadeOutAnimator;
    ValueAnimator fadeInAnimator;

    FlashFrameLayout improveContainer;
    TextView okTextView;
    TextView cancelTextView;
    AppCompatImageView endImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_charging_improver_manually);

        // Replaces the default window transition with the alert's own enter and exit animations.
        overridePendingTransition(AppResources.AnimRes.charging_improver_alert_in, AppResources.AnimRes.charging_improver_alert_out);

        rootView = (LinearLayout) findViewById(IdRes.charging_improver_root_view);
        // The extra slide-up on the root only plays when a listener exists and asks for it;
        // without a listener there is no slide.
        if ((AlertListenerHolder.getInstance().listener != null) ? AlertListenerHolder.getInstance().listener.shouldSlideIn() : false) {
            Animation fadeIn = AnimationUtils.loadAnimation(this, AppResources.AnimRes.slide_up_long);
            rootView.startAnimation(fadeIn);
        }

        fromSource = getIntent().getStringExtra("intent_extras_from");
        AlertListenerHolder textHolder = AlertListenerHolder.getInstance();
        this.improveText = textHolder.listener != null ? textHolder.listener.getImproveButtonText() : AppContext.getInstance().getResources().getString(AppResources.StringRes.active);
        // The show count goes up and the show flag is cleared on every display; onImproveClicked
        // sets the flag back to true.
        ChargingModuleHelper.incrementShowCount();
        ChargingModuleHelper.setShowFlag(false);
        AlertListenerHolder shownHolder = AlertListenerHolder.getInstance();
        if (shownHolder.listener != null) {
            shownHolder.listener.onAlertShown();
        }
        AdTracker.reportValue("ChargeReport", "alert_showed");

        // The show event is only logged with a non-empty source. Some later events are logged even
        // when the source is empty.
        if (!TextUtils.isEmpty(this.fromSource)) {
            Analytics.logEvent("batteryBoost_alert_show", "from", this.fromSource);
        }

        if (ChargeAssistantManager.getInstance().config != null) {
            EventTracker.logTopicEvent(ChargeAssistantManager.getInstance().config.getCategory(), ChargeAssistantManager.getInstance().config.getAlertShowEvent());
        }
        scanBackground = (FrameLayout) findViewById(IdRes.scan_background);
        endImage = (AppCompatImageView) findViewById(IdRes.end_image);
        this.improveTextView = (TextView) this.findViewById(IdRes.improve_tv);
        this.improveTextView.setBackground(DrawableUtils.createColorResDrawable(ColorRes.charging_green));
        this.improveTextView.setText(this.improveText);
        this.okTextView = (TextView) this.findViewById(IdRes.ok_tv);
        this.okTextView.setBackground(DrawableUtils.createColorResDrawable(ColorRes.charging_green));
        this.cancelTextView = (TextView) this.findViewById(IdRes.cancel_tv);

        ImageView settingImage = (ImageView) this.findViewById(IdRes.title_setting);
        settingImage.setOnClickListener(view -> {
            showCloseDialog(view);
        });

        this.improveContainer = (FlashFrameLayout) this.findViewById(IdRes.btn_improve_container);
        this.improveContainer.setOnClickListener(view -> {
            this.onImproveClicked(view);
        });
        this.okTextView.setOnClickListener(view -> {
            this.onOkClicked(view);
        });
        this.cancelTextView.setOnClickListener(view -> {
            this.onLaterClicked(view);
        });

        // The scan animation needs laid-out views, so it starts from the first global layout pass
        // instead of from onCreate.
        this.cancelTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                // The listener removes itself first so the animation is built only once. API 16
                // and up use removeOnGlobalLayoutListener; older releases use the deprecated
                // removeGlobalOnLayoutListener.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    cancelTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    cancelTextView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                View scanLayout = ChargingImproverManualActivity.this.findViewById(IdRes.radical_scan_layout);
                ImageView scanArcImage = (ImageView) ((ViewGroup) scanLayout).findViewById(IdRes.scan_arc_view);
                ChargingImproverManualActivity.this.radicalScanAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                ChargingImproverManualActivity.this.radicalScanAnimator.setDuration(1500L);
                ChargingImproverManualActivity.this.radicalScanAnimator.setStartDelay(750L);
                ChargingImproverManualActivity.this.radicalScanAnimator.setInterpolator(new LinearInterpolator());
                // One repeat makes the arc turn twice, so onAnimationEnd fires about 750 + 2 ×
                // 1500 = 3750 ms after start.
                ChargingImproverManualActivity.this.radicalScanAnimator.setRepeatCount(1);
                ChargingImproverManualActivity.this.radicalScanAnimator.setRepeatMode(ValueAnimator.RESTART);
                // Each frame maps progress 0 to 1 onto 0 to 360 degrees of rotation.
                ChargingImproverManualActivity.this.radicalScanAnimator.addUpdateListener((ValueAnimator animator) -> ChargingImproverManualActivity.rotateScanArc(scanArcImage, animator));
                ChargingImproverManualActivity.this.radicalScanAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public final void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public final void onAnimationEnd(Animator animation) {
                        TextView description = (TextView) ChargingImproverManualActivity.this.findViewById(IdRes.description);
                        // The outcome depends only on how many apps the scan has added so far.
                        // Zero shows the OK button alone and logs the no-result events.
                        if (ChargingImproverManualActivity.this.scannedApps.size() == 0) {
                            description.setText(ChargingImproverManualActivity.this.getResources().getString(AppResources.StringRes.no_battery_draining_apps));
                            ChargingImproverManualActivity.this.okTextView.setVisibility(View.VISIBLE);
                            ChargingImproverManualActivity.this.improveContainer.setVisibility(View.GONE);
                            ChargingImproverManualActivity.this.cancelTextView.setVisibility(View.GONE);
                            Analytics.logEvent("batteryBoost_no_result", "from", ChargingImproverManualActivity.this.fromSource);
                            AdTracker.reportValue("ChargeReport", "batteryboost_no_result");
                            ChargeAssistantManager assistantManager = ChargeAssistantManager.getInstance();
                            if (assistantManager.config != null) {
                                EventTracker.logTopicEvent(assistantManager.config.getCategory(), assistantManager.config.getAlertShowNoAdsEvent());
                            }
                        } else {
                            // For a non-empty result, the count is formatted into the description
                            // and only its first occurrence is coloured red. With 12 apps the span
                            // covers the two characters of "12".
                            String appsNumText = String.valueOf(ChargingImproverManualActivity.this.scannedApps.size());
                            String descriptionText = ChargingImproverManualActivity.this.getResources().getString(
                                    AppResources.StringRes.charging_improver_manual_description, appsNumText);
                            int appsNumIndex = descriptionText.indexOf(appsNumText);

                            // Highlight the number of draining apps in the description
                            SpannableString spannableString = new SpannableString(descriptionText);
                            // indexOf returns -1 when the formatted string does not contain the
                            // count, and then no span is set.
                            if (appsNumIndex >= 0) {
                                spannableString.setSpan(new ForegroundColorSpan(
                                                ChargingImproverManualActivity.this.getResources().getColor(ColorRes.primary_red)),
                                        appsNumIndex, appsNumIndex + appsNumText.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            description.setText(spannableString);
                            ChargingImproverManualActivity.this.okTextView.setVisibility(View.GONE);
                            ChargingImproverManualActivity.this.improveContainer.setVisibility(View.VISIBLE);
                            ChargingImproverManualActivity.this.cancelTextView.setVisibility(View.VISIBLE);

                            // The improve button only flashes in this branch, where it is visible.
                            ChargingImproverManualActivity.this.improveContainer.startFlash();
                        }
                        // The fade-out and fade-in animators are built here rather than earlier
                        // because they only run after the scan result is shown.
                        ChargingImproverManualActivity.this.fadeOutAnimator = ValueAnimator.ofFloat(1.0F, 0.0F);
                        ChargingImproverManualActivity.this.fadeOutAnimator.setDuration(400L);
                        ChargingImproverManualActivity.this.fadeOutAnimator.setInterpolator(new AccelerateInterpolator());
                        ChargingImproverManualActivity.this.fadeOutAnimator.addUpdateListener((animator) -> ChargingImproverManualActivity.this.updateFadeOut(animator));
                        ChargingImproverManualActivity.this.fadeInAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
                        ChargingImproverManualActivity.this.fadeInAnimator.setDuration(400L);
                        ChargingImproverManualActivity.this.fadeInAnimator.setInterpolator(new AccelerateInterpolator());
                        ChargingImproverManualActivity.this.fadeInAnimator.addUpdateListener(animator -> ChargingImproverManualActivity.this.updateEndImageScale(animator));
                        // The end image becomes visible as the scale-in starts, so it grows from
                        // zero instead of appearing at full size.
                        ChargingImproverManualActivity.this.fadeInAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public final void onAnimationStart(Animator animation) {
                                ChargingImproverManualActivity.this.endImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public final void onAnimationEnd(Animator animation) {
                            }

                            @Override
                            public final void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public final void onAnimationRepeat(Animator animation) {

                            }
                        });
                        // Both 400 ms animators start together, so the background fades while the
                        // end image grows.
                        ChargingImproverManualActivity.this.fadeOutAnimator.start();
                        ChargingImproverManualActivity.this.fadeInAnimator.start();
                    }

                    @Override
                    public final void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public final void onAnimationRepeat(Animator animation) {
                    }
                });
                ChargingImproverManualActivity.this.radicalScanAnimator.start();
            }
        });

        // Pressing home finishes the alert; the recent-apps key is ignored.
        scanHelper = new HomeKeyWatcher(this);
        scanHelper.register();
        scanHelper.setCallback(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public final void onHomeKeyPressed() {
                finish();
            }

            @Override
            public final void onRecentAppsPressed() {

            }
        });

        SafeAppRegistry.getInstance();
        // The usage scan only runs when the battery saver is available. Otherwise scannedApps
        // stays empty and the alert always ends in the no-result state.
        if (SafeAppRegistry.isBatterySaverAvailable()) {
            AppUsageScanner.ScannerHolder.getInstance().setAppFilter(AppFilters.buildBatterySaverFilter(true));
            AppUsageScanner.ScannerHolder.getInstance().startScan(new AppUsageScanner.ScanListener() {
                @Override
                public final void onScanResult(List<HSAppUsageInfo> appUsageInfos) {
                    // Each usage entry becomes an HSAppMemory holding only its package name,
                    // appended to scannedApps.
                    for (final HSAppUsageInfo info : appUsageInfos) {
                        HSAppMemory appMemory = new HSAppMemory(info.getPackageName());
                        scannedApps.add(appMemory);
                    }
                    // The raw scan results are also stored on the registry for other screens.
                    SafeAppRegistry.getInstance().usageInfos = appUsageInfos;
                }

                @Override
                public final void onScanError(int code, String message) {
                }
            });
        }
    }

    /**
     * Opens the confirmation for turning the charging improver off.
     */
    private void showCloseDialog(View clickedView) {
        // The dialog is built lazily. Both of its buttons null the field after dismissing, so the
        // next settings tap builds a fresh one.
        if (this.closeDialog == null) {
            this.closeDialog = new Dialog(this, AppResources.StyleRes.dialog);
            this.closeDialog.setContentView(AppResources.LayoutRes.charging_module_alert_close_charge_screen);
            TextView titleView = (TextView) this.closeDialog.findViewById(IdRes.close_alert_title);
            TextView messageView = (TextView) this.closeDialog.findViewById(IdRes.close_alert_msg);
            titleView.setText(AppResources.StringRes.disable_charging_improver_title);
            messageView.setText(AppResources.StringRes.disable_charging_improver_msg);
            View cancelButton = this.closeDialog.findViewById(IdRes.alert_cancel);
            View closeButton = this.closeDialog.findViewById(IdRes.alert_close);
            cancelButton.setOnClickListener((view) -> {
                this.onCloseDialogCancelClicked(view);
            });
            closeButton.setOnClickListener((view) -> {
                this.onCloseDialogConfirmClicked(view);
            });
            // Both buttons get selector backgrounds, with the 8 dp value passed as the second
            // argument for cancel and as the first for close.
            cancelButton.setBackgroundDrawable(DrawableUtils.createSelectorDrawable(0.0F, DisplayUtils.dpToPx(8)));
            closeButton.setBackgroundDrawable(DrawableUtils.createSelectorDrawable((float) DisplayUtils.dpToPx(8), 0.0F));
        }

        // The settings click is logged each time the dialog is shown, whether it was just built or
        // reused.
        DialogManager.show(this.closeDialog);
        Analytics2.logEvent("ChargingImprover_Settings_Click");
    }

    /**
     * Opens the battery-saver flow, updates counters and listeners, logs the click and closes the
     * alert.
     */
    private void onImproveClicked(View view) {
        // Detaching the listeners keeps a still-running scan arc from reaching onAnimationEnd and
        // building result views and animators after finish().
        if (this.radicalScanAnimator != null && this.radicalScanAnimator.isRunning()) {
            this.radicalScanAnimator.removeAllListeners();
        }

        Intent intent;
        // With no scanned apps the user goes to the scan screen; otherwise straight to the clean
        // screen. Both get the same origin and from-charging extras.
        if (this.scannedApps.size() == 0) {
            intent = new Intent(this, BatterySaverScanActivity.class);
            intent.putExtra("EXTRA_KEY_ORIGIN", "charging_improver");
            intent.putExtra("EXTRA_KEY_IS_FROM_CHARGING", true);
            this.startActivity(intent);
        } else {
            intent = new Intent(this, BatterySaverCleanActivity.class);
            intent.putExtra("EXTRA_KEY_ORIGIN", "charging_improver");
            intent.putExtra("EXTRA_KEY_IS_FROM_CHARGING", true);
            this.startActivity(intent);
        }

        // Sets the show flag back to true, reversing the clear done in onCreate.
        ChargingModuleHelper.incrementImproveClickCount();
        ChargingModuleHelper.setShowFlag(true);
        AlertListenerHolder listenerHolder = AlertListenerHolder.getInstance();
        if (listenerHolder.listener != null) {
            listenerHolder.listener.onImproveClicked();
        }

        ChargeAssistantManager assistantManager;
        if ((assistantManager = ChargeAssistantManager.getInstance()).config != null) {
            EventTracker.logTopicEvent(assistantManager.config.getCategory(),
                    assistantManager.config.getAlertClickedEvent());
        }

        AdTracker.reportValue("ChargeReport", "button_clicked");
        if (!TextUtils.isEmpty(this.fromSource)) {
            Analytics.logEvent("batteryBoost_alert_button_clicked", "from", this.fromSource, "result", "yes");
        }

        this.finish();
    }

    /**
     * Handles the OK button, which is shown only in the no-result state.
     */
    private void onOkClicked(View view) {
        ChargeAssistantManager assistantManager;
        if ((assistantManager = ChargeAssistantManager.getInstance()).config != null) {
            EventTracker.logTopicEvent(assistantManager.config.getCategory(), assistantManager.config.getAlertClickedNoAdsEvent());
            // Both the no-ads click event and the general click event are logged, so this click
            // counts in both topics.
            EventTracker.logTopicEvent(assistantManager.config.getCategory(), assistantManager.config.getAlertClickedEvent());
        }

        // Logged even when fromSource is empty, with result "no" to separate it from the improve
        // button.
        Analytics.logEvent("batteryBoost_alert_button_clicked", "from", this.fromSource, "result", "no");
        this.finish();
    }

    /**
     * Handles the later button; it only logs with a non-empty source, then closes.
     */
    private void onLaterClicked(View view) {
        if (!TextUtils.isEmpty(this.fromSource)) {
            Analytics.logEvent("batteryBoost_alert_later_clicked", "from", this.fromSource);
        }
        finish();
    }

    /**
     * Back does nothing, so the alert can only be left through its buttons, the home key or the
     * close dialog.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Static, so the update listener keeps no reference to the activity beyond the image view it
     * is given.
     */
    private static void rotateScanArc(ImageView scanArc, ValueAnimator animator) {
        float progress = (float) animator.getAnimatedValue();
        scanArc.setRotation(progress * 360.0F);
    }

    /**
     * The null check ignores a repeated tap after the dialog has already been dismissed.
     */
    private void onCloseDialogCancelClicked(View view) {
        if (this.closeDialog == null) {
            return;
        }

        DialogManager.dismiss(this.closeDialog);
        this.closeDialog = null;
    }

    /**
     * Confirms disabling: dismisses the dialog, records the dismissal in PushStats, stops the
     * screen-off listener and notifies the screen helper that matches the source.
     */
    private void onCloseDialogConfirmClicked(View view) {
        if (this.closeDialog == null) {
            return;
        }

        DialogManager.dismiss(this.closeDialog);
        this.closeDialog = null;
        PushStats.recordPushDismissed();
        PushStats.clearPushState();
        PushStats.recordPushCancelled();
        ChargingAlertManager.instance.unregisterScreenOffListener();
        // Only the "plugin" and "unlock" sources get a close notification; other sources just
        // finish.
        if (TextUtils.equals(this.fromSource, "plugin")) {
            ChargingScreenHelper.onAlertClosed(false, "Alert");
        } else if (TextUtils.equals(this.fromSource, "unlock")) {
            ChargingScreenHelper.onUnlockAlertClosed(false, "Alert");
        }

        this.finish();
    }

    /**
     * The scan background's alpha follows the animator from 1 down to 0.
     */
    private void updateFadeOut(ValueAnimator animator) {
        float alpha = (float) animator.getAnimatedValue();
        this.scanBackground.setAlpha(alpha);
    }

    /**
     * The end image scales evenly on both axes from 0 to 1.
     */
    private void updateEndImageScale(ValueAnimator animator) {
        float scale = (float) animator.getAnimatedValue();
        this.endImage.setScaleX(scale);
        this.endImage.setScaleY(scale);
    }

    /**
     * Releases everything started in onCreate and resets the per-source flags so the alert can be
     * shown again.
     */
    @Override
    public void onDestroy() {
        if (this.scanHelper != null) {
            this.scanHelper.stop();
            this.scanHelper = null;
        }

        // Listeners are removed before cancel because cancelling a running animator calls
        // onAnimationEnd, which would build the result UI and start the fade animators on a
        // destroyed activity.
        if (this.radicalScanAnimator != null) {
            this.radicalScanAnimator.removeAllListeners();
            this.radicalScanAnimator.cancel();
        }
        if (this.fadeOutAnimator != null) {
            this.fadeOutAnimator.cancel();
        }
        if (this.fadeInAnimator != null) {
            this.fadeInAnimator.cancel();
        }
        if (this.closeDialog != null) {
            DialogManager.dismiss(this.closeDialog);
            this.closeDialog = null;
        }

        // The shown flag is reset only for "plugin" launches.
        if (TextUtils.equals(this.fromSource, "plugin")) {
            ChargingModuleHelper.resetShownFlag();
        }

        // For "unlock" launches, the report manager's launched flag is cleared.
        if (TextUtils.equals(this.fromSource, "unlock")) {
            ChargingReportManager.SingletonHolder.getInstance().reportLaunched = false;
        }

        super.onDestroy();
    }
}
