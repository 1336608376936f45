package com.priledor.style.picscollage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;

/**
 * Starts AnimationFactory.createShowAnimation() on view creation and again when onHiddenChanged gets
 * false.
 */
public class AnimatedFragment extends Fragment {
    public Animation animation;

    /**
     * The animation is stored even when getView() is null, and is started only when getView() exists.
     */
    public final void startAnimation(Animation animation) {
        this.animation = animation;
        if (getView() != null) {
            getView().startAnimation(animation);
        }
    }

    @Override
    public void onHiddenChanged(boolean visible) {
        // The animation is started before super runs, and only for false.
        if (!visible) {
            Animation animation = AnimationFactory.createShowAnimation();
            startAnimation(animation);
        }
        super.onHiddenChanged(visible);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startAnimation(AnimationFactory.createShowAnimation());
    }
}
