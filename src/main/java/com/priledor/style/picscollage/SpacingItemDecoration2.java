/*
 * Sets item offsets for a three-column RecyclerView grid so every item loses the same width and
 * every gap between columns equals the constructor width. The first row gets no top offset. All
 * other offsets are edgeOffset above and below.
 */
package com.priledor.style.picscollage;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class SpacingItemDecoration2 extends RecyclerView.ItemDecoration {
    private int spanCount = 3;
    private int totalWidth;
    private int innerSpacing;
    private int[][] offsets;
    private int edgeOffset;//top + bottom

    public SpacingItemDecoration2(int width) {
        this.totalWidth = width;
        spanCount = 3;
        // Each item gives up two thirds of the gap width in total. With width 30: innerSpacing 20,
        // so column 0 gets 0/20, column 1 gets 10/10 and column 2 gets 20/0, and both column gaps
        // come to 30.
        innerSpacing = (totalWidth * 2) / spanCount;
        offsets = new int[spanCount][2];
        // e.g. width 30 at density 3.0 gives 30 - 3 = 27, so rows are 54 px apart because one
        // row's bottom adds to the next row's top.
        edgeOffset = totalWidth - ScreenUtils4.dpToPx(1f);
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = params.getViewLayoutPosition();
        int top = edgeOffset;
        int bottom = edgeOffset;

        // items at the left edge
        int col = position % spanCount;
        if (col == 0) {
            offsets[col][0] = 0;
            offsets[col][1] = innerSpacing;
        } else if (col == spanCount - 1) {
            offsets[col][0] = innerSpacing;
            offsets[col][1] = 0;
        } else {
            // The middle column reads column 0's stored right offset, so a column-0 item must have
            // been measured first; before that the array entry is still 0.
            offsets[col][0] =  totalWidth - offsets[col - 1][1];
            offsets[col][1] = innerSpacing - offsets[col][0];
        }
        int left = offsets[col][0];
        int right = offsets[col][1];
        if (position < spanCount) {
            top = 0;
        }
        AlbumSettings.isAlbumPinningDisabled();
        rect.set(left, top, right, bottom);
    }
}
