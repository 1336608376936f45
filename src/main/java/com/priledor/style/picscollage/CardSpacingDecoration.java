package com.priledor.style.picscollage;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Space above the done page's cards: startSpace above the first card, endSpace above each of the
 * others. The done page animates both while its cards come in.
 */
public class CardSpacingDecoration extends RecyclerView.ItemDecoration {
    public int startSpace;
    public int endSpace;

    public CardSpacingDecoration(int startSpace, int endSpace) {
        this.startSpace = startSpace;
        this.endSpace = endSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? startSpace : endSpace;
    }
}
