/*
 * Runs the battery-saver scan screen, which shows an animated scan and then sends the user on to
 * the clean screen or a promote page. onResume picks one of three paths: forward a finished or
 * recent result, leave for the promote page, or start an app usage scan with its animations. The
 * scan callback filters the apps and stores them in SafeAppRegistry, then tells BatteryScanView it
 * is done. The view's listener animates the background when the scan starts and fades the center
 * out when it ends, and that fade's end handler does the navigation. onPause cancels every
 * animator and resets the view, while isResumed and scanAnimationDone carry a finished scan over
 * to the next onResume.
 */
package com.bridazo.test.module.batterysaver;

import android.support.v4.content.ContextCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormerio.device.common.HSAppUsageInfo;
import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.AppUsageScanner;
import com.priledor.style.picscollage.BaseActivity2;
import com.priledor.style.picscollage.EventLogger;
import com.priledor.style.picscollage.AppFilters;
import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.PermissionFlowManager;
import com.priledor.style.picscollage.PromoteHelper;
import com.priledor.style.picscollage.RemoteConfig;
import com.priledor.style.picscollage.SafeAppRegistry;
import com.priledor.style.picscollage.StatusBarHelper;
import com.priledor.style.picscollage.ThemeColors;
import com.bridazo.test.module.batterysaver.view.BatteryScanView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class BatterySaverScanActivity extends BaseActivity2 {

    private View rootView;
    private View centerBgView;

    RelativeLayout centerLayout;

    private RelativeLayout firstGroupBubble;
    private RelativeLayout secondGroupBubble;
    private RelativeLayout thirdGroupBubble;
    private RelativeLayout fourthGroupBubble;

    private BatteryScanView scanView;
    TextView analyzingTextView;

    /**
     * Set false when the fade-out starts and true when it is cancelled; the end handler returns
     * early while it is true, so a fade stopped by onPause neither navigates nor marks the scan
     * done.
     */
    boolean animationCancelled;
    /**
     * Becomes true only when the fade-out ends without being cancelled; from then on onResume
     * skips scanning and only forwards the stored result.
     */
    boolean scanAnimationDone;
    private ObjectAnimator backgroundColorAnimator;
    private AnimatorSet fadeOutAnimatorSet;
    private AnimatorSet bubbleAnimatorSet;

    /**
     * True between onResume and onPause; a fade that ends while this is false records the result
     * but leaves navigation to the next onResume.
     */
    boolean isResumed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources3.LayoutRes.activity_battery_saver);
        // The root view paints its own background color, which onResume sets and animates, so the
        // window background is removed.
        getWindow().setBackgroundDrawable(null);
        PromoteHelper.preloadAdFromIntent("BatterySaver", getIntent());
        // The app monitor is started here only below Android O; from O on the scan result is
        // handled by the permission branch in onScanResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            AppUsageScanner.ScannerHolder.getInstance().startAppMonitor();
        }
        Toolbar toolbar = (Toolbar) findViewById(AppResources3.IdRes.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, AppResources3.ColorRes.white_primary));
        toolbar.setTitle(getString(AppResources3.StringRes.battery_title));
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(AppResources3.DrawableRes.ic_arrow_back);

        rootView = findViewById(AppResources3.IdRes.root_view);
        centerLayout = (RelativeLayout) findViewById(AppResources3.IdRes.battery_scan_center_layout);
        scanView = (BatteryScanView) findViewById(AppResources3.IdRes.battery_scan_view);
        analyzingTextView = (TextView) findViewById(AppResources3.IdRes.analyzing_battery_usage_text_view);
        centerBgView = findViewById(AppResources3.IdRes.battery_scan_center_view_battery_bg);
        firstGroupBubble = (RelativeLayout) findViewById(AppResources3.IdRes.first_group_bubble);
        secondGroupBubble = (RelativeLayout) findViewById(AppResources3.IdRes.second_group_bubble);
        thirdGroupBubble = (RelativeLayout) findViewById(AppResources3.IdRes.third_group_bubble);
        fourthGroupBubble = (RelativeLayout) findViewById(AppResources3.IdRes.forth_group_bubble);

        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        RelativeLayout.LayoutParams centerBgLayoutParams = (RelativeLayout.LayoutParams) centerBgView.getLayoutParams();
        // The battery background's top margin is 10.82% of the display width: on a 1080 px wide
        // display, round(116.856) gives 117 px. The other margins are kept.
        centerBgLayoutParams.setMargins(centerBgLayoutParams.leftMargin, Math.round(manager.getDefaultDisplay().getWidth() * 0.1082F), centerBgLayoutParams.rightMargin, centerBgLayoutParams.bottomMargin);
        centerBgView.setLayoutParams(centerBgLayoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the screen on while the scan runs; cleared in onPause.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isResumed = true;

        // A scan that finished while paused is forwarded now, with need_animation true as in the
        // fade-out handler; an empty result goes to the promote page.
        if (scanAnimationDone) {
            if (SafeAppRegistry.getInstance().getUsageInfos() != null && !SafeAppRegistry.getInstance().getUsageInfos().isEmpty()) {
                Intent intent = new Intent(BatterySaverScanActivity.this, BatterySaverCleanActivity.class);
                intent.putExtra("need_animation", true);
                intent.putExtra("EXTRA_KEY_ORIGIN", getIntent().getStringExtra("EXTRA_KEY_ORIGIN"));
                intent.putExtra("EXTRA_KEY_IS_FROM_CHARGING", getIntent().getBooleanExtra("EXTRA_KEY_IS_FROM_CHARGING", false));
                startActivity(intent);
                finish();
            } else {
                dismissDialog();
            }
            EventLogger.logEvent("MainPage_ScanAnimation_Finished", "FunctionName", "Battery");
            return;
        }
        SafeAppRegistry.getInstance();
        if (!SafeAppRegistry.isBatterySaverAvailable()) {
            dismissDialog();
            return;
        }
        // A result younger than two minutes is reused instead of scanning again.
        boolean needScan = System.currentTimeMillis() - BatterySaverContentProvider.getDetailDisappearTime() >= 120000 || !SafeAppRegistry.getInstance().usageLoaded;
        // Reuse needs both a detail time under 120000 ms old and usageLoaded true: with the detail
        // gone 90000 ms ago and usage loaded, the stored list is reused and passed on with
        // need_animation false; at 130000 ms the scan runs again.
        if (!needScan && SafeAppRegistry.getInstance().getUsageInfos() != null) {
            if (SafeAppRegistry.getInstance().getUsageInfos() != null && !SafeAppRegistry.getInstance().getUsageInfos().isEmpty()) {
                Intent intent = new Intent(BatterySaverScanActivity.this, BatterySaverCleanActivity.class);
                intent.putExtra("EXTRA_KEY_ORIGIN", getIntent().getStringExtra("EXTRA_KEY_ORIGIN"));
                intent.putExtra("EXTRA_KEY_IS_FROM_CHARGING", getIntent().getBooleanExtra("EXTRA_KEY_IS_FROM_CHARGING", false));
                intent.putExtra("need_animation", false);
                startActivity(intent);
                finish();
            } else {
                dismissDialog();
            }
            return;
        }
        EventLogger.logEvent("MainPage_ScanAnimation_Started", "FunctionName", "Battery");
        // Both scanner callbacks set this back to true, so the view learns that the scan ended
        // whether it succeeded or failed.
        scanView.setIsScanDone(false);

        // The filter is set before startScan so this scan uses the battery saver filter.
        AppUsageScanner.ScannerHolder.getInstance().setAppFilter(AppFilters.buildBatterySaverFilter(true));
        AppUsageScanner.ScannerHolder.getInstance().startScan(new AppUsageScanner.ScanListener() {
            @Override
            public void onScanResult(List<HSAppUsageInfo> list) {
                Logger.debug("BatterySaverScanActivity", "scan onScanCompleted() list size = " + list.size());
                List<HSAppUsageInfo> infos = new ArrayList<>();
                // From Android O on, battery usage is not used to filter the apps: all of them are
                // shown if PermissionFlowManager reports a grant, otherwise a random subset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!PermissionFlowManager.getInstance().isGranted()) {
                        // Pick a random subset of about three quarters of the apps, kept in their original order.
                        List<Integer> pickedIndices = new ArrayList<>();
                        Random random = new Random();
                        for (int i = 0; i < list.size(); ++i) {
                            // The product is divided as a double, so Math.ceil rounds the cap up.
                            // With 10 apps, 10 * 3 / 4.0 = 7.5 gives 8 indices; with 3 apps, 3;
                            // with 1 app, 1.
                            if (pickedIndices.size() >= Math.ceil(list.size() * 3 / 4.0)) {
                                break;
                            }
                            int n = random.nextInt(list.size());
                            if (!pickedIndices.contains(n)) {
                                pickedIndices.add(n);
                            } else {
                                // A repeated index undoes the loop increment so another draw is
                                // made, which is why the loop ends through the break once the cap
                                // is reached. An empty list skips the loop and leaves infos empty,
                                // which later leads to the promote page.
                                --i;
                            }
                        }
                        // Sorting the indices puts the picked apps back in the scanner's order.
                        Collections.sort(pickedIndices);
                        for (int i : pickedIndices) {
                            infos.add(list.get(i));
                        }
                    } else {
                        infos.addAll(list);
                    }
                } else {
                    // Below Android O, apps with a battery usage under 1.0 are dropped, then the
                    // rest are sorted in place, highest first.
                    Iterator<HSAppUsageInfo> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        HSAppUsageInfo info = iterator.next();
                        Logger.debug("battery scan PowerScoreInRunningApps = " + info.batteryUsage);
                        if (info.batteryUsage < 1.0F) {
                            iterator.remove();
                        }
                    }
                    Collections.sort(list, new Comparator<HSAppUsageInfo>() {
                        @Override
                        public int compare(HSAppUsageInfo o1, HSAppUsageInfo o2) {
                            // Each usage is cut to an int before subtracting: 5.7 against 2.3
                            // gives 2 - 5 = -3, so 5.7 comes first, while 3.9 and 3.2 compare
                            // equal and, since Collections.sort is stable, keep their scan order.
                            return (int) o2.batteryUsage - (int) o1.batteryUsage;
                        }
                    });
                    infos.addAll(list);
                }

                SafeAppRegistry.getInstance().usageInfos = infos;
                scanView.setIsScanDone(true);
            }

            @Override
            public void onScanError(int errorCode, String msg) {
                Logger.debug("BatterySaverScanActivity", "scan onFailed");
                // On error the registry list is left as it was, but the view is still marked done
                // so the animation can finish and navigation can proceed.
                scanView.setIsScanDone(true);
            }
        });

        // Translations and alphas are reset because onPause can cancel the bubble and fade
        // animations part-way, leaving the views moved or faded when the scan restarts.
        rootView.setBackgroundColor(ThemeColors.getThemeColor());

        firstGroupBubble.setTranslationY(0);
        secondGroupBubble.setTranslationY(0);
        thirdGroupBubble.setTranslationY(0);
        fourthGroupBubble.setTranslationY(0);
        centerLayout.setAlpha(1.0F);
        analyzingTextView.setAlpha(1.0F);
        scanView.postDelayed(new BatteryScanView.ScanRoundStarter(scanView), 300L);

        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Every bubble rises by three times the first bubble's height, read when this
                // runnable runs: a 40 px bubble travels from 0 to -120 px. The set's 4000 ms
                // duration applies to each child, and the 1000 ms steps in start delay space the
                // bubbles a quarter cycle apart. The delay applies only before the first run, not
                // to repeats.
                ObjectAnimator firstAnimator = ObjectAnimator.ofFloat(firstGroupBubble, "translationY", new float[]{0.0F, -firstGroupBubble.getHeight() * 3});
                firstAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                firstAnimator.setRepeatMode(ObjectAnimator.RESTART);

                ObjectAnimator secondAnimator = ObjectAnimator.ofFloat(secondGroupBubble, "translationY", new float[]{0.0F, -firstGroupBubble.getHeight() * 3});
                secondAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                secondAnimator.setRepeatMode(ObjectAnimator.RESTART);
                secondAnimator.setStartDelay(1000);

                ObjectAnimator thirdAnimator = ObjectAnimator.ofFloat(thirdGroupBubble, "translationY", new float[]{0.0F, -firstGroupBubble.getHeight() * 3});
                thirdAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                thirdAnimator.setRepeatMode(ObjectAnimator.RESTART);
                thirdAnimator.setStartDelay(2000);

                ObjectAnimator fourthAnimator = ObjectAnimator.ofFloat(fourthGroupBubble, "translationY", new float[]{0.0F, -firstGroupBubble.getHeight() * 3});
                fourthAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                fourthAnimator.setRepeatMode(ObjectAnimator.RESTART);
                fourthAnimator.setStartDelay(3000);

                bubbleAnimatorSet = new AnimatorSet();
                bubbleAnimatorSet.playTogether(firstAnimator, secondAnimator, thirdAnimator, fourthAnimator);
                bubbleAnimatorSet.setDuration(4000);
                bubbleAnimatorSet.start();
            }
        }, 300);
        scanView.setListener(new BatteryScanView.ScanListener() {
            @Override
            public void onScanStarted() {
                // The "BackgroundColor" property goes through the view's setBackgroundColor.
                // ArgbEvaluator blends the theme color, the middle color and red channel by
                // channel over 500 ms; plain int interpolation would not give a smooth color
                // blend.
                backgroundColorAnimator = ObjectAnimator.ofInt(rootView, "BackgroundColor",
                        new int[]{ThemeColors.getThemeColor(), ContextCompat.getColor(BatterySaverScanActivity.this, AppResources3.ColorRes.cpu_scan_middle_time),
                                ContextCompat.getColor(BatterySaverScanActivity.this, AppResources3.ColorRes.primary_red)});
                backgroundColorAnimator.setDuration(500);
                backgroundColorAnimator.setInterpolator(new LinearInterpolator());
                backgroundColorAnimator.setEvaluator(new ArgbEvaluator());
                backgroundColorAnimator.start();
            }

            @Override
            public void onScanFinished() {
                ObjectAnimator fadeOutCenterLayoutAnimator = ObjectAnimator.ofFloat(centerLayout, "alpha", new float[]{1.0F, 0.0F});
                ObjectAnimator fadeOutAnalyzingTextViewAnimator = ObjectAnimator.ofFloat(analyzingTextView, "alpha", new float[]{1.0F, 0.0F});

                // Only the center layout animator has a listener; both fades share the set's 800
                // ms duration, so its end marks the end of the whole fade.
                fadeOutCenterLayoutAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        animationCancelled = false;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Animator.cancel calls onAnimationCancel before onAnimationEnd, so this
                        // flag is already set when a cancelled fade reaches here.
                        if (animationCancelled) {
                            return;
                        }
                        centerLayout.setVisibility(View.GONE);
                        analyzingTextView.setVisibility(View.GONE);
                        // Both flags are set before the isResumed check, so a fade that ends while
                        // paused is forwarded by the next onResume instead of scanning again.
                        SafeAppRegistry.getInstance().usageLoaded = true;
                        scanAnimationDone = true;
                        if (!isResumed) {
                            return;
                        }

                        if (SafeAppRegistry.getInstance().getUsageInfos() != null && !SafeAppRegistry.getInstance().getUsageInfos().isEmpty()) {
                            Intent intent = new Intent(BatterySaverScanActivity.this, BatterySaverCleanActivity.class);
                            intent.putExtra("EXTRA_KEY_ORIGIN", getIntent().getStringExtra("EXTRA_KEY_ORIGIN"));
                            intent.putExtra("EXTRA_KEY_IS_FROM_CHARGING", getIntent().getBooleanExtra("EXTRA_KEY_IS_FROM_CHARGING", false));
                            intent.putExtra("need_animation", true);
                            startActivity(intent);
                            overridePendingTransition(AppResources3.AnimRes.none, AppResources3.AnimRes.none);
                        } else {
                            dismissDialog();
                        }
                        // The activity finishes on both branches; the promote branch reaches
                        // finish through dismissDialog as well.
                        finish();
                        EventLogger.logEvent("MainPage_ScanAnimation_Finished", "FunctionName", "Battery");
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animationCancelled = true;
                    }
                });

                fadeOutAnimatorSet = new AnimatorSet();
                fadeOutAnimatorSet.playTogether(fadeOutCenterLayoutAnimator, fadeOutAnalyzingTextViewAnimator);
                fadeOutAnimatorSet.setDuration(800).setInterpolator(new LinearInterpolator());
                fadeOutAnimatorSet.start();

            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent makes later reads of EXTRA_KEY_ORIGIN and
        // EXTRA_KEY_IS_FROM_CHARGING use the newest launch's extras.
        BatterySaverScanActivity.this.setIntent(intent);
    }

    final void dismissDialog() {
        // Opens the promote page with the no-draining-apps message, tagged "Charge" when launched
        // from charging and "BatterySaver" otherwise, then finishes this screen.
        boolean isFromCharge = getIntent().getBooleanExtra("EXTRA_KEY_IS_FROM_CHARGING", false);
        PromoteHelper.startPromotePage(BatterySaverScanActivity.this, isFromCharge ? "Charge" : "BatterySaver",
                BatterySaverScanActivity.this.getString(AppResources3.StringRes.battery_title),
                BatterySaverScanActivity.this.getString(AppResources3.StringRes.optimized),
                BatterySaverScanActivity.this.getString(AppResources3.StringRes.no_battery_draining_apps));
        BatterySaverScanActivity.this.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isResumed = false;
        // Clearing the view's listener stops scan callbacks from reaching the activity while
        // paused. The flags, angles, radius, stroke and ring alpha of 80 are reset so the next
        // onResume starts a fresh scan round.
        scanView.scanDone = false;
        scanView.stopped = true;
        scanView.listener = null;

        if (scanView.animatorSet != null && scanView.animatorSet.isRunning()) {
            scanView.animatorSet.cancel();
        }
        if (scanView.pulseAnimator != null && scanView.pulseAnimator.isRunning()) {
            scanView.pulseAnimator.cancel();
        }
        if (scanView.rotateAnimator != null && scanView.rotateAnimator.isRunning()) {
            scanView.rotateAnimator.cancel();
        }
        scanView.startAngle = 0.0F;
        scanView.sweepAngle = 0.0F;
        scanView.radius = 0.0F;
        scanView.ringStrokeWidth = 0.0F;
        scanView.ringAlpha = 80;
        // Cancelling the fade here makes its listener set animationCancelled, so no navigation
        // happens and scanAnimationDone stays false; the next onResume then decides again whether
        // to scan.
        if (backgroundColorAnimator != null && backgroundColorAnimator.isRunning()) {
            backgroundColorAnimator.cancel();
        }
        if (fadeOutAnimatorSet != null && fadeOutAnimatorSet.isRunning()) {
            fadeOutAnimatorSet.cancel();
        }
        if (bubbleAnimatorSet != null && bubbleAnimatorSet.isRunning()) {
            bubbleAnimatorSet.cancel();
        }

    }

    @Override
    public final void applyToolbarColor() {
        // Below KitKat the status bar is left alone; otherwise the root view is padded by the
        // status bar height so the content starts below it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        StatusBarHelper.prepareStatusBar(this);
        StatusBarHelper.applyStatusBar(this);
        findViewById(AppResources3.IdRes.root_view).setPadding(0, StatusBarHelper.getStatusBarHeight(this), 0, 0);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the animation runs unless the remote flag is on; it defaults to
        // false.
        if (RemoteConfig.getBoolean("Toggle", "backclick_exit_enable_in_animation", false)) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's back arrow, which closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
