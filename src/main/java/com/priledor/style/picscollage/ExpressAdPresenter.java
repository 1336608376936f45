/*
 * Places an express ad view into a container and reports its events through AdPresenter.Callback.
 * showAd attaches the listener and swaps the ad into the container. It then either shows the
 * content at once, or waits for the first layout to slide and fade the ad in and fade the content
 * in. destroy can be called more than once and releases the context, callback and ad view. The
 * destroyed flag makes later showAd calls and pending layout callbacks do nothing.
 */
package com.priledor.style.picscollage;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public final class ExpressAdPresenter implements AdPresenter {
    private Context context;

    ExpressAdView2 adView;
    ViewGroup container;
    private View contentView;
    boolean destroyed;

           /**
            * Cleared on destroy, so the listener callbacks check it for null before use.
            */
           AdPresenter.Callback callback;

    public ExpressAdPresenter(final Context context, final ExpressAdView2 adView, final ViewGroup container, final View contentView) {
        this.context = context;
        this.adView = adView;
        this.container = container;
        this.contentView = contentView;
        adView.setAutoSwitchAd(3);
    }

    @Override
    public void setCallback(final Callback callback) {
        this.callback = callback;
    }

    @Override
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        context = null;
        callback = null;
        if (adView != null) {
            // Detaching first stops further ad events reaching this presenter's listener.
            adView.setExpressAdViewListener(null);
            adView.destroy();
            adView = null;
        }
    }

    final void fadeInContent(final boolean fadeIn) {
        // The content becomes clickable in both paths, whether or not it fades.
        contentView.setClickable(true);
        if (!fadeIn) {
            contentView.setAlpha(1);
            return;
        }
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(contentView, "alpha", 0, 1);
        objectAnimator.setDuration(300);
        objectAnimator.setInterpolator(new EaseOutInterpolator());
        // The fade runs from 600 to 900 ms after start; until then the content keeps whatever
        // alpha it had.
        objectAnimator.setStartDelay(600);
        objectAnimator.start();
    }

    @Override
    public void showAd(final boolean animated) {
        if (destroyed) {
            return;
        }
        // The listener maps onAdShown2 to onAdDismissed and onAdDisplayed to onAdReady.
        adView.setExpressAdViewListener(new ExpressAdView2.ExpressAdViewListener() {
            @Override
            public void onAdShown2(final ExpressAdView2 ad) {
                if (ExpressAdPresenter.this.callback != null) {
                    ExpressAdPresenter.this.callback.onAdDismissed();
                }
            }

            @Override
            public void onAdDisplayed(final ExpressAdView2 ad) {
                if (ExpressAdPresenter.this.callback != null) {
                    ExpressAdPresenter.this.callback.onAdReady();
                }
            }
        });

        // The container ends up holding only the ad view, filling it in both directions.
        container.removeAllViews();
        container.addView(adView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        if (!animated) {
            fadeInContent(false);
            return;
        }
        // Hidden until the layout pass, so the ad does not appear before it slides in.
        container.setAlpha(0);
        // Slide the ad in once it has been laid out and its height is known
        final ExpressAdView2 laidOutView = adView;
        adView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself on the first call keeps the animation from restarting on every
                // later layout; the method was renamed in API 16.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    laidOutView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    laidOutView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // The presenter may be destroyed between showAd and the first layout.
                if (destroyed) {
                    return;
                }
                final ObjectAnimator objectAnimator =
                        ObjectAnimator.ofFloat(container, "translationY", container.getHeight(), 0);
                objectAnimator.setDuration(200);
                objectAnimator.setInterpolator(new EaseOutInterpolator());
                objectAnimator.setStartDelay(560);
                objectAnimator.start();

                final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(container, "alpha", 0, 1);
                alphaAnimator.setDuration(100);
                alphaAnimator.setInterpolator(new EaseOutInterpolator());
                alphaAnimator.setStartDelay(560);
                alphaAnimator.start();

                fadeInContent(true);
            }
        });
    }
}
