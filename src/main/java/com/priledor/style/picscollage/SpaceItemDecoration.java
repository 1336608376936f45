package com.priledor.style.picscollage;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of the given pixels after every item of a row but the last (4dp when not given).
 */
public final class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public SpaceItemDecoration() {
        this(Math.round(4 * Resources.getSystem().getDisplayMetrics().density));
    }

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public final void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        rect.set(0, 0, position >= 0 && position < count - 1 ? space : 0, 0);
    }
}
