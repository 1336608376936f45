/*
 * Shows the shake-to-boost trial prompt. A Lottie animation plays and is replayed once, while a
 * private ShakeSensor set to sensitive thresholds waits for a shake. A shake logs the trial start,
 * vibrates, opens the boost animation through ShakeBoostGuideUtils and finishes this screen. Each
 * display raises the stored guide count and records its time. onDestroy stops the sensor and
 * clears the handler.
 */
package com.bridazo.test.module.shakeboost;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.EventTracker;
import android.animation.AnimatorListenerAdapter;
import com.priledor.style.picscollage.SessionTrackingActivity;
import com.priledor.style.picscollage.ShakeBoostGuideUtils;
import com.priledor.style.picscollage.ShakeSensor;
import com.priledor.style.picscollage.ShakeToBoostTracker;

public class ShakeBoostGuideAlertActivity extends SessionTrackingActivity {

    private ShakeSensor trialController;
    private Handler handler = new Handler();
    /**
     * Caps replays at one. The first animation end replays and raises the count to 1, and later
     * ends find it above 0 and do nothing.
     */
    private int playCount = 0;
    private String fromPage;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(AppResources3.LayoutRes.activity_shake_boost_guide_alert);
        Intent intent = getIntent();
        fromPage = intent.getStringExtra("shake_boost_guide_page_from");
        if (TextUtils.isEmpty(fromPage)) {
            fromPage = "unknown";
        }
        EventTracker.logEvent("shaketoboost_trial_show", "origin", fromPage);
        ShakeToBoostTracker.getInstance().logTrialShow(fromPage);
        trialController = new ShakeSensor();
        // This sensor belongs to this screen alone and is separate from ShakeBoostManager's.
        trialController.shakeListener = () -> startTrial();
        trialController.useSensitiveThresholds();
        trialController.startListening();
        ShakeBoostGuideUtils.incrementGuideShowCount(this);
        ShakeBoostGuideUtils.recordGuideShowTime(this);
        ((ImageView) findViewById(AppResources3.ViewIds.shake_boost_guide_close_iv)).setOnClickListener(view -> onCloseClicked(view));
        final LottieAnimationView lottieView = (LottieAnimationView) findViewById(AppResources3.ViewIds.shake_boost_guide_lottie_animation_view);
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // replay the animation once more after a short pause
                handler.postDelayed(new Runnable() {
                    public final void run() {
                        if (playCount <= 0) {
                            lottieView.playAnimation();
                            playCount += 1;
                        }
                    }
                }, 500);
            }
        });
    }

    private void startTrial() {
        EventTracker.logEvent("shaketoboost_trial_start", "origin", fromPage);
        ShakeToBoostTracker.getInstance().logTrialStart(fromPage);
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // The pattern alternates off and on durations in ms, starting with a wait: 100 off,
            // 100 on, 100 off, 100 on, 700 off, 500 on. The -1 plays it once without repeating.
            vibrator.vibrate(new long[]{100, 100, 100, 100, 700, 500}, -1);
        }
        ShakeBoostGuideUtils.startAnimationActivity(this, fromPage);
        finish();
    }

    private void onCloseClicked(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        // Stopping here keeps the sensor from calling startTrial after the screen is gone.
        trialController.stopListening();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Back is ignored, so the close icon or a shake are the only ways out of this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
