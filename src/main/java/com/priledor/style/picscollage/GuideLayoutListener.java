/*
 * Slides the guide's content down from above while fading it in, once layout has given the view a
 * real height, then unregisters itself so the entrance plays only once.
 */
package com.priledor.style.picscollage;

import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

final class GuideLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final DefaultCameraGuideView guideView;

    GuideLayoutListener(DefaultCameraGuideView defaultCameraGuideView) {
        guideView = defaultCameraGuideView;
    }

    @Override
    public final void onGlobalLayout() {
        guideView.contentLayout.setTranslationY(-guideView.getHeight());
        guideView.contentLayout.setAlpha(0.0f);
        guideView.contentLayout.animate()
                .translationY(0)
                .alpha(1.0f)
                .setDuration(250L)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
        // Without removal, every later layout pass would restart the entrance animation.
        guideView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
