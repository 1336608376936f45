/*
 * Runs the CPU scan screen: a scan animation and a memory scan are started together, and the
 * screen moves on once the animation's fade-out has ended and the activity is started. The memory
 * scan callback fills selectedPackages and replaces CpuCoolerHelper's shared appMemories list.
 * When the fade-out ends, or at the next onStart if the activity was stopped then, an empty
 * selection opens the promote page and a non-empty one opens CpuCoolDownActivity with the
 * packages; either way this screen finishes. Back presses are ignored unless a remote toggle
 * allows them.
 */
package com.bridazo.test.module.cpucooler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.tormerio.device.clean.memory.HSAppMemory;
import com.priledor.style.picscollage.RemoteConfig;
import com.priledor.style.picscollage.BaseActivity2;
import com.priledor.style.picscollage.AppFilters;
import com.priledor.style.picscollage.AppResources;
import com.priledor.style.picscollage.Analytics;
import com.priledor.style.picscollage.CpuCoolerHelper;
import com.priledor.style.picscollage.MemoryCleaner;
import com.priledor.style.picscollage.PromoteHelper;
import android.support.v4.content.res.ResourcesCompat;
import com.priledor.style.picscollage.StatusBarHelper;
import com.priledor.style.picscollage.ThemeColors;
import com.bridazo.test.module.cpucooler.view.CpuScanView;

import java.util.ArrayList;
import java.util.List;

public class CpuScanActivity extends BaseActivity2 {
    private AppCompatImageView mercuryImage;
    private CpuScanView scanView;
    /**
     * Kept so onDestroy can unregister it from the shared MemoryCleaner instance.
     */
    private MemoryCleaner.CleanCallback memoryScanListener;
    /**
     * Set when the post-scan fade ends; onStart checks it so a fade that ended while stopped still
     * leads on.
     */
    boolean isScanAnimationDone;
    /**
     * True between onStart and onStop; navigation waits for it.
     */
    boolean isStarted;
    /**
     * Filled by the memory scan and passed to the cool-down screen; when empty, the promote page
     * opens instead.
     */
    List<String> selectedPackages = new ArrayList<>();

