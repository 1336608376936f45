package com.priledor.style.picscollage;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.lantavel.colorcam.widget.VerticalSeekBar;

/**
 * The focus square the camera shows where the user tapped, with an upright zoom bar beside it (on
 * its left when the tap was on the right half of the preview). Dragging up or down zooms; the
 * listener hears each new zoom level from 0 to 100.
 */
public class ZoomBar extends RelativeLayout {

    public interface ProgressListener {
        void onProgress(int progress);
    }

    /** Passes the user's moves of the bar to the zoom bar. */
    public static final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        private final ZoomBar bar;

        public SeekBarChangeListener(ZoomBar bar) {
            this.bar = bar;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                bar.setProgress(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            bar.activate();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            bar.lastProgress = bar.getProgress();
        }
    }

    public final Context context;
    public final View focusView;
    public VerticalSeekBar seekBar;
    public boolean barOnLeft;
    public int lastProgress = 50;
    public float downY;
    private int progress = 50;
    private boolean active;
    private ProgressListener progressListener;

    public ZoomBar(Context context) {
        super(context);
        this.context = context;
        focusView = new View(context);
        focusView.setId(View.generateViewId());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(focusView, params);
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /** Takes the bar away, keeping the focus square. */
    public void reset() {
        if (seekBar != null) {
            removeView(seekBar);
        }
        seekBar = null;
        active = false;
    }

    /** Puts the bar on the left of the square when the tap was on the right half. */
    public void setBarPos(boolean tapOnRight) {
        barOnLeft = tapOnRight;
    }

    public void activate() {
        active = true;
        if (seekBar != null) {
            seekBar.setAlpha(1f);
        }
    }

    public void deactivate() {
        active = false;
        if (seekBar != null) {
            seekBar.setAlpha(0.5f);
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setDownPoint(MotionEvent event) {
        downY = event.getY();
    }

    /** Zoom level, kept between 0 and 100; the listener hears a change. */
    public void setProgress(int value) {
        int clamped = Math.max(0, Math.min(100, value));
        boolean changed = clamped != progress;
        progress = clamped;
        if (seekBar != null && seekBar.getProgress() != clamped) {
            seekBar.setProgress(clamped);
        }
        if (changed && progressListener != null) {
            progressListener.onProgress(clamped);
        }
    }

    public int getProgress() {
        return progress;
    }
}
