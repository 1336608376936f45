/*
 * Keeps the visible flag in step with the resume state, the user-visible hint and the hints of all
 * ancestor fragments. It calls markVisible and markHidden only when the state actually changes. A
 * hint change while resumed is applied through a posted callback that replaces any still pending.
 * The change is then pushed down to every descendant so nested VisibilityFragment instances
 * recompute their own state.
 */
package com.priledor.style.picscollage;

import android.support.v4.app.FragmentManager;

import android.os.Handler;
import android.support.v4.app.Fragment;

/**
 * Tracks whether this fragment counts as visible. It counts as hidden whenever the user-visible hint is false here or
 * on any ancestor. Subclasses hook markVisible and markHidden.
 */
public class VisibilityFragment extends Fragment {

    private boolean visible;
    /**
     * Holds at most one pending visibility change, and pausing clears it.
     */
    private Handler handler = new Handler();

    @Override
    public final void onResume() {
        super.onResume();
        // Visible only if the user-visible hint is true for this fragment and every ancestor.
        visible = getUserVisibleHint() && isParentVisible(this);
        if (visible) {
            markVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
        // Pausing calls markHidden only when all ancestors are visible and this fragment was
        // counted visible.
        if (!isParentVisible(this)) {
            return;
        }
        if (visible) {
            markHidden();
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before resume, the new hint is only stored, and onResume reads it.
        if (!isResumed()) {
            return;
        }
        if (!isParentVisible(this)) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        if (isVisibleToUser) {
            handler.post(() -> becomeVisible());
        } else {
            handler.post(() -> becomeHidden());
        }
        // Descendants are told now even though this fragment's own change is still posted. They
        // read the hint, which super has already updated.
        notifyChildren(this);
    }

    private void updateVisibility() {
        if (!isResumed()) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        if (getUserVisibleHint() && isParentVisible(this)) {
            handler.post(() -> becomeVisible());
        } else {
            handler.post(() -> becomeHidden());
        }
    }

    private void becomeVisible() {
        if (!visible) {
            markVisible();
        }
    }

    private void becomeHidden() {
        if (visible) {
            markHidden();
        }
    }

    /**
     * Overrides should call super, because becomeVisible and becomeHidden compare against visible
     * to skip repeats.
     */
    public void markVisible() {
        visible = true;
    }

    public void markHidden() {
        visible = false;
    }

    private boolean isParentVisible(Fragment fragment) {
        Fragment parent = fragment.getParentFragment();
        return parent == null ||
                (parent.getUserVisibleHint() && isParentVisible(parent));
    }

    /**
     * Walks the whole child tree, so each nested VisibilityFragment is updated once per call.
     */
    private void notifyChildren(Fragment fragment) {
        FragmentManager childFragmentManager = fragment.getChildFragmentManager();
        if (childFragmentManager == null) {
            return;
        }
        for (Fragment child : childFragmentManager.getFragments()) {
            if (child instanceof VisibilityFragment) {
                ((VisibilityFragment) child).updateVisibility();
            }
            notifyChildren(child);
        }
    }
}
