/*
 * Sets item insets for the photo grid: every item gets bottom spacing, full-width items get no
 * side insets, and cells get side insets chosen by their column. It assumes three columns instead
 * of reading the count from the layout manager. It needs a GridLayoutManager, because it asks that
 * manager's span lookup for each item's span and column.
 */
package com.priledor.style.picscollage;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount = 3;

    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state){
        super.getItemOffsets(rect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Views without an adapter position get -1 here and keep zero offsets.
        if (position < 0) {
            return;
        }
        int span = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanSize(position);
        int spanIndex = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanIndex(position, spanCount);
        rect.top = 0;
        rect.bottom = spacing;
        // Full-width items get no side spacing; cells share it so every column keeps the same width.
        if (span == spanCount) {
            rect.left = 0;
            rect.right = 0;
        } else {
            // With spacing 12: the left column gets 12 and 4, the middle 8 and 8, the right 4 and
            // 12, so each cell gives up 16 in total.
            if (spanIndex % spanCount == 0) {
                rect.left = spacing;
                rect.right = spacing / spanCount;

            } else if ((spanIndex + 1) % spanCount == 0) {
                rect.left = spacing / spanCount;
                rect.right = spacing;
            } else {
                rect.left = spacing - spacing / spanCount;
                rect.right = spacing - spacing / spanCount;
            }
        }
    }
}
