/*
 * Entrance card that plays a tick animation and then moves its label and tick into their end
 * positions, reporting progress through EntranceListener. hide() stores a pending step and starts
 * the tick animation. When tickView signals the start, the label container fades in and rises;
 * when it signals the end, onEntranceClicked is reported. show() runs the pending step,
 * startEntranceAnimation. After a 500 ms delay it shrinks and moves the tick and moves the label,
 * reporting onEntranceShown on start and onEntranceDismissed on end. release() sets a flag that
 * most steps check before acting.
 */
package com.priledor.style.picscollage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bridazo.test.module.donepage.view.TickView;
import android.support.v4.view.animation.PathInterpolatorCompat;

public final class PromoteTickAdView extends FrameLayout implements PromoteCardView {

    private TextView titleView;
    private TextView subtitleView;
    private View containerView;
    private TickView tickView;
    private Runnable pendingTask;
    private EntranceListener entranceListener;

    private boolean cancelled;
    /**
     * Set when startEntranceAnimation runs and never reset, so the exit animation plays at most
     * once per view.
     */
    private boolean exiting;

    public PromoteTickAdView(Context context) {
        super(context);

        inflate(context, AppResources.LayoutRes.promote_ad_pre_view_tick, this);

        titleView = (TextView) findViewById(AppResources.ViewIds.promote_ad_label_title);
        subtitleView = (TextView) findViewById(AppResources.ViewIds.promote_ad_label_sub_tile);
        containerView = findViewById(AppResources.ViewIds.promote_ad_label_container);
        tickView = (TickView) findViewById(AppResources.ViewIds.promote_ad_tick);
    }

    @Override
    public View getEntranceView() {
        return this;
    }

    @Override
    public View getLabelTitleView() {
        return titleView;
    }

    @Override
    public View getLabelSubtitleView() {
        return subtitleView;
    }

    public View getLabelContainerView() {
        return containerView;
    }

    @Override
    public void setLabelTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setLabelSubtitle(CharSequence subtitle) {
        subtitleView.setText(subtitle);
    }

    @Override
    public void setEntranceListener(EntranceListener listener) {
        this.entranceListener = listener;
    }

    @Override
    public void show() {
        if (pendingTask != null) {
            pendingTask.run();
            pendingTask = null;
        }
    }

    @Override
    public void hide() {
        if (cancelled) {
            return;
        }

        pendingTask = new Runnable() {
            @Override
            public void run() {
                startEntranceAnimation();
            }
        };

        // These callbacks come from tickView. Each checks cancelled first, so a released view does
        // not animate or report.
        tickView.setTickAnimatorListener(new TickView.TickAnimatorListener() {
            @Override
            public void onTickAnimationStart() {
                if (cancelled) {
                    return;
                }

                tickView.setVisibility(View.VISIBLE);

                // The container rises from 100 px below its place while fading in; both run
                // together over 200 ms.
                ObjectAnimator translationY = ObjectAnimator.ofFloat(containerView, "translationY",
                        100, 0);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(containerView, "alpha", 0f, 1);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.setDuration(200);
                animatorSet.playTogether(alpha, translationY);
                animatorSet.start();
            }

            @Override
            public void onTickAnimationEnd() {
                if (cancelled) {
                    return;
                }

                // The click event is reported when the tick finishes, not when hide() is called.
                if (entranceListener != null) {
                    entranceListener.onEntranceClicked();
                }
            }
        });

        // Progress runs from 0 to 1 over 320 ms on a cubic Bezier curve with control points (0.4,
        // 0) and (0.2, 1).
        ValueAnimator tickAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(320);
        tickAnimator.setStartDelay(50);
        tickAnimator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0f, 0.2f, 1f));
        // TickView's own adapters drive its drawing and its listener from this animator's progress
        // and lifecycle events.
        tickAnimator.addUpdateListener(new TickView.ProgressUpdate(tickView));
        tickAnimator.addListener(new TickView.AnimationEvents(tickView));
        // This second call replaces the 50 ms set above, so the animation starts 200 ms after
        // start().
        tickAnimator.setStartDelay(200);
        tickAnimator.start();
    }

    @Override
    public void startEntranceAnimation() {
        if (cancelled || exiting) {
            return;
        }
        exiting = true;
        pendingTask = null;

        Resources res = getResources();
        // The label's travel distance is the end margin minus the start offset, in pixels. For
        // example, 120 - 40 = 80 px.
        final float labelTranslationT = res.getDimensionPixelSize(AppResources.DimenRes.promote_ad_label_margin_top_end) -
                res.getDimensionPixelSize(AppResources.DimenRes.promote_label_translationY_start_in_tick_view);

        // The fade is kept out of the set below. It starts from the set's onAnimationStart with
        // its own 200 ms duration and interpolator.
        ObjectAnimator tickAlpha = ObjectAnimator.ofFloat(tickView, "alpha", 1f, 0f);
        tickAlpha.setDuration(200);
        tickAlpha.setInterpolator(new FadeInterpolator());
        ObjectAnimator tickScaleX = ObjectAnimator.ofFloat(tickView, "scaleX", 1f, 0.3f);
        ObjectAnimator tickScaleY = ObjectAnimator.ofFloat(tickView, "scaleY", 1f, 0.3f);
        // The tick travels a tenth of the container height further than the label, using integer
        // division. A height of 250 gives 80 + 25 = 105 px.
        ObjectAnimator tickViewTranslationT = ObjectAnimator.ofFloat(tickView, "translationY", 0f,
                labelTranslationT + containerView.getHeight() / 10);
        ObjectAnimator labelTranslationTViewAnimator = ObjectAnimator.ofFloat(containerView, "translationY", 0f,
                labelTranslationT);

        final AnimatorSet animatorSet = new AnimatorSet();
        // The label slide, the tick slide and the tick shrink to 30% run together for 360 ms.
        animatorSet.playTogether(labelTranslationTViewAnimator, tickViewTranslationT, tickScaleX, tickScaleY);
        animatorSet.setInterpolator(new EaseInterpolator());
        animatorSet.setDuration(360);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (cancelled) {
                    return;
                }
                tickAlpha.start();

                if (entranceListener != null) {
                    entranceListener.onEntranceShown();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // onEntranceDismissed is sent whenever the set ends; this callback does not check
                // cancelled.
                if (entranceListener != null) {
                    entranceListener.onEntranceDismissed();
                }
            }
        });

        // new Handler() binds to the calling thread's Looper, so this method needs a thread that
        // has one, such as the UI thread. Calling release() within the 500 ms delay keeps the set
        // from starting.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                animatorSet.start();
            }
        }, 500);

    }


    @Override
    public void release() {
        // Only sets the flag. Animators already running continue, and pending Handler posts still
        // run but return early.
        cancelled = true;
    }

}
