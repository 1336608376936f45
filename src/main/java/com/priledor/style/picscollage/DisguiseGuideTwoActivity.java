/*
 * Runs the second page of the disguise-lock tutorial: a hand graphic acts out a slide gesture, and
 * the user must repeat it on a slide bar to turn the feature on. onStart wires a step view whose
 * callbacks fade in a hint, then the hand and its track, then fade them out and start the shared
 * mainAnimator demo. mainAnimator is created only in onWindowFocusChanged, because it needs the
 * laid-out background size, so every callback that starts it relies on the window having gained
 * focus first. After each demo run, autoStartRunnable is posted to replay it unless the user
 * touches the screen or succeeds. A successful slide plays fireworks, enables the feature and logs
 * an event for known entrance types. Two seconds later it either records the disguised app or
 * returns to the disguise home screen.
 */
package com.priledor.style.picscollage;

import android.support.v7.app.ActionBar;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.tormerio.feature.applock.disguise.DisguisedGuideTwoStepView;
import com.tormerio.feature.applock.disguise.SlideBarView;
import com.tormerio.feature.ui.LineFireworkView;

public class DisguiseGuideTwoActivity extends BaseAppLockActivity {
    /**
     * Starts at 1 and grows by one on each failed slide-bar attempt, so the success event reports
     * which attempt worked; two failures and then a success log "3".
     */
    private int slideCount = 1;
    /**
     * Makes the coordinate and mainAnimator setup in onWindowFocusChanged run only on the first
     * focus gain.
     */
    private boolean sizeInitialized;
    /**
     * Set once the slide bar reports success; after that, auto replay and the touch-up failure
     * hint are skipped.
     */
    private boolean slideSucceeded;
    /**
     * Read from the launch intent at the end of onCreate; when null, no analytics events are
     * logged.
     */
    private String entranceType;
    private View backgroundView;
    private View handView;
    private View handSlideTrack;
    /**
     * Hand positions in pixels, each the background size times a resource fraction; the demo moves
     * the hand from start to mid, then horizontally from mid X to end X.
     */
    private float handStartX,handStartY,handMidX,handMidY,handEndX;
    /**
     * Timeline for the hand demo; null until the first window focus.
     */
    private ValueAnimator mainAnimator;
    private Handler handler = new Handler();
    /**
     * Replays the demo unless the slide already succeeded or the activity is finishing; it is
     * posted after each demo ends and removed when the user touches the background or starts
     * sliding.
     */
    private Runnable autoStartRunnable = new Runnable() {
        @Override
        public void run() {
            if (!slideSucceeded && !DisguiseGuideTwoActivity.this.isFinishing()) {
                mainAnimator.start();
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disguise_guide_two);
        Toolbar toolbar =findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is dereferenced directly, relying on the toolbar installed just
        // above.
        ActionBar actionBar = getDelegate().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.disguise_home_toolbar_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Up navigation goes back to the first guide page explicitly, then finishes this
                // one.
                startActivity(new Intent(DisguiseGuideTwoActivity.this, DisguiseGuideOneActivity.class));
                finish();
            }
        });
        LineFireworkView bigLineView = findViewById(R.id.disguise_big_line_animator_view);
        LineFireworkView smallLineView = findViewById(R.id.disguise_small_line_animator_view);
        final View unlockSuccessHint = findViewById(R.id.disguise_guide_two_unlock_success_hint);
        final View crashArea = findViewById(R.id.disguise_guide_two_crash_area);
        final View unlockFailedHint = findViewById(R.id.disguise_guide_two_unlock_failed_hint);

        // Success animation that fades the crash area from opaque to invisible over 500 ms.
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                crashArea.setAlpha(1f - value);
            }
        });
        animator.setDuration(500);

        backgroundView = findViewById(R.id.disguise_guide_two_background);
        handView = findViewById(R.id.disguise_guide_two_hand);
        handSlideTrack = findViewById(R.id.disguise_guide_two_hand_slide_track);
        // A pivot at the left edge makes scaleX grow the track rightward, following the hand as
        // mainAnimator slides it.
        handSlideTrack.setPivotX(0);

        final Animation tryAgainAnimation =  AnimationUtils.loadAnimation(this,R.anim.app_disguise_try_again);
        SlideBarView slideBarView= findViewById(R.id.disguise_guide_two_slide_bar);
        slideBarView.setSlideSuccessfullyListener(new SlideBarView.SlideBarListener() {
            @Override
            public void onSlideStart() {
                // Cancels a pending replay so the demo does not start while the user is dragging.
                handler.removeCallbacks(autoStartRunnable);
            }

            @Override
            public void onSlideSucceeded() {
                slideSucceeded = true;

                animator.start();
                bigLineView.playFirework(100L);
                smallLineView.playFirework(500L);
                unlockSuccessHint.setVisibility(View.VISIBLE);
                handView.setVisibility(View.GONE);
                handSlideTrack.setVisibility(View.GONE);
                AppLockProvider.initDisguiseFunction();
                AppLockProvider.setHaveActivatedDisguiseFeature();
                // After 2000 ms, a float-window launch adds the package name from the intent to
                // the disguised apps; any other launch brings the disguise home screen forward
                // with CLEAR_TOP and SINGLE_TOP, removing activities above it. The isFinishing
                // check skips this if the user already left.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (DisguiseGuideTwoActivity.this.isFinishing()) {
                            return;
                        }
                        if(getIntent().getBooleanExtra("INTENT_EXTRA_DISGUISE_GUIDE_FROM_FLOAT_WINDOW",false)){
                            AppLockProvider.addDisguisedApp(getIntent().getStringExtra("INTENT_EXTRA_DISGUISE_GUIDE_APP_PACKAGE_NAME"));

                        } else {
                            startActivity(new Intent(DisguiseGuideTwoActivity.this, DisguiseHomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        }
                        finish();
                    }
                }, 2000);
                // This early return comes after the delayed post, so a missing entrance type skips
                // only analytics, not navigation; unknown types fall to default and log nothing.
                if(entranceType== null){
                    return;
                }
                switch (entranceType) {
                    case "AppLockHome":
                        EventTracker.logEvent("DisguiseLock_Guide2_DoSlide", "SlideCount", String.valueOf(slideCount),"Entrance", "AppLockHome");
                        break;
                    case "QuestionMark":
                        EventTracker.logEvent("DisguiseLock_Guide2_DoSlide", "SlideCount", String.valueOf(slideCount),"Entrance", "QuestionMark");
                        break;
                    case "FloatWindow":
                        EventTracker.logEvent("DisguiseLock_Guide2_DoSlide", "SlideCount", String.valueOf(slideCount), "Entrance","FloatWindow");
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSlideFailed() {
                // Shows the failure hint with the try-again animation, hides it after 800 ms and
                // replays the demo. The 50 ms start delay stays set for every later start,
                // including auto replays.
                unlockFailedHint.setAlpha(1f);
                unlockFailedHint.startAnimation(tryAgainAnimation);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        unlockFailedHint.setAlpha(0f);
                        mainAnimator.setStartDelay(50);
                        mainAnimator.start();
                    }
                }, 800);
                slideCount++;
            }
        });
        // Touches on the background count as a missed slide: ACTION_DOWN cancels the replay, and
        // ACTION_UP shows the failure hint and replays the demo, but slideCount is not increased.
        // Returning true keeps the later events of the gesture coming to this view, which the
        // ACTION_UP branch depends on.
        backgroundView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.removeCallbacks(autoStartRunnable);
                        break;
                    case MotionEvent.ACTION_UP:
                        if(!slideSucceeded){
                            unlockFailedHint.setAlpha(1f);
                            unlockFailedHint.startAnimation(tryAgainAnimation);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    unlockFailedHint.setAlpha(0f);
                                    mainAnimator.setStartDelay(50);
                                    mainAnimator.start();
                                }
                            }, 800);
                        }
                        break;
                }
                return true;
            }
        });
        entranceType=getIntent().getStringExtra("INTENT_EXTRA_DISGUISE_ENTRANCE_TYPE");

        if(entranceType== null){
            return;
        }
        switch (entranceType) {
            case "AppLockHome":
                EventTracker.logEvent("DisguiseLock_Guide2_Viewed", "Entrance", "AppLockHome");
                break;
            case "QuestionMark":
                EventTracker.logEvent("DisguiseLock_Guide2_Viewed", "Entrance", "QuestionMark");
                break;
            case "FloatWindow":
                EventTracker.logEvent("DisguiseLock_Guide2_Viewed", "Entrance","FloatWindow");
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The hint area starts invisible and is faded in at step three; its background drawable is
        // kept so it can be faded separately on dismiss.
        final  View thirdHintArea = findViewById(R.id.third_hint_area);
        final  Drawable background = thirdHintArea.getBackground();
        thirdHintArea.setVisibility(View.INVISIBLE);
        DisguisedGuideTwoStepView stepView = findViewById(R.id.step_view);
        stepView.setStepViewListener(new DisguisedGuideTwoStepView.StepViewListener() {
            @Override
            public void onStepThreeStart() {
                // A 500 ms linear fade-in; onAnimationStart sets alpha to 0 before making the view
                // visible, so it never shows at full opacity first.
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        thirdHintArea.setAlpha(animation.getAnimatedFraction());
                        thirdHintArea.invalidate();
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        thirdHintArea.setAlpha(0f);
                        thirdHintArea.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        thirdHintArea.setAlpha(1f);
                    }
                });
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(500);
                animator.start();
            }
            @Override
            public void onStepThreeEnd() {
                // Fades in the hand and the track over 500 ms. The hand is offset to 90% of the
                // horizontal path at mid height; with start X 100 and end X 600, translationX is
                // (600 - 100) * 0.9 = 450.
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = animation.getAnimatedFraction();
                        handSlideTrack.setAlpha(value);
                        handView.setAlpha(value);
                        handSlideTrack.invalidate();
                        handView.invalidate();
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        handView.setTranslationX((handEndX - handStartX) * 0.9f);
                        handView.setTranslationY(handMidY - handStartY);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        handSlideTrack.setAlpha(1f);
                        handView.setAlpha(1f);
                    }
                });
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(500);
                animator.start();
            }

            @Override
            public void onDismissStart() {
                // A 200 ms fade that lowers the hand, the track and the hint background from full
                // to zero; the drawable takes an int alpha, so 1 - value is scaled to 0..255. At
                // the end, the hand's translation is cleared before the demo takes over.
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = animation.getAnimatedFraction();
                        handSlideTrack.setAlpha(1f - value);
                        handView.setAlpha(1f - value);
                        background.setAlpha((int) ((1f - value) * 255f));
                        handSlideTrack.invalidate();
                        handView.invalidate();
                        background.invalidateSelf();
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        handSlideTrack.setAlpha(0f);
                        handView.setAlpha(0f);
                        handView.setTranslationX(0f);
                        handView.setTranslationY(0f);
                    }
                });
                animator.setInterpolator(new LinearInterpolator());
                animator.setDuration(200);
                animator.start();
            }

            @Override
            public void onDismissEnd() {
                // Starts the demo loop with the 700 ms start delay, or 50 ms if a failed attempt
                // has already changed it.
                mainAnimator.start();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // View sizes are zero before layout, so the first focus gain is used as the point where
        // the background size is known.
        if (hasFocus && !sizeInitialized) {
            sizeInitialized = true;
            float containerWidth = backgroundView.getWidth();
            float containerHeight = backgroundView.getHeight();

            // getFraction with base 1 returns the raw fraction, so a 10% resource on a
            // 1080-pixel-wide container gives handStartX = 108.
            handStartX = containerWidth * getResources().getFraction(R.fraction.disguise_guide_two_hand_margin_left_1, 1, 1);
            handStartY = containerHeight * getResources().getFraction(R.fraction.disguise_guide_two_hand_margin_top_1, 1, 1);
            handMidX = containerWidth * getResources().getFraction(R.fraction.disguise_guide_two_hand_margin_left_2, 1, 1);
            handMidY = containerHeight * getResources().getFraction(R.fraction.disguise_guide_two_hand_margin_top_2, 1, 1);
            handEndX = containerWidth * getResources().getFraction(R.fraction.disguise_guide_two_hand_margin_left_3, 1, 1);

            // The animated value runs from 0 to 1700. The phase bounds below are in these value
            // units, shaped by the animator's default easing, not raw milliseconds.
            mainAnimator = ValueAnimator.ofFloat(0, 1700);
            mainAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private DecelerateInterpolator pathInterpolator = new DecelerateInterpolator();
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    float value = (Float) animation.getAnimatedValue();

                    // The hand fades in from 60 to 180; at 120, alpha is (120 - 60) / 120 = 0.5.
                    // The 180–200 band forces full opacity in case a frame skipped past 180.
                    if (value > 60 && value <= 180) {
                        handView.setAlpha((value - 60f) / 120f);
                    } else if (value > 180 && value <= 200) {
                        handView.setAlpha(1f);
                    }

                    // Linear move from the start point to the mid point; at 220, progress is (220
                    // - 60) / 320 = 0.5, halfway.
                    if (value > 60 && value <= 380) {
                        float progress = ((float) (value - 60)) / 320f;
                        handView.setX(handStartX + (handMidX - handStartX) * progress);
                        handView.setY(handStartY + (handMidY - handStartY) * progress);
                    }
                    // After a pause from 380 to 740, the hand slides from mid X to end X with
                    // decelerating progress, and the track's scaleX follows the same progress.
                    // Track alpha is set to 1 only on frames at or below 780, early in this phase.
                    if (value > 740 && value <= 1540) {
                        float progress = pathInterpolator.getInterpolation((float) (value - 740f) / 800f);
                        handView.setX(handMidX + (handEndX - handMidX) * progress);
                        if(value<=780) {
                            handSlideTrack.setAlpha(1f);
                        }
                        handSlideTrack.setScaleX(progress);
                    }

                    // Both views fade out from 1540 to 1620; at 1580, alpha is 0.5. The 1620–1640
                    // band forces them to 0 if a frame skipped the fade's end.
                    if (value > 1540 && value <= 1620) {
                        float progress = ((float) (value - 1540f)) / 80f;
                        handView.setAlpha(1f - progress);
                        handSlideTrack.setAlpha(1f - progress);
                    } else if (value > 1620 && value <= 1640) {
                        handView.setAlpha(0f);
                        handSlideTrack.setAlpha(0f);
                    }
                }
            });
            mainAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Schedules the next replay; the seconds value read from config, with 5 passed
                    // alongside the key path, is multiplied by 1000 to get milliseconds.
                    handler.postDelayed(autoStartRunnable, ConfigManager.getInt(5, new String[]{"Application", "Modules", "AppLock", "DisguiseLock", "FingerSlideIntervalSecond"})*1000L);
                }
            });
            mainAnimator.setDuration(1700);
            // Default delay before each run until a failed attempt lowers it to 50 ms.
            mainAnimator.setStartDelay(700);
        }
    }

    @Override
    public void onBackPressed() {
        // Back also returns to the first guide page and finishes this activity.
        super.onBackPressed();
        startActivity(new Intent(DisguiseGuideTwoActivity.this, DisguiseGuideOneActivity.class));
        finish();
    }
}
