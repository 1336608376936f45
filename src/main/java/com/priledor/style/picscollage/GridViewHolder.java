/*
 * Caches the nested grid and the card view of an inflated home row, so the grid delegates can
 * reach them on every bind without looking them up again.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class GridViewHolder extends RecyclerView.ViewHolder {
    RecyclerView recyclerView;
    CardView cardView;

    GridViewHolder(View parent) {
        super(parent);
        recyclerView =
                (RecyclerView) parent.findViewById(R.id.ay2);
        cardView =
                (CardView) parent.findViewById(R.id.nc);
    }
}
