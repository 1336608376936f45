package com.priledor.style.picscollage;

/**
 * After each bubble pulse, schedules the next one after the configured pause (timeoutMs), until
 * maxCount pulses have run (-1: no limit), the options are paused or the ad is released.
 */
final class BubbleAnimationListener implements AdItemWrapper.BubbleView.AnimationStateListener {
    private final AdItemWrapper wrapper;
    private final PreemptionAdConfig.LoadOptions options;
    private int count;

    BubbleAnimationListener(AdItemWrapper wrapper, PreemptionAdConfig.LoadOptions options) {
        this.wrapper = wrapper;
        this.options = options;
    }

    @Override
    public void onAnimationEnd() {
        count++;
        if (wrapper.released || options.paused || wrapper.handler == null || wrapper.bubbleTask == null) {
            return;
        }
        if (options.maxCount >= 0 && count >= options.maxCount) {
            return;
        }
        wrapper.handler.postDelayed(wrapper.bubbleTask, options.timeoutMs);
    }
}
