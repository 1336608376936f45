/*
 * Runs a memory boost screen. After a short delay it scans running apps with MemoryCleaner and
 * fills the shared apps list, and the NormalBoostCircle view moves the screen through its stages
 * via its listener. On the fade stage the activity cleans those apps while animating the
 * background colour, app icons, app counter and freed size. The results go to NormalBoostProvider,
 * and a broadcast to the app's own package announces them. When the rise or clean stage ends, it
 * opens the promote page and finishes; the resumed and circleFull fields let onResume do this
 * instead if the screen was paused at that moment.
 */
package com.bridazo.test.module.memoryboost.normalboost;

import android.support.v7.app.ActionBar;

import android.support.v4.content.ContextCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.AppFilters;
import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.BaseActivity2;
import com.priledor.style.picscollage.EaseInterpolator;
import com.priledor.style.picscollage.EventLogger;
import com.priledor.style.picscollage.FileSize;
import com.priledor.style.picscollage.IconLoader;
import com.priledor.style.picscollage.MemoryBoostConfig;
import com.priledor.style.picscollage.MemoryCleaner;
import com.priledor.style.picscollage.MemoryUtils;
import com.priledor.style.picscollage.PromoteHelper;
import com.priledor.style.picscollage.RemoteConfig;
import com.priledor.style.picscollage.StatusBarHelper;
import com.bridazo.test.module.memoryboost.normalboost.view.NormalBoostCircle;

import java.util.ArrayList;
import java.util.List;

/**
 * Memory boost screen; the views are looked up in applyToolbarColor, not in onCreate.
 */
public class NormalBoostActivity extends BaseActivity2 {

    View rootView;
    TextView sizeText;
    TextView unitText;
    TextView appsProgressText;
    ViewGroup infoGroup;
    ViewGroup cleanedAppsGroup;
    NormalBoostCircle boostCircle;
    /**
     * True only between onResume and onPause; the delayed runnables check it before opening the
     * promote page.
     */
    boolean resumed;
    /**
     * When true, the next onResume opens the promote page and finishes, covering a result that
     * arrived while the screen was paused.
     */
    boolean circleFull;
    /**
     * Filled by the scan callback and read by the fade stage for cleaning, icons, the counter and
     * the freed size, so the scan must finish before that stage uses it.
     */
    List<HSAppMemory> apps = new ArrayList<>();
    /**
     * Created with the activity, so its delayed runnables run on the thread that constructed it.
     */
    Handler handler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        PromoteHelper.preloadAd("MemoryBoost");

        setContentView(AppResources3.LayoutRes.activity_memory);
        // With the window background removed, the colour that shows is the root view's, set and
        // animated below.
        getWindow().setBackgroundDrawable(null);
        Toolbar toolbar = (Toolbar) findViewById(AppResources3.ViewIds.activity_memory_toolbar);
        toolbar.setNavigationIcon(AppResources3.DrawableRes.ic_arrow_back);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    @Override
    public void onStart() {

        super.onStart();
    }


    @Override
    public void onResume() {

        super.onResume();
        // Held only while resumed, so the screen stays on during the animation and is released in
        // onPause.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        resumed = true;
        if (circleFull) {
            // Joins the number and unit last shown by the size animation, so the promote page
            // shows what the user saw.
            String memoryFreeable = sizeText.getText().toString() + unitText.getText().toString();
            NormalBoostProvider.markBoostedToDone();
            PromoteHelper.startPromotePage(NormalBoostActivity.this, "MemoryBoost", getString(AppResources3.StringRes.memory_name), AppContext.getInstance().getString(AppResources3.StringRes.optimized), memoryFreeable + getString(AppResources3.StringRes.memory_memory_freeable));
            finish();
        }
    }


