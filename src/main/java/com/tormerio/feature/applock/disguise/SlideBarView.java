/*
 * Detects a left-to-right slide gesture on a bar and reports its start, success or failure to an
 * optional listener. One touch listener keeps a success flag and the last raw x across the events
 * of a gesture. Any rule broken between down and up clears the flag, which is reset on each down
 * event.
 */
package com.tormerio.feature.applock.disguise;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.priledor.style.picscollage.AppResources3;
import com.priledor.style.picscollage.DisplayUtils2;

public class SlideBarView extends View {
    private SlideBarListener slideListener;

    public interface SlideBarListener {
        void onSlideStart();
        void onSlideSucceeded();
        void onSlideFailed();
    }

    public SlideBarView(Context context) {
        super(context);
        initTouchListener();
    }

    public SlideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener();
    }

    public SlideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchListener();
    }

    public void setSlideSuccessfullyListener(SlideBarListener listener) {
        slideListener = listener;
    }

    /**
     * Bar height and screen width are read once, at construction, and reused for every gesture.
     */
    private void initTouchListener() {
        final int slideBarHeight = getResources().getDimensionPixelSize(AppResources3.DimenRes.disguise_slide_bar_height);
        final int screenWidth = DisplayUtils2.getScreenWidth();

        // A slide succeeds if it starts near the left edge, only moves rightwards,
        // stays close to the bar vertically and ends past 60% of the screen width
        setOnTouchListener(new OnTouchListener() {
            // These fields persist across the events of one gesture and are reinitialized on
            // ACTION_DOWN.
            boolean slideSucceeded;
            float lastRawX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        slideSucceeded = true;
                        lastRawX = event.getRawX();

                        // With a screen width of 1080, the touch must start left of raw x 324.
                        if (lastRawX >= 0.3f * screenWidth) {
                            slideSucceeded = false;
                        }

                        if (null != slideListener) {
                            slideListener.onSlideStart();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // getY is relative to this view; with a bar height of 100, the finger must
                        // stay between y -50 and 150.
                        if (event.getY() < -1 * 0.5f * slideBarHeight || event.getY() > 1.5f * slideBarHeight) {
                            slideSucceeded = false;
                        }

                        // Any leftward step, even a single pixel, fails the gesture.
                        if (event.getRawX() < lastRawX) {
                            slideSucceeded = false;
                        }

                        lastRawX = event.getRawX();
                        break;
                    case MotionEvent.ACTION_UP:
                        // With a screen width of 1080, the finger must be lifted right of raw x
                        // 648.
                        if (event.getRawX() <= 0.6f * screenWidth) {
                            slideSucceeded = false;
                        }

                        if (null != slideListener) {
                            if (slideSucceeded) {
                                slideListener.onSlideSucceeded();
                            } else {
                                slideListener.onSlideFailed();
                            }
                        }
                        break;
                }
                // Returning true for every event keeps move and up events flowing to this listener
                // for the whole gesture.
                return true;
            }
        });
    }
}
