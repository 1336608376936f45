package com.lantavel.colorcam.engine.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The frame around the camera preview. Every touch is shown to the listener first, which may take
 * it away from the preview; touches nothing below takes go to the listener's zoom handling.
 */
public class CameraPreviewHolder extends FrameLayout {

    public interface EventListener {
        /** Sees each touch before the preview; true keeps it from the preview. */
        boolean onInterceptTouch(MotionEvent event);

        /** Gets the touches the preview did not take. */
        boolean onTouchZoom(MotionEvent event);
    }

    private EventListener eventListener;

    public CameraPreviewHolder(Context context) {
        super(context);
    }

    public CameraPreviewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (eventListener != null && eventListener.onInterceptTouch(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (eventListener != null && eventListener.onTouchZoom(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
