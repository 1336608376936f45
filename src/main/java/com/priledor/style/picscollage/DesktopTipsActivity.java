/*
 * Base screen for a desktop tip. onCreate inflates a shared container layout and prepares the
 * "HomeButton" interstitial. A subclass supplies getTipType and sets targetView before it calls
 * playEnterAnimation. playEnterAnimation fades in the background, slides up the title block, then
 * pops targetView in with a grow, shrink and settle scale; playExitAnimation shrinks and fades it
 * out and then finishes the activity, and the back key goes through it. showTip builds a
 * RevealTipPopup once and places it next to an anchor, and the popup's close text turns this tip
 * type off in the "desktop_tips" preferences and finishes the activity.
 */
package com.priledor.style.picscollage;

import android.support.v4.view.animation.PathInterpolatorCompat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class DesktopTipsActivity extends SessionTrackingActivity {
    protected ImageView iconImage;
    protected FrameLayout rootView;
    private LinearLayout titleDesLayout;
    private View bgView;
    protected RevealTipPopup tipPopup;
    protected View targetView;
    /**
     * Width in pixels of the popup's close text, which showTip uses to line the popup up with the
     * anchor. It is 0 until measured, then set by an unconstrained measure and updated by a layout
     * listener once the text has a real width.
     */
    protected int anchorWidth = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_view_container);
        // Both calls use the "HomeButton" placement, which hideWithTrace shows and then preloads
        // again.
        AdChanceHelper.recordChance("HomeButton", 2);
        InterstitialAds.preload("HomeButton");

        rootView = findViewById(R.id.root_view);
        titleDesLayout = findViewById(R.id.title_des_layout);
        bgView = findViewById(R.id.bg_view);
        iconImage = findViewById(R.id.icon_image);
    }

    protected void showTip(View anchorView) {
        // Returns when onCreate has not run yet or the layout has no root_view.
        if (rootView == null) {
            return;
        }
        // The popup, its content and the width listener are built only on the first call; later
        // calls reuse them and only reposition the popup.
        if (tipPopup == null) {
            tipPopup = new RevealTipPopup(rootView.getContext(), rootView);
            Context context = new ContextThemeWrapper(this, R.style.ChargingScreenTransparentTheme);
            View contentView = LayoutInflater.from(context).inflate(R.layout.content_disable_menu, rootView, false);
            final TextView tvClose = contentView.findViewById(R.id.tv_close);
            tvClose.requestLayout();
            // A freshly inflated view has not been laid out, so its width is 0 here; measure(0, 0)
            // measures it without limits to get a first width.
            if (tvClose.getWidth() <= 0) {
                tvClose.measure(0, 0);
                anchorWidth = tvClose.getMeasuredWidth();
                tvClose.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (tvClose.getWidth() <= 0) {
                            return;
                        }
                        // The listener is removed once a real width arrives, so it only runs until
                        // then.
                        tvClose.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        anchorWidth = tvClose.getWidth();
                    }
                });
            } else {
                anchorWidth = tvClose.getWidth();
            }
            tvClose.setOnClickListener(this::onDisableClicked);
            // Transparent instead of TipPopup's dimmed default, and taps that reach the container
            // outside the content go to onCancelClicked.
            tipPopup.backgroundColor = Color.TRANSPARENT;
            tipPopup.setContentView(contentView);
            tipPopup.clickListener = this::onCancelClicked;
        }
        // TipPopup adds the anchor height back to yoff, so the popup's left edge lands anchorWidth
        // pixels left of the anchor's right edge and its top lands 40dp above the anchor's center.
        // For example, with an anchor 60 pixels tall and 80dp equal to 240 pixels, yoff is -150,
        // so the top is 90 pixels above the anchor top, which is 120 pixels above its center.
        tipPopup.showAsDropDown(anchorView, -(anchorWidth - anchorView.getWidth()), -(ScreenUtils.dpToPx(80f) + anchorView.getHeight()) / 2);
    }

    private void onDisableClicked(View v) {
        Analytics.logEvent("DesktopTips_Content_DisableSuccess", "type", getTipType().toString());

        tipPopup.dismiss();
        finish();

        DesktopTipsPrefs.getInstance();
        DesktopTipsPrefs.TipContentType type = getTipType();
        // Written with apply, so the disk write is asynchronous. The key is the prefix plus the
        // enum constant name, such as desktop_tips_content_user_enabled_TRIVIA_QUIZ.
        DesktopTipsPrefs.getPreferences().edit().putBoolean("desktop_tips_content_user_enabled_" + type.name(), false).apply();
    }

    private void onCancelClicked(View v) {
        tipPopup.dismiss();
    }

    protected final void playEnterAnimation() {
        // Needs targetView set by the subclass and the views found in onCreate; with no targetView
        // nothing animates.
        if (targetView == null) {
            return;
        }

        ObjectAnimator bgAnim = ObjectAnimator.ofFloat(bgView, "alpha", 0f, 1f);
        bgAnim.setDuration(120L);
        final ObjectAnimator titleAnim = ObjectAnimator.ofFloat(titleDesLayout, "alpha", 0f, 1f);
        titleAnim.setDuration(320L);
        ObjectAnimator posAnim = ObjectAnimator.ofFloat(titleDesLayout, "translationY", ScreenUtils.dpToPx(150f), 0f);
        posAnim.setDuration(320L);
        posAnim.setInterpolator(PathInterpolatorCompat.create(0.26f, 1f, 0.48f, 1f));

        ObjectAnimator growAnim = createScaleAnimator(targetView, 160, 0.3f, 1.1f);
        growAnim.setInterpolator(PathInterpolatorCompat.create(0.32f, 0.94f, 0.6f, 1f));
        ObjectAnimator shrinkAnim = createScaleAnimator(targetView, 160, 1.1f, 0.97f);
        shrinkAnim.setInterpolator(PathInterpolatorCompat.create(0.0f, 0.0f, 0.58f, 1f));
        ObjectAnimator settleAnim = createScaleAnimator(targetView, 240, 0.97f, 1.0f);
        settleAnim.setInterpolator(PathInterpolatorCompat.create(0.37f, 0.9f, 0.68f, 0.99f));
        ObjectAnimator targetAlphaAnim = ObjectAnimator.ofFloat(targetView, "alpha", 0f, 1f);
        targetAlphaAnim.setDuration(200L);


        final AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                titleDesLayout.setVisibility(View.VISIBLE);
                bgView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                titleDesLayout.setVisibility(View.GONE);
            }
        });
        // Timeline from the set's start: the title fades and slides during 0 to 320ms. targetView
        // fades in and grows from 0.3 to 1.1 starting at 1040ms, shrinks to 0.97 starting at
        // 1200ms, and settles to 1.0 from 1360 to 1600ms, when the title block is hidden again.
        set.play(titleAnim).with(posAnim);
        set.play(targetAlphaAnim).after(720 + 320);
        // targetAlphaAnim and growAnim share the 1040ms delay, and shrinkAnim and settleAnim chain
        // after growAnim.
        set.play(targetAlphaAnim).with(growAnim);
        set.play(growAnim).before(shrinkAnim);
        set.play(shrinkAnim).before(settleAnim);
        // bgAnim runs outside the set, and the set is posted 80ms later, so the background fade is
        // two thirds done when the title starts.
        bgAnim.start();
        MainThreadUtils.postDelayed(set::start, 80);
    }

    /**
     * Animates scaleX and scaleY through the same values, so the view scales evenly about its
     * pivot.
     */
    private static ObjectAnimator createScaleAnimator(View v, int duration, float... values) {
        ObjectAnimator sca = ObjectAnimator.ofPropertyValuesHolder(v,
                PropertyValuesHolder.ofFloat("scaleX", values),
                PropertyValuesHolder.ofFloat("scaleY", values));
        sca.setDuration(duration);
        return sca;
    }

    public final void playExitAnimation() {
        if (targetView == null) {
            return;
        }

        ObjectAnimator bgAnim = ObjectAnimator.ofFloat(bgView, "alpha", 1f, 0f);
        bgAnim.setDuration(120);
        ObjectAnimator growAnim = createScaleAnimator(targetView, 160, 1f, 1.1f);
        growAnim.setInterpolator(PathInterpolatorCompat.create(0.4f, 0.8f, 0.69f, 1f));
        ObjectAnimator shrinkAnim = createScaleAnimator(targetView, 200, 1.1f, 0.6f);
        shrinkAnim.setInterpolator(PathInterpolatorCompat.create(0.0f, 0.0f, 0.58f, 1f));
        ObjectAnimator targetAlphaAnim = ObjectAnimator.ofFloat(targetView, "alpha", 1f, 0.0f);
        targetAlphaAnim.setDuration(120);


        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                DesktopTipsPrefs.getInstance();
                finish();
            }
        });
        // shrinkAnim starts when growAnim ends at 160ms, and targetAlphaAnim and bgAnim start with
        // it. targetView therefore fades during 160 to 280ms while it shrinks to 0.6 until 360ms,
        // when the set ends and the activity finishes.
        set.play(shrinkAnim).after(growAnim).with(targetAlphaAnim);
        set.play(targetAlphaAnim).with(bgAnim);
        set.start();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; finishing waits for the exit animation, and when
        // targetView is null the press has no effect.
        playExitAnimation();
    }

    private static void runIfNotNull(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    public boolean hideWithTrace() {
        // Returns what showAd reports for the "HomeButton" placement, then preloads the next ad
        // right away whether or not one was shown.
        boolean result = InterstitialAds.showAd("HomeButton", null, null, () -> runIfNotNull(null));
        InterstitialAds.preload("HomeButton");
        return result;
    }

    /**
     * Selects the user_enabled key that onDisableClicked writes and the type it logs with the
     * disable event.
     */
    protected abstract DesktopTipsPrefs.TipContentType getTipType();
}