    @Override
    public void onPause() {

        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        resumed = false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {

        // Back is ignored unless the remote toggle is on; with the default false the animation
        // cannot be left this way.
        if (RemoteConfig.getBoolean("Toggle", "backclick_exit_enable_in_animation", false)) {
            super.onBackPressed();
        }
    }


    /**
     * Binds the views, paints the root red and sets up the toolbar with its title. It registers
     * the circle's stage callbacks, schedules the scan 600 ms later, and on KitKat or newer makes
     * the status bar translucent and tinted.
     */
    @Override
    public final void applyToolbarColor() {

        rootView = findViewById(AppResources3.ViewIds.activity_memory_rootview);
        // Same red as the first value of the colour animation, so the animated background starts
        // without a jump.
        rootView.setBackgroundColor(0xffe23834);
        Toolbar toolbar = (Toolbar) findViewById(AppResources3.ViewIds.activity_memory_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, AppResources3.ColorRes.white_primary));
        toolbar.setTitle(getString(AppResources3.StringRes.memory_name));
        toolbar.setNavigationIcon(AppResources3.DrawableRes.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sizeText = (TextView) findViewById(AppResources3.ViewIds.activity_memory_tvSize);
        unitText = (TextView) findViewById(AppResources3.ViewIds.activity_memory_tvUnit);
        infoGroup = (ViewGroup) findViewById(AppResources3.ViewIds.activity_memory_vgInfo);
        cleanedAppsGroup = (ViewGroup) findViewById(AppResources3.ViewIds.activity_memory_vgCleanedApps);
        appsProgressText = (TextView) findViewById(AppResources3.ViewIds.activity_memory_tvAppsProgress);
        // Shows "0/0" plus the plural for zero until the counter animation replaces it.
        appsProgressText.setText("0/0" + " " + getResources().getQuantityString(AppResources3.PluralsRes.battery_saver_apps, 0));
        boostCircle = (NormalBoostCircle) findViewById(AppResources3.ViewIds.activity_memory_circle);
        boostCircle.setListener(new NormalBoostCircle.Listener() {
            @Override
            public void onRiseEnd() {

                // Set before the delays, so if the screen is paused at the 2000 ms check, the next
                // onResume opens the promote page.
                circleFull = true;

                // At 1500 ms fades out the info group and circle over 500 ms, ending just as the
                // 2000 ms runnable leaves the screen.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        infoGroup.animate().alpha(0).setDuration(500).start();
                        boostCircle.animate().alpha(0).setDuration(500).start();
                    }
                }, 1500);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // When paused, nothing is opened here; circleFull is already true, so
                        // onResume finishes the flow.
                        if (!resumed) {
                            return;
                        }
                        String memoryFreeable = sizeText.getText().toString() + unitText.getText().toString();
                        NormalBoostProvider.markBoostedToDone();
                        PromoteHelper.startPromotePage(NormalBoostActivity.this, "MemoryBoost", getString(AppResources3.StringRes.memory_name), AppContext.getInstance().getString(AppResources3.StringRes.optimized), memoryFreeable + getString(AppResources3.StringRes.memory_memory_freeable));
                        finish();
                        overridePendingTransition(AppResources3.AnimRes.none, AppResources3.AnimRes.none);
                        EventLogger.logEvent("MainPage_ScanAnimation_Finished", "FunctionName", "Boost");
                    }
                }, 2000);
            }

            @Override
            public void onFadeEnd() {

                // The groups become visible at alpha 0 so the fade animator below can bring them
                // in without a flash.
                infoGroup.setVisibility(View.VISIBLE);
                infoGroup.setAlpha(0f);
                cleanedAppsGroup.setVisibility(View.VISIBLE);
                cleanedAppsGroup.setAlpha(0f);

                // Cleaning runs on the apps stored by the scan callback, while the animations
                // below are sized from the same list.
                MemoryCleaner.InstanceHolder.getInstance().clean(apps, new MemoryCleaner.CleanCallback() {
                    @Override
                    public void onScanFinished(List<HSAppMemory> appProcessInfoList, long memoryReleaseSize) {

                        // A finished clean raises the real clean count, sets both session flags
                        // and the clean time, and stores the released size.
                        NormalBoostProvider.setRealCleanCount(NormalBoostProvider.getRealCleanCount() + 1);
                        NormalBoostProvider.setCleanValidInCurrentSession(true);
                        NormalBoostProvider.setRealCleanInCurrentSession(true);
                        NormalBoostProvider.setRealCleanTime();
                        NormalBoostProvider.setLastCleanedSize(memoryReleaseSize);
                        //发送广播
                        Intent doneIntent = new Intent("notification_toggle.ACTION_BOOST_DONE");
                        // The package restriction delivers the done broadcast only to receivers in
                        // this app.
                        doneIntent.setPackage(AppContext.getInstance().getPackageName());
                        sendBroadcast(doneIntent);
                    }

                    @Override
                    public void onCleanProgress(int processCount, int totalCount, HSAppMemory clearPackage) {

                    }

                    @Override
                    public void onCleanFinished() {

                    }

                    @Override
                    public void onError(int errorCode, String message) {

                        // Error code 3 still sets the session flags and clean time, but leaves the
                        // clean count and last cleaned size unchanged.
                        if (errorCode == 3) {
                            NormalBoostProvider.setCleanValidInCurrentSession(true);
                            NormalBoostProvider.setRealCleanInCurrentSession(true);
                            NormalBoostProvider.setRealCleanTime();
                        }
                    }
                });

                // At most 8 icons are shown. For example, 10 apps give 8 icons, 3000 ms and 5
                // rings, while 3 apps give 3 icons, 1800 ms and 3 rings.
                int appCount = apps.size();
                int iconCount = Math.min(appCount, 8);
                long animDuration = (appCount > 5) ? 3000 : 1800;
                int ringCount = (appCount > 5) ? 5 : 3;

                ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0, 1f);
                fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        float percent = animation.getAnimatedFraction();
                        // Scale goes from 1.2 down to 1.0 as the fraction goes 0 to 1, while both
                        // groups fade in together.
                        infoGroup.setScaleX(1.2f - 0.2f * percent);
                        infoGroup.setScaleY(1.2f - 0.2f * percent);
                        infoGroup.setAlpha(percent);
                        cleanedAppsGroup.setAlpha(percent);
                    }
                });
                fadeAnimator.setDuration(500);
                fadeAnimator.start();

                // The rings run 500 ms longer than the other animations, which are delayed 500 ms
                // by the set, so they end together.
                boostCircle.startRingAnimations(animDuration + 500, ringCount);

                // Red through amber to the configured accent colour over the whole boost time.
                ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), 0xffe23834, 0xffffbe00, MemoryBoostConfig.accentColor);
                colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        int color = (int) animation.getAnimatedValue();
                        rootView.setBackgroundColor(color);
                    }
                });
                colorAnimator.setDuration(animDuration);

                // Values 0 to 1 to 0 make each icon fade in and out once per run; the listener
                // below restarts it per icon.
                final ValueAnimator appIconAnimator = ValueAnimator.ofFloat(0, 1, 0);
                final ImageView appIconIv = (ImageView) findViewById(AppResources3.ViewIds.activity_memory_ivIcon);
                appIconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        float totalPercent = animation.getAnimatedFraction();
                        float alpha = (float) animation.getAnimatedValue();
                        // Moves from the icon height upward by half the info group height over
                        // each run; an icon of 100 and a group of 400 go from 100 to -100.
                        appIconIv.setTranslationY(appIconIv.getHeight() - (infoGroup.getHeight() / 2) * totalPercent);
                        appIconIv.setAlpha(alpha);
                        // Scale follows the alpha, so each icon peaks at 1.5 mid run and returns
                        // to 1.0.
                        appIconIv.setScaleX(1.0f + alpha / 2);
                        appIconIv.setScaleY(1.0f + alpha / 2);
                    }
                });
                appIconAnimator.addListener(new AnimatorListenerAdapter() {
                    // Counts the runs and selects which app's icon to load; it lives as long as
                    // this listener, so the count is shared across restarts.
                    private int index;

                    @Override
                    public void onAnimationStart(Animator animation) {

                        // If the lookup or load throws, the exception is swallowed and the image
                        // keeps whatever it showed before.
                        try {
                            String pkgName = apps.get(index).getPackageName();
                            IconLoader.getIconRequest(NormalBoostActivity.this).load(pkgName).into(appIconIv);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // Restarts with a 5 ms gap until every one of the iconCount icons has had
                        // a run.
                        index++;
                        if (index < iconCount) {
                            appIconAnimator.setStartDelay(5);
                            appIconAnimator.start();
                        }
                    }
                });
                // Splits the boost time over the icons after the 5 ms gaps; 8 icons over 3000 ms
                // give (3000 - 40) / 8 = 370 ms each.
                appIconAnimator.setDuration((animDuration - iconCount * 5) / iconCount);

                final int finalAppCount = appCount;
                // Counts from 0 up to the number of scanned apps, driving the "c/total" text with
                // a plural matched to c.
                ValueAnimator appCountAnimator = ValueAnimator.ofInt(0, apps.size());
                appCountAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        int c = (int) animation.getAnimatedValue();
                        appsProgressText.setText(c + "/" + finalAppCount + " " + getResources().getQuantityString(AppResources3.PluralsRes.battery_saver_apps, c));
                    }
                });
                // Starts 500 ms into the set and is 500 ms shorter, so the counter ends together
                // with the colour and size animations.
                appCountAnimator.setDuration(animDuration - 500);
                appCountAnimator.setStartDelay(500);

                // The freed size is the sum of the scanned apps' reported sizes.
                long memoryReleaseSize = 0;
                for (HSAppMemory appProcessInfo : apps) {
                    memoryReleaseSize += appProcessInfo.getSize();
                }
                // On API 26+ with no reported size, show 10-20% of the memory in use before cleaning
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (memoryReleaseSize == 0) {
                        // The percent is an integer from 10 to 19. With 2,000,000,000 before
                        // cleaning and 15 percent, the shown size is 300,000,000.
                        int boostPercent = (int) (Math.random() * 10) + 10;
                        memoryReleaseSize = NormalBoostProvider.getMemorySizeBeforeClean() * boostPercent / 100;
                    }
                }
                // Counts up from 0 to the freed size with an easing curve; each frame is converted
                // to a display value and unit.
                ValueAnimator sizeAnimator = ValueAnimator.ofFloat(0, memoryReleaseSize);
                sizeAnimator.setInterpolator(new EaseInterpolator());
                sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        float size = (float) animation.getAnimatedValue();
                        // The float frame value is cut to a whole number before being split into
                        // value and unit text.
                        FileSize fileSize = new FileSize((long) size);
                        sizeText.setText(fileSize.value);
                        unitText.setText(fileSize.unit);
                    }
                });
                sizeAnimator.setDuration(animDuration);

                final AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(colorAnimator, appCountAnimator, appIconAnimator, sizeAnimator);
                // Delays the colour, counter, icon and size animations by 500 ms, letting the
                // fade-in animator run first.
                animatorSet.setStartDelay(500);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // Fades the cleaned-apps group over a fifth of the boost time, 600 ms for
                        // 3000 ms or 360 ms for 1800 ms.
                        cleanedAppsGroup.animate().alpha(0).setDuration(animDuration / 5).start();
                    }
                });
                animatorSet.start();
            }

            @Override
            public void onCleanEnd() {

                // Cleared so onResume does not open the page before the runnable below fires. If
                // the screen is paused when it fires, it sets the flag so onResume opens the page.
                circleFull = false;
                // Only the circle fades here; the info group stays until the activity finishes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        boostCircle.animate().alpha(0).setDuration(500).start();
                    }
                }, 1500);

                // Unlike the rise path, a pause here sets circleFull only now, so onResume cannot
                // open the page before 2000 ms have passed.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (!resumed) {
                            circleFull = true;
                            return;
                        }
                        String memoryFreeable = sizeText.getText().toString() + unitText.getText().toString();
                        NormalBoostProvider.markBoostedToDone();
                        PromoteHelper.startPromotePage(NormalBoostActivity.this, "MemoryBoost", getString(AppResources3.StringRes.memory_name), AppContext.getInstance().getString(AppResources3.StringRes.optimized), memoryFreeable + getString(AppResources3.StringRes.memory_memory_freeable));
                        finish();
                        overridePendingTransition(AppResources3.AnimRes.none, AppResources3.AnimRes.none);
                        EventLogger.logEvent("MainPage_ScanAnimation_Finished", "FunctionName", "Boost");
                    }
                }, 2000);
            }
        });

        // The scan starts 600 ms after setup, together with the circle's scan animation and a
        // start event.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                boostCircle.startScanAnimation();
                // Memory in use before cleaning is total minus available; the fade stage uses it
                // for the fallback size on API 26 or newer.
                NormalBoostProvider.setMemorySizeBeforeClean(MemoryUtils.getTotalMemory() - MemoryUtils.getAvailableMemory());
                MemoryCleaner.InstanceHolder.getInstance().setAppFilter(AppFilters.buildBoostFilter(false));
                // The boost filter set just before decides which apps the scan returns.
                MemoryCleaner.InstanceHolder.getInstance().scan(new MemoryCleaner.CleanCallback() {
                    @Override
                    public void onScanFinished(List<HSAppMemory> appProcessInfoList, long memoryTotalSize) {

                        // A non-empty result asks the circle to finish with cleaning and stores
                        // the apps; an empty result finishes without cleaning and leaves the list
                        // empty.
                        if (!appProcessInfoList.isEmpty()) {
                            boostCircle.requestFinish(true);
                            apps.clear();
                            apps.addAll(appProcessInfoList);
                        } else {
                            boostCircle.requestFinish(false);
                            apps.clear();
                        }
                    }
                    @Override
                    public void onCleanProgress(int processCount, int totalCount, HSAppMemory clearPackage) {

                    }

                    @Override
                    public void onCleanFinished() {

                    }

                    @Override
                    public void onError(int errorCode, String message) {

                        // Any scan error is treated like an empty result.
                        boostCircle.requestFinish(false);
                        apps.clear();
                    }
                });
                EventLogger.logEvent("MainPage_ScanAnimation_Started", "FunctionName", "Boost");
            }
        }, 600);

        // Below KitKat the status bar keeps its default look and the root view is not padded.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        StatusBarHelper.makeTranslucent(this);
        StatusBarHelper.applyTint(this);
        // Padding the root by the status bar height keeps the toolbar out from under the now
        // translucent bar.
        rootView.setPadding(0, StatusBarHelper.getStatusBarHeight(this), 0, 0);
    }
}
