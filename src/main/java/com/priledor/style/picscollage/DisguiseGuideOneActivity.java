/*
 * Plays a one-time scripted demo in which a hand taps an app icon, a crash screen appears, a slide
 * gesture brings up unlock text and the app content is revealed, then lets the user continue to
 * DisguiseGuideTwoActivity. onCreate binds the views, makes the toolbar's up button finish the
 * screen, wires the activate button to launch the next guide with entrance extras, and logs a
 * viewed event for known entrance types. When the window first gains focus and sizes are known,
 * onWindowFocusChanged turns fractional resources into pixel positions. A single ValueAnimator
 * then drives every view through timed phases. The entranceType field is read from the intent in
 * onCreate and reused by the click handler.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.ActionBar;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.tormerio.feature.applock.disguise.CutToView;
import com.welrovan.chargingscreen.view.FlashButton;

public class DisguiseGuideOneActivity extends BaseAppLockActivity {
    /**
     * The reveal phase sets this view's active, radius, minRadius and maxRadius fields directly
     * and invalidates it so it redraws.
     */
    private CutToView cutToView;
    /**
     * Measured once, at the first focus gain; every fractional hand and bottom-area position is
     * scaled by these two sizes.
     */
    private int backgroundWidth;
    private int backgroundHeight;
    /**
     * Set before measuring, so later focus gains, for example after returning from another window,
     * neither restart the timeline nor re-measure.
     */
    private boolean animationStarted;
    private View background;
    private View handPalmView;
    private View fingerView;
    private View handView;
    private AppCompatImageView facebookIconView;
    private View crashArea;
    private View facebookContent;
    private View crashDialogBackground;
    private View crashTextView;
    private View unlockSuccessText;
    private View phoneContentView;
    private FlashButton activateButton;
    private View bottomArea;
    private View slideTrack;
    /**
     * Null when the launching intent carried no entrance extra; both the viewed and the clicked
     * events are then skipped.
     */
    private String entranceType;
    /**
     * One drawable instance whose color filter is toggled during the press phase and re-set on the
     * icon view; the animator skips the tint swap when it is null.
     */
    private Drawable facebookIconDrawable;
    /**
     * Multiplies each color channel by 0xaa/0xff and adds zero, so a white pixel becomes 0xaaaaaa;
     * this dims the icon while it looks pressed.
     */
    private LightingColorFilter grayColorFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_disguise_guide_one);
        Toolbar toolbar = (Toolbar) findViewById(AppResources.ViewIds.toolbar);
        setSupportActionBar((toolbar));
        ActionBar actionBar = getDelegate().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(AppResources.StringRes.disguise_home_toolbar_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                DisguiseGuideOneActivity.this.finish();
            }
        });

        this.background = findViewById(AppResources.ViewIds.disguise_guide_one_background);
        this.handPalmView = findViewById(AppResources.ViewIds.disguise_guide_one_hand_palm);
        this.fingerView = findViewById(AppResources.ViewIds.disguise_guide_one_hand_finger);
        this.handView = findViewById(AppResources.ViewIds.disguise_guide_one_hand);
        this.facebookIconView = (AppCompatImageView) findViewById(AppResources.ViewIds.disguise_guide_one_facebook_icon);
        this.phoneContentView = findViewById(AppResources.ViewIds.disguise_guide_one_phone_content);
        this.crashArea = findViewById(AppResources.ViewIds.disguise_guide_one_crash_area);
        this.crashDialogBackground = findViewById(AppResources.ViewIds.disguise_guide_one_crash_dialog_background);
        this.crashTextView = findViewById(AppResources.ViewIds.disguise_guide_one_crash_text_view);
        this.facebookContent = findViewById(AppResources.ViewIds.disguise_guide_one_facebook_content);
        this.unlockSuccessText = findViewById(AppResources.ViewIds.disguise_guide_one_unlock_success_text);
        this.cutToView = (CutToView) findViewById(AppResources.ViewIds.disguise_guide_cut_to_view);
        this.slideTrack = findViewById(AppResources.ViewIds.disguise_guide_one_hand_slide_track);
        // With the pivot on the left edge, the scaleX ramp in the slide phase stretches the track
        // rightward from its start instead of from its center.
        this.slideTrack.setPivotX(0.0F);

        this.bottomArea = findViewById(AppResources.ViewIds.disguise_guide_one_bottom_area);
        this.activateButton = (FlashButton) findViewById(AppResources.ViewIds.disguise_guide_one_bottom_activate_button);
        this.activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When launched from a float window, the next guide gets a forced entrance of
                // FloatWindow plus the target app's package name; otherwise only this intent's
                // entrance type is forwarded, which may be null.
                if (DisguiseGuideOneActivity.this.getIntent().getBooleanExtra("INTENT_EXTRA_DISGUISE_GUIDE_FROM_FLOAT_WINDOW", false)) {
                    DisguiseGuideOneActivity.this.startActivity(new Intent(DisguiseGuideOneActivity.this, DisguiseGuideTwoActivity.class).putExtra("INTENT_EXTRA_DISGUISE_GUIDE_FROM_FLOAT_WINDOW", true).putExtra("INTENT_EXTRA_DISGUISE_GUIDE_APP_PACKAGE_NAME", DisguiseGuideOneActivity.this.getIntent().getStringExtra("INTENT_EXTRA_DISGUISE_GUIDE_APP_PACKAGE_NAME")).putExtra("INTENT_EXTRA_DISGUISE_ENTRANCE_TYPE", "FloatWindow"));
                } else {
                    DisguiseGuideOneActivity.this.startActivity(new Intent(DisguiseGuideOneActivity.this, DisguiseGuideTwoActivity.class).putExtra("INTENT_EXTRA_DISGUISE_ENTRANCE_TYPE", DisguiseGuideOneActivity.this.getIntent().getStringExtra("INTENT_EXTRA_DISGUISE_ENTRANCE_TYPE")));
                }

                // Finishing after starting the next screen keeps back navigation from returning
                // here; the logging below still runs because finish only schedules teardown.
                DisguiseGuideOneActivity.this.finish();
                if (DisguiseGuideOneActivity.this.entranceType == null) {
                    return;
                }
                byte s = -1;
                // The hash picks one candidate label and equals confirms it, so s stays -1 for any
                // other string and nothing is logged.
                switch (DisguiseGuideOneActivity.this.entranceType.hashCode()) {
                    case -28943028:
                        if (DisguiseGuideOneActivity.this.entranceType.equals("FloatWindow")) {
                            s = 2;
                        }
                        break;
                    case -8017933:
                        if (DisguiseGuideOneActivity.this.entranceType.equals("QuestionMark")) {
                            s = 1;
                        }
                        break;
                    case 29783499:
                        if (DisguiseGuideOneActivity.this.entranceType.equals("AppLockHome")) {
                            s = 0;
                        }
                        break;
                    default:
                        break;
                }
                // Codes 0, 1 and 2 each log the click event with the matching entrance label; the
                // label comes from this activity's intent, not from the value forwarded above.
                switch (s) {
                    case 0:
                        Analytics.logEvent("DisguiseLock_Guide1_Activate_Clicked", "Entrance", "AppLockHome");
                        break;
                    case 1:
                        Analytics.logEvent("DisguiseLock_Guide1_Activate_Clicked", "Entrance", "QuestionMark");
                        break;
                    case 2:
                        Analytics.logEvent("DisguiseLock_Guide1_Activate_Clicked", "Entrance", "FloatWindow");
                        break;
                    default:
                        break;
                }
            }
        });
        this.activateButton.setRepeatCount(5);
        this.activateButton.startFlash();


        facebookIconDrawable = ResourcesCompat.getDrawable(getResources(),
                AppResources.DrawableRes.svg_disguise_guide_facebook_icon, null);
        facebookIconView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        grayColorFilter = new LightingColorFilter(0xffaaaaaa, 0x00000000);

        // The click handler reads this field only when clicked, by which time it is set. Because
        // this runs in every onCreate, a recreated activity logs the viewed event again.
        entranceType = getIntent().getStringExtra("INTENT_EXTRA_DISGUISE_ENTRANCE_TYPE");
        if (entranceType == null) {
            return;
        }
        // Unknown entrance values log nothing.
        switch (entranceType) {
            case "AppLockHome":
                Analytics.logEvent("DisguiseLock_Guide1_Viewed", "Entrance", "AppLockHome");
                break;
            case "QuestionMark":
                Analytics.logEvent("DisguiseLock_Guide1_Viewed", "Entrance", "QuestionMark");
                break;
            case "FloatWindow":
                Analytics.logEvent("DisguiseLock_Guide1_Viewed", "Entrance", "FloatWindow");
                break;
            default:
                break;
        }
    }

    /**
     * onWindowFocusChanged()以后才能获得视图的宽度
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus || animationStarted) {
            return;
        }

        this.animationStarted = true;
        backgroundWidth = background.getWidth();
        backgroundHeight = background.getHeight();

        // getFraction with base and pbase of 1 returns the resource's plain ratio, so for example
        // 30% on a 1080-px-wide background gives 324 px.
        final float handStartX = backgroundWidth * getResources().getFraction(AppResources.FractionRes.disguise_guide_one_hand_margin_left_1, 1, 1);
        final float handStartY = backgroundHeight * getResources().getFraction(AppResources.FractionRes.disguise_guide_one_hand_margin_top_1, 1, 1);
        final float handMidX = backgroundWidth * getResources().getFraction(AppResources.FractionRes.disguise_guide_one_hand_margin_left_2, 1, 1);
        final float handMidY = backgroundHeight * getResources().getFraction(AppResources.FractionRes.disguise_guide_one_hand_margin_top_2, 1, 1);
        final float handEndX = backgroundWidth * getResources().getFraction(AppResources.FractionRes.disguise_guide_one_hand_margin_left_3, 1, 1);
        final float handEndY = backgroundHeight * getResources().getFraction(AppResources.FractionRes.disguise_guide_one_hand_margin_top_3, 1, 1);
        final float slideEndX = backgroundWidth * getResources().getFraction(AppResources.FractionRes.disguise_guide_one_hand_margin_left_4, 1, 1);
        // The tap dips the finger 1.5% of the background height below handMidY, for example 30 px
        // on a 2000-px background.
        final float slideEndY = handMidY + backgroundHeight * 0.015F;
        final float bottomAreaHeight = backgroundHeight * getResources().getFraction(AppResources.FractionRes.disguise_guide_one_bottom_area_height_percent, 1, 1);

        // The bottom area starts pushed down by its own height and fully opaque, and only slides
        // into place in the final phase.
        bottomArea.setTranslationY(bottomAreaHeight);
        bottomArea.setAlpha(1.0F);

        // The value from 0 to 6000 is the timeline for every window below. No interpolator is set,
        // so ValueAnimator's default accelerate-decelerate curve applies and the value matches
        // elapsed milliseconds only at the start and the end.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0F, 6000.0F);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Eases only the slide phase; the other phases interpolate linearly in timeline units.
            private EaseInterpolator interpolator = new EaseInterpolator();

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float currentDuration = (Float) animator.getAnimatedValue();
                // The hand fades in over 200 to 250, reaching alpha 0.5 at 225. The short
                // follow-up window pins the final value when a frame jumps past the end of the
                // ramp; later phases repeat this pattern.
                if (currentDuration > 200.0F && currentDuration <= 250.0F) {
                    handView.setAlpha((currentDuration - 200.0F) / 50.0F);
                } else if (currentDuration > 250.0F && currentDuration <= 280.0F) {
                    handView.setAlpha(1.0F);
                }
                // Swaps the whole hand for the separate palm and finger views so the finger can
                // move on its own during the tap.
                if (currentDuration > 250.0F && currentDuration <= 300.0F) {
                    handPalmView.setAlpha(1.0F);
                    fingerView.setAlpha(1.0F);
                    handView.setAlpha(0.0F);
                }
                float v = 0;
                // From 200 to 400 all three hand views move together from the start point to the
                // mid point, sitting halfway at 300 where v is 0.5.
                if (currentDuration > 200.0F && currentDuration <= 400.0F) {
                    v = (currentDuration - 200.0F) / 200.0F;
                    handPalmView.setX(handStartX + (handMidX - handStartX) * v);
                    handPalmView.setY(handStartY + (handMidY - handStartY) * v);
                    fingerView.setX(handStartX + (handMidX - handStartX) * v);
                    fingerView.setY(handStartY + (handMidY - handStartY) * v);
                    handView.setX(handStartX + (handMidX - handStartX) * v);
                    handView.setY(handStartY + (handMidY - handStartY) * v);
                }
                if (currentDuration > 400.0F && currentDuration <= 600.0F) {
                    // The sine over 0 to 180 degrees goes 0, 1, 0, so the finger dips to slideEndY
                    // at 500 and is back at handMidY by 600, which reads as a tap.
                    fingerView.setY((float) (handMidY + (slideEndY - handMidY) * Math.sin(Math.toRadians((currentDuration - 400.0F) / 200.0F * 180.0))));
                }
                if (currentDuration > 400.0F && currentDuration <= 680.0F) {
                    // From 400 to 680 the icon shrinks to 0.9 at v 0.5 (value 540) and grows back
                    // to 1. It stays gray while v is at most 0.6, up to value 568, then is cleared
                    // so it looks released.
                    v = (currentDuration - 400.0F) / 280.0F;
                    facebookIconView.setScaleX((float) (1.0F - 0.10000000149011612D * Math.sin(Math.toRadians(v * 180.0))));
                    facebookIconView.setScaleY((float) (1.0F - 0.10000000149011612D * Math.sin(Math.toRadians(v * 180.0))));
                    if (facebookIconDrawable != null) {
                        if (v <= 0.6F) {
                            facebookIconDrawable.setColorFilter(grayColorFilter);
                            facebookIconView.setImageDrawable(facebookIconDrawable);
                        } else {
                            facebookIconDrawable.clearColorFilter();
                            facebookIconView.setImageDrawable(facebookIconDrawable);
                        }
                    }
                }
                // Crossfade from 800 to 920: the crash area fades in while the phone content and
                // the icon fade out.
                if (currentDuration > 800.0F && currentDuration <= 920.0F) {
                    v = (currentDuration - 800.0F) / 120.0F;
                    crashArea.setAlpha(v);
                    phoneContentView.setAlpha(1.0F - v);
                    facebookIconView.setAlpha(1.0F - v);
                } else if (currentDuration > 920.0F && currentDuration <= 950.0F) {
                    crashArea.setAlpha(1.0F);
                    phoneContentView.setAlpha(0.0F);
                    facebookIconView.setAlpha(0);
                }
                // The palm and finger are removed and the whole hand is shown again at the mid
                // point where the earlier move left it.
                if (currentDuration > 1350.0F && currentDuration <= 1400.0F) {
                    handPalmView.setVisibility(View.GONE);
                    fingerView.setVisibility(View.GONE);
                    handView.setAlpha(1.0F);
                }
                // From 1400 to 1720 the hand moves from the mid point to the end point, where the
                // slide begins.
                if (currentDuration > 1400.0F && currentDuration <= 1720.0F) {
                    v = (currentDuration - 1400.0F) / 320.0F;
                    handView.setX(handMidX + (handEndX - handMidX) * v);
                    handView.setY(handMidY + (handEndY - handMidY) * v);
                }
                // From 1880 to 2300 the eased v moves the hand horizontally from handEndX to
                // slideEndX. The track's scaleX follows the same v, so its right edge keeps pace
                // with the hand; the track becomes visible only on frames up to 1910.
                if (currentDuration > 1880.0F && currentDuration <= 2300.0F) {
                    v = (currentDuration - 1880.0F) / 420.0F;
                    if (currentDuration <= 1910.0F) {
                        slideTrack.setAlpha(1.0F);
                    }
                    v = interpolator.getInterpolation(v);
                    handView.setX(handEndX + (slideEndX - handEndX) * v);
                    slideTrack.setScaleX(v);
                }
                // The track fades out over 80 units once the slide ends.
                if (currentDuration > 2300.0F && currentDuration <= 2380.0F) {
                    slideTrack.setAlpha(1.0F - (currentDuration - 2300.0F) / 80.0F);
                } else if (currentDuration > 2380.0F && currentDuration <= 2410.0F) {
                    slideTrack.setAlpha(0.0F);
                }
                // The unlock text fades in over 2480 to 2600.
                if (currentDuration > 2480.0F && currentDuration <= 2600.0F) {
                    unlockSuccessText.setAlpha((currentDuration - 2480.0F) / 120.0F);
                } else if (currentDuration > 2600.0F && currentDuration <= 2630.0F) {
                    unlockSuccessText.setAlpha(1.0F);
                }
                // The hand fades out over 2800 to 3000.
                if (currentDuration > 2800.0F && currentDuration <= 3000.0F) {
                    handView.setAlpha(1.0F - (currentDuration - 2800.0F) / 200.0F);
                } else if (currentDuration > 3000.0F && currentDuration <= 3030.0F) {
                    handView.setAlpha(0.0F);
                }
                // Here v counts down from 1 to 0, fading the crash dialog and the unlock text
                // together.
                if (currentDuration > 4050.0F && currentDuration <= 4200.0F) {
                    v = 1.0F - (currentDuration - 4050.0F) / 150.0F;
                    crashDialogBackground.setAlpha(v);
                    crashTextView.setAlpha(v);
                    unlockSuccessText.setAlpha(v);
                } else if (currentDuration > 4200.0F && currentDuration <= 4230.0F) {
                    crashDialogBackground.setAlpha(0.0F);
                    crashTextView.setAlpha(0.0F);
                    unlockSuccessText.setAlpha(0.0F);
                }
                // The reveal radius grows linearly from minRadius to maxRadius over 4250 to 4550,
                // reaching the midpoint at 4400. active is set only on frames where v is below
                // 0.1, before 4280, and cleared after 4550.
                if (currentDuration > 4250.0F && currentDuration <= 4550.0F) {
                    v = (currentDuration - 4250.0F) / 300.0F;
                    if (v < 0.1F) {
                        cutToView.active = true;
                    }
                    // Interpolate the cut-to view between its start and end values
                    cutToView.radius = cutToView.minRadius + v * (cutToView.maxRadius - cutToView.minRadius);
                    cutToView.invalidate();
                } else if (currentDuration > 4550.0F && currentDuration <= 4580.0F) {
                    cutToView.active = false;
                }
                // The app content fades in over the first 200 units of the reveal.
                if (currentDuration > 4250.0F && currentDuration <= 4450.0F) {
                    facebookContent.setAlpha((currentDuration - 4250.0F) / 200.0F);
                } else if (currentDuration > 4450.0F && currentDuration <= 4480.0F) {
                    facebookContent.setAlpha(1.0F);
                }
                // The bottom area slides up from bottomAreaHeight to 0; at 4950 it is still offset
                // by half its height.
                if (currentDuration > 4800.0F && currentDuration <= 5100.0F) {
                    bottomArea.setTranslationY(bottomAreaHeight * (1.0F - (currentDuration - 4800.0F) / 300.0F));
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Returns the three hand views to the start coordinates once the run ends; the
                // animation does not restart, and alphas and visibilities keep their last values.
                super.onAnimationEnd(animator);
                handPalmView.setX(handStartX);
                handPalmView.setY(handStartY);
                fingerView.setX(handStartX);
                fingerView.setY(handStartY);
                handView.setX(handStartX);
                handView.setY(handStartY);
            }
        });
        valueAnimator.setDuration(6000L);
        valueAnimator.start();
    }

}
