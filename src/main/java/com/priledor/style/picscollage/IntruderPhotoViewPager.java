package com.priledor.style.picscollage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The intruder photo pager. A zoomable page can hand the pager a multi-touch event whose pointer
 * index is already gone; such an event is dropped instead of crashing the viewer.
 */
public class IntruderPhotoViewPager extends ViewPager {

    public IntruderPhotoViewPager(Context context) {
        super(context);
    }

    public IntruderPhotoViewPager(Context context, AttributeSet attrs) {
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
