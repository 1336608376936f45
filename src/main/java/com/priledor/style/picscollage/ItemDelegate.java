package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * One kind of row of a list: says which items it draws, makes their holders and binds them.
 * DelegateManager picks the delegate for each item.
 */
public abstract class ItemDelegate {

    public abstract boolean isForViewType(Object item);

    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    public abstract void bindViewHolder(Object item, RecyclerView.ViewHolder holder, List payloads,
                                        boolean selectMode, boolean showSelection);

    /** Columns the row takes in a grid. */
    public int getSpanCount() {
        return 1;
    }

    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    }

    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
    }

    public void onViewRecycled(RecyclerView.ViewHolder holder) {
    }

    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return false;
    }
}
