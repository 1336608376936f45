/*
 * Renders placeholder items with a layout that needs no binding. When such a cell is attached at
 * layout position 0 under a StaggeredGridLayoutManager, it is stretched across every column. The
 * span count is fixed at 4.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class FullSpanDelegate extends ItemDelegate {

    private int spanCount = 4;

    @Override
    public final boolean isForViewType(Object item) {
        return ((MediaItem) item).isPlaceholder();
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.ef, parent, false);
        return new FullSpanHolder(itemView);
    }

    @Override
    public final void bindViewHolder(Object item, RecyclerView.ViewHolder holder, List payloads,
                                     boolean selectMode, boolean showSelection) {

    }

    @Override
    public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The base hook runs first, so the span change below is applied on top of whatever it
        // does.
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // The instanceof test turns this into a no-op under any other layout manager. A
        // placeholder at any other position keeps the span its params already carry.
        if (params instanceof StaggeredGridLayoutManager.LayoutParams && holder.getLayoutPosition() == 0) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) params;
            p.setFullSpan(true);
        }
    }

    @Override
    public final int getSpanCount() {
        return spanCount;
    }

    final class FullSpanHolder extends RecyclerView.ViewHolder {
        public FullSpanHolder(View itemView) {
            super(itemView);
        }
    }
}
