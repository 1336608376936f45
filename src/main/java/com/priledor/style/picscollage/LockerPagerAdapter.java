/*
 * Feeds a two-page pager. Page 0 is an empty placeholder View, and page 1 is a locker frame
 * inflated from a layout and given the activity context and the sliding callback. Each view is
 * created on first request, kept in a field and added to the container again on later requests.
 * getItemPosition and isViewFromObject identify pages by comparing these cached view instances.
 */
package com.priledor.style.picscollage;

import android.support.v4.view.PagerAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatatro.lockscreen.LockerMainFrame;

final class LockerPagerAdapter extends PagerAdapter {
    private Context context;
    private View placeholderView;
    LockerMainFrame lockerFrame;
    private SlidingUpCallback slidingCallback;

    public LockerPagerAdapter(Context context, SlidingUpCallback callback) {
        this.context = context;
        slidingCallback = callback;
    }

    @Override
    public final int getCount() {
        return 2;
    }

    @Override
    public final int getItemPosition(Object object) {
        // Unknown objects get -1, which is PagerAdapter.POSITION_UNCHANGED. Only the two cached
        // views have positions of their own.
        if (lockerFrame == object) {
            return 1;
        }
        if (placeholderView == object) {
            return 0;
        }
        return -1;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        if (position == 0) {
            if (placeholderView == null) {
                placeholderView = new View(context);
            }
            container.addView(placeholderView);
            view = placeholderView;
        } else if (1 == position) {
            if (lockerFrame == null) {
                // The layout is inflated with no parent. The view is attached only when the
                // container adds it below, and it gets the context and callback just once, on
                // creation.
                lockerFrame = (LockerMainFrame) LayoutInflater.from(context).inflate(AppResources3.LayoutRes.locker_main_frame, null);
                lockerFrame.setActivityContext(context);
                lockerFrame.setSlidingUpCallback(slidingCallback);
            }
            container.addView(lockerFrame);
            view = lockerFrame;
        }
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so a reference comparison is
        // enough here.
        return view == object;
    }
}
