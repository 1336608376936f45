package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * One row of a CommonAdapter list. The layout id is also the row's view type, so rows that share
 * a layout share their holders. Each item makes and binds its own holder.
 */
public abstract class BaseItem {
    private boolean enabled = true;
    private boolean swipeable = false;

    /** Items are found again in the list by equals, so every item says what makes it the same. */
    @Override
    public abstract boolean equals(Object o);

    public abstract int getLayoutId();

    public abstract RecyclerView.ViewHolder createViewHolder(CommonAdapter adapter, LayoutInflater inflater, ViewGroup parent);

    public abstract void bindViewHolder(CommonAdapter adapter, RecyclerView.ViewHolder holder, int position);

    /** Back to the flags a new item has: enabled and not swipeable. */
    public void initFlags() {
        enabled = true;
        swipeable = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** A swipeable row can be swiped out when the adapter has an ItemSwipeListener. */
    public boolean isSwipeable() {
        return swipeable;
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }
}
