package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds an adapter's delegates in the order they were added. An item's view type is the place of
 * the first delegate that takes it, counted from 1; 0 means no delegate takes it.
 */
public class DelegateManager<T> {

    private final List<ItemDelegate> delegates = new ArrayList<>();

    public DelegateManager<T> addDelegate(ItemDelegate delegate) {
        delegates.add(delegate);
        return this;
    }

    public int getItemViewType(T item) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item)) {
                return i + 1;
            }
        }
        return 0;
    }

    public int getSpanSize(T item) {
        int viewType = getItemViewType(item);
        return viewType > 0 ? delegates.get(viewType - 1).getSpanCount() : 1;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType < 1 || viewType > delegates.size()) {
            throw new IllegalArgumentException("No delegate for view type " + viewType);
        }
        return delegates.get(viewType - 1).createViewHolder(parent);
    }

    public void onBindViewHolder(T item, RecyclerView.ViewHolder holder, List payloads,
                                 boolean selectMode, boolean showSelection) {
        ItemDelegate delegate = delegateOf(holder);
        if (delegate != null) {
            delegate.bindViewHolder(item, holder, payloads, selectMode, showSelection);
        }
    }

    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ItemDelegate delegate = delegateOf(holder);
        if (delegate != null) {
            delegate.onViewAttachedToWindow(holder);
        }
    }

    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        ItemDelegate delegate = delegateOf(holder);
        if (delegate != null) {
            delegate.onViewDetachedFromWindow(holder);
        }
    }

    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ItemDelegate delegate = delegateOf(holder);
        if (delegate != null) {
            delegate.onViewRecycled(holder);
        }
    }

    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        ItemDelegate delegate = delegateOf(holder);
        return delegate != null && delegate.onFailedToRecycleView(holder);
    }

    private ItemDelegate delegateOf(RecyclerView.ViewHolder holder) {
        int viewType = holder.getItemViewType();
        return viewType >= 1 && viewType <= delegates.size() ? delegates.get(viewType - 1) : null;
    }
}
