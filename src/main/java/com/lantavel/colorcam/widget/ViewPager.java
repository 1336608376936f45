/*
 * Support ViewPager whose touch interception and touch handling catch any exception from the base
 * class. They log the context, parent, event and error through DebugLog, then report the event as
 * not handled.
 */
package com.lantavel.colorcam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.priledor.style.picscollage.DebugLog;

public class ViewPager extends android.support.v4.view.ViewPager {
    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            DebugLog.logWithTag("context", getContext().toString());
            DebugLog.logWithTag("parent", getParent().toString());
            DebugLog.logWithTag("event", ev.toString());
            DebugLog.logError(e);
        }

        // Returning false after a failure means the pager neither intercepts the gesture nor
        // consumes the event, so the event stays with the children or passes to the parent.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            DebugLog.logWithTag("context", getContext().toString());
            DebugLog.logWithTag("parent", getParent().toString());
            DebugLog.logWithTag("event", ev.toString());
            DebugLog.logError(e);
        }

        return false;
    }
}
