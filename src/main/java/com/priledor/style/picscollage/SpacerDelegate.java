/*
 * Gives divider items a blank cell of fixed height whose layout needs no binding; the span count
 * is fixed at 4.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public final class SpacerDelegate extends ItemDelegate {

    private int spanCount = 4;

    @Override
    public final boolean isForViewType(Object item) {
        return ((MediaItem) item).isDivider();
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.ec, parent, false);
        return new SpacerHolder(itemView);
    }

    @Override
    public final void bindViewHolder(Object item, RecyclerView.ViewHolder holder, List payloads,
                                     boolean selectMode, boolean showSelection) {

    }

    @Override
    public final int getSpanCount() {
        return spanCount;
    }

    final class SpacerHolder extends RecyclerView.ViewHolder {
        SpacerHolder(View itemView) {
            super(itemView);
            // The view was inflated against its parent, so it already carries layout params to
            // resize.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // The height mixes both screen sides: a 1080 by 1920 screen gives 1920 * 0.04 + 1080 *
            // 0.15 = 76.8 + 162 = 238.8, cut to 238.
            lp.height = (int) (ScreenUtils4.screenHeight * 0.04d + ScreenUtils4.screenWidth * 0.15d);
        }
    }
}
