/*
 * Plays a scripted boost sequence on a NormalBoostCircle and then opens
 * ShakeBoostAnimationResultActivity. applyToolbarColor binds the views, registers the circle's
 * Listener and posts the opening steps. The view fields stay null until it has run. The circle
 * reports back through onFadeEnd, onCleanEnd or onRiseEnd. onFadeEnd animates the background color
 * and a size count-up, and the other two callbacks fade the views and schedule the hand-off. Every
 * delayed step goes through one Handler, which is cleared in onDestroy. A hand-off that comes due
 * while the activity is paused waits in pendingLaunch.
 */
package com.bridazo.test.module.shakeboost;

import android.support.v7.app.ActionBar;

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
import android.widget.TextView;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.BaseActivity2;
import com.priledor.style.picscollage.FileSize;
import com.priledor.style.picscollage.MemoryBoostConfig;
import com.priledor.style.picscollage.StatusBarHelper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import com.bridazo.test.module.memoryboost.normalboost.view.NormalBoostCircle;

import java.util.Random;

public class ShakeBoostAnimationActivity extends BaseActivity2 {

    /**
     * Delayed steps are posted here and are removed when the activity is destroyed.
     */
    Handler handler = new Handler();
    /**
     * Only used to pick the size shown in onFadeEnd's count-up.
     */
    Random random = new Random();
    View rootView;
    NormalBoostCircle boostCircle;
    TextView sizeText;
    TextView unitText;
    ViewGroup infoContainer;
    ViewGroup cleanedAppsContainer;
    /**
     * Origin tag from the launching intent, passed on unchanged to the result screen. It is null
     * when the extra is absent, and the result screen then substitutes unknown.
     */
    String resultFromPage;
    /**
     * True only between onResume and onPause. The delayed hand-off to the result screen checks it
     * and skips the launch while the activity is in the background; onResume posts it again.
     */
    boolean isResumed;
    /**
     * Holds a hand-off that came due while paused. onResume posts it once and clears it, so a
     * single resume cannot run it twice.
     */
    Runnable pendingLaunch;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(AppResources3.LayoutRes.activity_memory);
        // The window background is dropped because rootView paints the whole background itself,
        // first in applyToolbarColor and then through colorAnimator.
        getWindow().setBackgroundDrawable(null);

        Intent intent = getIntent();
        resultFromPage = intent.getStringExtra("extra_shake_boost_result_page_from");
        Toolbar toolbar = (Toolbar) findViewById(AppResources3.ViewIds.activity_memory_toolbar);
        toolbar.setNavigationIcon(AppResources3.DrawableRes.ic_arrow_back);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // FLAG_KEEP_SCREEN_ON while the animation runs
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isResumed = true;
        if (pendingLaunch != null) {
            // It is posted rather than run inline, so the launch happens after onResume has
            // returned.
            handler.post(pendingLaunch);
            pendingLaunch = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isResumed = false;
    }

