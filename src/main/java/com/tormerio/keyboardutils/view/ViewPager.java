/*
 * Wraps the support-library pager so that any exception thrown while intercepting or handling a
 * touch event is caught instead of propagating. When crash reporting is enabled, the context,
 * parent and event are attached as string values before the exception is logged.
 */
package com.tormerio.keyboardutils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.priledor.style.picscollage.BuildConfigs;
import com.priledor.style.picscollage.CrashReporter;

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
            // Swallow the exception and report it with some context
            if( BuildConfigs.shouldReportCrashes() ){
                CrashReporter.setString("context", getContext().toString());
                CrashReporter.setString("parent", getParent().toString());
                CrashReporter.setString("event", ev.toString());
                CrashReporter.logException(e);
            }
        }

        // Reached only after an exception, and reports the event as not intercepted, so it stays
        // with the children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            if( BuildConfigs.shouldReportCrashes() ) {

                CrashReporter.setString("context", getContext().toString());
                CrashReporter.setString("parent", getParent().toString());
                CrashReporter.setString("event", ev.toString());
                CrashReporter.logException(e);
            }
        }

        // Reached only after an exception, and reports the event as not consumed by the pager.
        return false;
    }
}
