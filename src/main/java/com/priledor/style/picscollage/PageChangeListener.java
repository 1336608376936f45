/*
 * Logs home pager page changes that come from a user swipe, using lastScrollState and currentPage
 * on BaseHomeActivity as shared state. Code-driven setCurrentItem calls never enter the dragging
 * state, so they are not reported here.
 */
package com.priledor.style.picscollage;

import android.support.v4.view.ViewPager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {
    final BaseHomeActivity activity;

    PageChangeListener(BaseHomeActivity activity) {
        this.activity = activity;
    }

    @Override 
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            activity.lastScrollState = state;
        }

        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Only report page changes that came from a user swipe
            if (activity.lastScrollState == ViewPager.SCROLL_STATE_DRAGGING) {
                // A swipe that snaps back never calls onPageSelected, so currentPage stays -1 and
                // no case logs; both fields are reset afterwards for the next scroll.
                switch (activity.currentPage) {
                    case 0:
                        Analytics.logEvent("camera_home_enter", "from", "camera_slide");
                        Logger.debug("page CAME SLIDE");
                        break;
                    case 1:
                        Analytics.logEvent("home_icon_camera_clicked", "from", "slide");
                        Logger.debug("page HOME SLIDE");
                        break;
                }
            }
            activity.lastScrollState = -1;
            activity.currentPage = -1;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override 
    public void onPageSelected(int position) {
        activity.currentPage = position;
    }

}
