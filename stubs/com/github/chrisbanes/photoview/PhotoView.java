package com.github.chrisbanes.photoview;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for com.github.chrisbanes.photoview.PhotoView (Chris Banes' PhotoView library, served
 * from JitPack, not Maven Central): an ImageView that reports a tap on it with the tap's place as
 * a fraction (0..1) of the view's width and height. No pinch zoom.
 */
public class PhotoView extends AppCompatImageView {

    private OnPhotoTapListener photoTapListener;
    private float downX;
    private float downY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.photoTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (photoTapListener != null && getWidth() > 0 && getHeight() > 0) {
            photoTapListener.onPhotoTap(this, downX / getWidth(), downY / getHeight());
            return true;
        }
        return handled;
    }
}