    @Override
    public void onDestroy() {
        // This removes every step still queued, including nested posts and the stored hand-off, so
        // none of them touches views or starts the result screen after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // onBackPressed is empty, so the up arrow does nothing here, and neither does the back
            // key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Left empty, so the screen cannot be left with back. The finish() calls in the hand-off
     * runnables are the only exit this class provides.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public final void applyToolbarColor() {
        rootView = findViewById(AppResources3.ViewIds.activity_memory_rootview);
        // This is the same ARGB value colorAnimator starts from, so the color animation begins
        // without a jump.
        rootView.setBackgroundColor(-1951692);
        Toolbar toolbar = (Toolbar) findViewById(AppResources3.ViewIds.activity_memory_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, AppResources3.ColorRes.white_primary));
        toolbar.setTitle(getString(AppResources3.StringRes.memory_name));
        toolbar.setNavigationIcon(AppResources3.DrawableRes.ic_arrow_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        sizeText = (TextView) findViewById(AppResources3.ViewIds.activity_memory_tvSize);
        unitText = (TextView) findViewById(AppResources3.ViewIds.activity_memory_tvUnit);
        infoContainer = (ViewGroup) findViewById(AppResources3.ViewIds.activity_memory_vgInfo);
        cleanedAppsContainer = (ViewGroup) findViewById(AppResources3.ViewIds.activity_memory_vgCleanedApps);
        TextView tvAppsProgress = (TextView) findViewById(AppResources3.ViewIds.activity_memory_tvAppsProgress);
        tvAppsProgress.setText("0/0 " + getResources().getQuantityString(AppResources3.PluralsRes.battery_saver_apps, 0));
        tvAppsProgress.setVisibility(View.GONE);
        boostCircle = (NormalBoostCircle) findViewById(AppResources3.ViewIds.activity_memory_circle);
        // All three callbacks post to the shared handler, so onDestroy cancels whatever they have
        // scheduled in one call.
        boostCircle.setListener (new NormalBoostCircle.Listener() {
            @Override
            public final void onCleanEnd() {
                // The circle starts fading at 1500 ms and the fade lasts 500 ms, so it is gone by
                // the 2000 ms hand-off below.
                handler.postDelayed(new Runnable() {
                    public final void run() {
                        boostCircle.animate().alpha(0.0f).setDuration(500).start();
                    }
                }, 1500);
                // The subtitle shows whatever the size text reads at 2000 ms. If the activity is
                // paused at that moment, the launch is kept and posted again in onResume.
                handler.postDelayed(new Runnable() {
                    public final void run() {
                        if (isResumed) {
                            // This concatenates the two views, for example a value text and a unit
                            // text, and the memory_memory_freeable string is appended after them.
                            String sizeLabel = sizeText.getText().toString() + unitText.getText().toString();
                            Intent intent = new Intent(ShakeBoostAnimationActivity.this, ShakeBoostAnimationResultActivity.class);
                            intent.putExtra("extra_shake_boost_result_page_from", resultFromPage);
                            intent.putExtra("extra_key_label_title", AppContext.getInstance().getString(AppResources3.StringRes.optimized));
                            intent.putExtra("extra_key_label_subtitle", sizeLabel + getString(AppResources3.StringRes.memory_memory_freeable));
                            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            // Both enter and exit transitions are replaced with the none animation
                            // resources.
                            overridePendingTransition(AppResources3.AnimRes.none, AppResources3.AnimRes.none);
                            finish();
                        } else {
                            // this is the anonymous Runnable itself. When onResume posts it, the
                            // same isResumed check runs again, and if the activity is paused once
                            // more the runnable is stored again.
                            pendingLaunch = this;
                        }
                    }
                }, 2000);
            }

            @Override
            public final void onRiseEnd() {
                // This uses the same 1500/2000 ms timing as onCleanEnd, but the info container
                // fades together with the circle. The hand-off body is duplicated, so a change to
                // the extras has to be made in both places.
                handler.postDelayed(new Runnable() {
                    public final void run() {
                        infoContainer.animate().alpha(0.0f).setDuration(500).start();
                        boostCircle.animate().alpha(0.0f).setDuration(500).start();
                    }
                }, 1500);
                handler.postDelayed(new Runnable() {
                    public final void run() {
                        if (isResumed) {
                            String sizeLabel = sizeText.getText().toString() + unitText.getText().toString();
                            Intent intent = new Intent(ShakeBoostAnimationActivity.this, ShakeBoostAnimationResultActivity.class);
                            intent.putExtra("extra_shake_boost_result_page_from", resultFromPage);
                            intent.putExtra("extra_key_label_title", AppContext.getInstance().getString(AppResources3.StringRes.optimized));
                            intent.putExtra("extra_key_label_subtitle", sizeLabel + getString(AppResources3.StringRes.memory_memory_freeable));
                            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            overridePendingTransition(AppResources3.AnimRes.none, AppResources3.AnimRes.none);
                            finish();
                        } else {
                            pendingLaunch = this;
                        }
                    }
                }, 2000);
            }

            @Override
            public final void onFadeEnd() {
                // The containers are made visible at alpha 0, so they fade in from nothing instead
                // of showing at full opacity for a frame.
                infoContainer.setVisibility(View.VISIBLE);
                infoContainer.setAlpha(0.0f);
                cleanedAppsContainer.setVisibility(View.VISIBLE);
                cleanedAppsContainer.setAlpha(0.0f);
                ValueAnimator fadeInAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                fadeInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float animatedFraction = valueAnimator.getAnimatedFraction();
                        // Scale shrinks from 1.2 to 1.0 as the fraction grows: 0 gives 1.2, 0.5
                        // gives 1.1 and 1 gives 1.0.
                        infoContainer.setScaleX(1.2f - (0.2f * animatedFraction));
                        infoContainer.setScaleY(1.2f - (0.2f * animatedFraction));
                        infoContainer.setAlpha(animatedFraction);
                        cleanedAppsContainer.setAlpha(animatedFraction);
                    }
                });
                fadeInAnimator.setDuration(500);
                fadeInAnimator.start();
                boostCircle.startRingAnimations(3500, 3);
                // There are three ARGB stops spread evenly over 3000 ms: the starting color, a
                // middle value and MemoryBoostConfig.accentColor. ArgbEvaluator blends each
                // channel between neighbouring stops.
                ValueAnimator colorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), -1951692, -16896, MemoryBoostConfig.accentColor);
                colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                        rootView.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
                    }
                });
                colorAnimator.setDuration(3000);
                // counts up to a random amount between 100 and 499 MB
                ValueAnimator sizeAnimator = ValueAnimator.ofFloat(0.0f, (float) ((random.nextInt(400) + 100) * 1024 * 1024));
                sizeAnimator.setInterpolator(new FastOutSlowInInterpolator());
                sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // The float is truncated to a long byte count. FileSize splits that count
                        // into the value and unit strings shown in the two views.
                        FileSize fileSize = new FileSize((long) ((Float) valueAnimator.getAnimatedValue()).floatValue());
                        sizeText.setText(fileSize.value);
                        unitText.setText(fileSize.unit);
                    }
                });
                sizeAnimator.setDuration(3000);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(new Animator[]{colorAnimator, sizeAnimator});
                // The 500 ms delay matches the container fade-in, so the color and count begin
                // once that fade is over.
                animatorSet.setStartDelay(500);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    public final void onAnimationEnd(Animator animator) {
                        // This runs when both color and size animators have ended, about 3500 ms
                        // after onFadeEnd (500 delay plus 3000).
                        cleanedAppsContainer.animate().alpha(0.0f).setDuration(600).start();
                    }
                });
                animatorSet.start();
            }
        });
        // Opening timeline: the scan starts 600 ms after this is posted, and requestFinish(true)
        // follows 3000 ms later, at about 3.6 s. From there the circle's Listener callbacks take
        // over.
        handler.postDelayed(new Runnable() {
            public final void run() {
                boostCircle.startScanAnimation();
                handler.postDelayed(new Runnable() {
                    public final void run() {
                        boostCircle.requestFinish(true);
                    }
                }, 3000);
            }
        }, 600);
        // Below KitKat the status bar is left as it is and no top padding is added. The early
        // return skips only the three calls that follow.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        StatusBarHelper.setTranslucent(this);
        StatusBarHelper.setTransparent(this);
        // Padding by the status bar height keeps the toolbar below the transparent bar, while
        // rootView's background still fills the area behind it.
        rootView.setPadding(0, StatusBarHelper.getStatusBarHeight(this), 0, 0);
    }
}
