/*
 * Gives the first four adapter positions equal left and right padding of one item margin, and
 * every later position none, with no vertical offset anywhere.
 */
package com.priledor.style.picscollage;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int itemMargin;

    public GridSpacingDecoration() {
        // Read once at construction; the same dimension enters the cell-size formula in
        // PhotoGridAdapter, so the spacing and the cell widths stay in step.
        itemMargin = AppContext.get().getResources()
                .getDimensionPixelSize(AppResources3.DimenRes.photo_manager_main_page_image_item_horizontal_margin);
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Positions 0 to 3 match PhotoGridAdapter's cap of four items; a view no longer bound to
        // the adapter reports NO_POSITION (-1), falls to the default and gets zero offsets.
        switch (parent.getChildAdapterPosition(view)) {
            case 0:
                outRect.set(itemMargin, 0, itemMargin, 0);
                break;
            case 1:
                outRect.set(itemMargin, 0, itemMargin, 0);
                break;
            case 2:
                outRect.set(itemMargin, 0, itemMargin, 0);
                break;
            case 3:
                outRect.set(itemMargin, 0, itemMargin, 0);
                break;
            default:
                outRect.set(0, 0, 0, 0);
                break;
        }
    }
}