    Handler handler = new Handler();
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_cpu_scan);

        // The window draws no background of its own, so the root view's background, animated when
        // the scan finishes, is what shows.
        getWindow().setBackgroundDrawable(null);

        rootView = findViewById(AppResources.IdRes.root_view);

        Toolbar toolbar = (Toolbar) findViewById(AppResources.IdRes.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(AppResources.ColorRes.white_primary));
        toolbar.setTitle(getString(AppResources.StringRes.cpucooler_appbar_title));
        Drawable navigationIcon = ResourcesCompat.getDrawable(getResources(),
                AppResources.DrawableRes.ic_arrow_back_black, null);
        navigationIcon.setColorFilter(getResources().getColor(AppResources.ColorRes.white_primary), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(navigationIcon);
        setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mercuryImage = (AppCompatImageView) findViewById(AppResources.IdRes.cpu_scan_mercury);
        scanView = (CpuScanView) findViewById(AppResources.IdRes.cpu_scan_view);
        scanView.setCpuScanViewListener(new CpuScanView.ScanListener() {
            @Override
            public void onScanFinished() {
                // The "BackgroundColor" property drives setBackgroundColor through three colors in
                // 500 ms; ArgbEvaluator blends each channel, where plain int interpolation would
                // mix the packed values into wrong colors.
                ObjectAnimator animator = ObjectAnimator.ofInt(rootView, "BackgroundColor",
                        ThemeColors.getPrimaryColor(), getResources().getColor(AppResources.ColorRes.cpu_scan_middle_time), getResources().getColor(AppResources.ColorRes.primary_red));
                animator.setDuration(500);
                animator.setInterpolator(new LinearInterpolator());
                animator.setEvaluator(new ArgbEvaluator());
                animator.start();
            }

            @Override
            public void onScanReset() {
                // 300 ms after the reset, the label fades in 250 ms and the center view in 300 ms;
                // the end of the center fade marks the animation done.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((TextView) findViewById(AppResources.IdRes.cpu_scan_label)).animate().alpha(0f).setDuration(250).start();
                        findViewById(AppResources.IdRes.cpu_cool_scan_center_view).animate().alpha(0f).setDuration(300)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        isScanAnimationDone = true;
                                        // While stopped, navigation is left to onStart, which sees
                                        // isScanAnimationDone set.
                                        if (!isStarted) {
                                            return;
                                        }
                                        // If the memory scan has not reported by now,
                                        // selectedPackages is still empty and the promote page
                                        // opens.
                                        if (selectedPackages.isEmpty()) {
                                            showNoAppResult();
                                        } else {
                                            dismissDialog();
                                        }
                                        Analytics.logEvent("MainPage_ScanAnimation_Finished", "FunctionName", "CPU");
                                    }
                                })
                                .start();
                    }
                }, 300);
            }
        });
        // The mercury animation starts after 500 ms, and the scan view's starter runs 300 ms after
        // that on a separate handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new CpuScanView.ScanStarter(scanView), 300);
                ((Animatable)mercuryImage.getDrawable()).start();
                Analytics.logEvent("MainPage_ScanAnimation_Started", "FunctionName", "CPU");
            }
        }, 500);

        // The boost filter is set on the shared cleaner before this scan is started, so it applies
        // to the scan.
        MemoryCleaner.InstanceHolder.getInstance().setAppFilter(AppFilters.buildBoostFilter(true));
        memoryScanListener = new MemoryCleaner.CleanCallback() {
            @Override
            public void onScanFinished(List<HSAppMemory> list, long totalMemory) {
                // Clearing first means a repeated callback replaces the selection instead of
                // appending to it.
                selectedPackages.clear();
                for (HSAppMemory appMemory : list) {
                    selectedPackages.add(appMemory.getPackageName());
                }
                CpuCoolerHelper instance = CpuCoolerHelper.getInstance();
                // CpuDetailActivity builds its app list from this shared list, so it is replaced
                // wholesale with this scan's result.
                instance.appMemories.clear();
                instance.appMemories.addAll(list);
            }

            // Only scan results are used; the clean, progress and error callbacks do nothing, so
            // an error leaves selectedPackages unchanged.
            @Override
            public void onCleanFinished() {
            }

            @Override
            public void onCleanProgress(int index, int total, HSAppMemory item) {
            }

            @Override
            public void onError(int error, String errMsg) {
            }
        };
        MemoryCleaner.InstanceHolder.getInstance().scan(memoryScanListener);

        // Uses the same "CpuCooler" name that showNoAppResult later passes to the promote page.
        PromoteHelper.preloadAd("CpuCooler");
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen stays on while this activity is visible; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isStarted = true;
        // Covers a fade that ended while the activity was stopped; otherwise onScanReset's fade
        // listener navigates.
        if (isScanAnimationDone) {
            if (selectedPackages.isEmpty()) {
                showNoAppResult();
            } else {
                dismissDialog();
            }
            Analytics.logEvent("MainPage_ScanAnimation_Finished", "FunctionName", "CPU");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isStarted = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the scan callback and drops pending posts on handler.
        MemoryCleaner.InstanceHolder.getInstance().removeScanListener(memoryScanListener);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Opens the cool-down screen with the selected packages and the forwarded origin extra, with
     * no transition, and finishes this one.
     */
    final void dismissDialog() {
        Intent intent = new Intent(CpuScanActivity.this, CpuCoolDownActivity.class);
        // The cast holds because selectedPackages was created as an ArrayList.
        intent.putStringArrayListExtra("EXTRA_KEY_SELECTED_APP_LIST", (ArrayList<String>) selectedPackages);
        intent.putExtra("EXTRA_KEY_ORIGIN", getIntent().getStringExtra("EXTRA_KEY_ORIGIN"));
        startActivity(intent);
        overridePendingTransition(AppResources.AnimRes.none, AppResources.AnimRes.none);
        finish();
    }

    final void showNoAppResult() {
        // Opens the promote page with the cooler title, the optimized text and the no-app
        // subtitle, then finishes this screen.
        PromoteHelper.startPromotePage(CpuScanActivity.this, "CpuCooler",
                getString(AppResources.StringRes.cpucooler_appbar_title),
                getString(AppResources.StringRes.optimized),
                getString(AppResources.StringRes.cpu_result_done_subtitle_no_app));
        finish();
    }

    @Override
    public void onBackPressed() {
        // The toggle defaults to false, so back presses do nothing unless remote config enables
        // them.
        if (RemoteConfig.getBoolean("Toggle", "backclick_exit_enable_in_animation", false)) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        // finish is called, but the event still goes to super, whose result is returned.
        if (i == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void applyToolbarColor() {
        // Below KitKat nothing changes; otherwise the status bar is made translucent and the
        // layout full screen, and the root view's top padding offsets that.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        StatusBarHelper.makeTranslucent(this);
        StatusBarHelper.makeLayoutFullscreen(this);
        // keep the content below the status bar
        findViewById(AppResources.IdRes.root_view).setPadding(0, StatusBarHelper.getStatusBarHeight(this), 0, 0);
    }
}
