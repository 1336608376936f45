/*
 * Shows a full-screen shake guide and starts the boost trial when the ShakeSensor listener fires.
 * onCreate works out the origin, logs the show, starts the sensor with startTrial as its listener,
 * records the show count and time, and sets up the close button and the Lottie replay. startTrial
 * logs the trial start, vibrates, opens the animation activity, returns RESULT_OK and finishes.
 * The close button finishes without setting a result, so the caller gets the default
 * RESULT_CANCELED. onDestroy stops the sensor and drops any pending replay, so neither can reach a
 * finished activity.
 */
package com.bridazo.test.module.shakeboost;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.priledor.style.picscollage.EventTracker;
import android.animation.AnimatorListenerAdapter;
import com.priledor.style.picscollage.R;
import com.priledor.style.picscollage.SessionTrackingActivity;
import com.priledor.style.picscollage.ShakeBoostGuideUtils;
import com.priledor.style.picscollage.ShakeSensor;
import com.priledor.style.picscollage.ShakeToBoostTracker;

/**
 * 摇一摇提醒全屏引导页。
 */
public class ShakeBoostGuideFullScreenActivity extends SessionTrackingActivity {
    /**
     * Used only for the delayed Lottie replay, and emptied in onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * Created and started in onCreate and stopped in onDestroy; its listener is startTrial.
     */
    private ShakeSensor autoCloseTimer;
    /**
     * Counts replays made after the animation ends, so at most one replay happens.
     */
    private int animationPlayCount = 0;
    private String pageFrom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake_boost_guide_full_screen);

        Intent intent = getIntent();
        pageFrom = intent.getStringExtra("shake_boost_guide_page_from");
        // A missing or empty extra both become "unknown", so every event below carries an origin.
        if (TextUtils.isEmpty(pageFrom)) {
            pageFrom = "unknown";
        }

        EventTracker.logEvent("shaketoboost_trial_show",
                "origin", pageFrom);
        ShakeToBoostTracker.getInstance().logTrialShow(pageFrom);

        autoCloseTimer = new ShakeSensor();
        // The listener is set before startListening, so it is in place from the moment listening
        // begins.
        autoCloseTimer.shakeListener = this::startTrial;
        autoCloseTimer.useSensitiveThresholds();
        autoCloseTimer.startListening();

        // These run on every onCreate, including when the system recreates the activity.
        ShakeBoostGuideUtils.incrementGuideShowCount(this);
        ShakeBoostGuideUtils.recordGuideShowTime(this);

        ImageView closeImageView = (ImageView) findViewById(R.id.shake_boost_guide_close_iv);
        closeImageView.setOnClickListener(this::onCloseClicked);

        final LottieAnimationView lottieView = (LottieAnimationView) findViewById(R.id.shake_boost_guide_lottie_animation_view);
        lottieView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                // Each end waits 500 ms and then asks for a replay; playOnce decides whether it
                // happens.
                handler.postDelayed(this::playOnce, 500);
            }

            private void playOnce() {
                // The count starts at 0, so the first end replays and raises it to 1; every later
                // end fails this check and the animation stays stopped.
                if (animationPlayCount <= 0) {
                    lottieView.playAnimation();
                    animationPlayCount++;
                }
            }
        });
    }

    private void startTrial() {

        EventTracker.logEvent("shaketoboost_trial_start",
                "origin", pageFrom);
        ShakeToBoostTracker.getInstance().logTrialStart(pageFrom);

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Vibrator pattern entries alternate off and on: wait 100, buzz 100, wait 100, buzz
            // 100, wait 700, buzz 500. The -1 means the pattern plays once.
            vibrator.vibrate(new long[]{
                    100, 100, 100, 100, 700, 500
            }, -1);
        }
        ShakeBoostGuideUtils.startAnimationActivity(this, pageFrom);
        // Tells the caller that the trial started, which sets this path apart from the close
        // button.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Does not call super, so back cannot dismiss the page; only the close button or a shake ends
     * it.
     */
    @Override
    public void onBackPressed() {
        // DO NOTHING
    }

    private void onCloseClicked(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        // Stops shake callbacks so startTrial cannot run after destroy, then removes the pending
        // replay post.
        autoCloseTimer.stopListening();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
