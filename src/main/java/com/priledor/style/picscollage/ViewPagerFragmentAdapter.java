package com.priledor.style.picscollage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter backed by fragments. One pending transaction collects the adds, attaches and
 * detaches made between startUpdate and finishUpdate.
 */
public abstract class ViewPagerFragmentAdapter extends PagerAdapter {
    private FragmentTransaction curTransaction = null;
    private Fragment currentPrimaryItem = null;

    private final FragmentManager fragmentManager;

    public abstract Fragment getItem(int position);

    public ViewPagerFragmentAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    @Override
    public final void startUpdate(ViewGroup container) {
        // A container id is required because fragment tags and the add call are both keyed on it.
        if (container.getId() == -1) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // Opened lazily so every item change in one update pass goes into a single transaction.
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }

        final long itemId = position;

        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        // A fragment found under its tag is reattached rather than created again.
        if (fragment != null) {
            curTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            // A pager that shows more pages than the adapter has fragments asks for one twice in a
            // pass; the fragment is added (and tagged) once only.
            if (fragment.getTag() == null) {
                curTransaction.add(container.getId(),
                        fragment, makeFragmentName(container.getId(), itemId));
            }
        }
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // Detaching keeps the fragment in the manager, so findFragmentByTag can return it later.
        // Tags repeat every three positions: the fragment the current page shows stays, laid out there.
        if (makeFragmentName(container.getId(), ((ViewPager) container).getCurrentItem()).equals(((Fragment) object).getTag())) {
            container.requestLayout();
        } else {
            curTransaction.detach((Fragment) object);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public final void finishUpdate(ViewGroup container) {
        if (curTransaction != null) {
            // Applied synchronously, also while the activity is leaving (its state is already
            // saved then), then cleared so the next pass opens a new transaction.
            curTransaction.commitNowAllowingStateLoss();
            curTransaction = null;
        }
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return ((Fragment)object).getView() == view;
    }

    private static String makeFragmentName(int viewId, long id) {
        // tags repeat every three items; the slot is kept non-negative
        long slot = id % 3L;
        // Example: ids 1 and 4 both give slot 1, and id -2 gives -2 + 3 = 1.
        return "android:switcher:" + viewId + ":" + (slot < 0L ? slot + 3L : slot);
    }
}
