/*
 * Watches the shared-element enter transition of the save page and logs each phase. Only the end
 * of the transition does any work: it calls loadAd so saving starts after the animation. A
 * cancelled transition does not call loadAd; the delayed LoadAdRunnable covers that case, and
 * loadAd runs only once.
 */
package com.priledor.style.picscollage;

import android.transition.Transition;

final class SceneTransitionListener implements Transition.TransitionListener {
    final SavePhotoActivity activity;

    SceneTransitionListener(SavePhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTransitionStart(Transition transition) {
        Logger.debug("SavePhotoActivity", "onTransitionStart");
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        Logger.debug("SavePhotoActivity", "onTransitionEnd");
        activity.loadAd();
    }

    @Override
    public final void onTransitionCancel(Transition transition) {
        Logger.debug("SavePhotoActivity", "onTransitionCancel");
    }

    @Override
    public final void onTransitionPause(Transition transition) {
        Logger.debug("SavePhotoActivity", "onTransitionPause");
    }

    @Override
    public final void onTransitionResume(Transition transition) {
        Logger.debug("SavePhotoActivity", "onTransitionResume");
    }
}
