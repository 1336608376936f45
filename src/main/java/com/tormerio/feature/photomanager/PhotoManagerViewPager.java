package com.tormerio.feature.photomanager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the photo manager's full-screen preview. A zoomed photo page can hand the pager a
 * gesture whose pointer it no longer tracks; that gesture is dropped instead of crashing.
 */
public class PhotoManagerViewPager extends ViewPager {

    public PhotoManagerViewPager(Context context) {
        super(context);
    }

    public PhotoManagerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
