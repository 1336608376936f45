/*
 * Shows text items as a section title. The holder finds its title and icon views once when it is
 * created, and each bind copies the item's text into the title. The span count is fixed at 4.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class HeaderDelegate extends ItemDelegate {

    private int spanCount = 4;

    @Override
    public final void bindViewHolder(Object item, RecyclerView.ViewHolder holder, List payloads,
                                     boolean selectMode, boolean showSelection) {

        // Both casts assume only text items and this delegate's own holders arrive here; anything
        // else throws ClassCastException.
        MediaItem mediaItem = (MediaItem) item;
        HeaderHolder h = (HeaderHolder) holder;
        h.titleView.setText(mediaItem.text);
    }

    @Override
    public final boolean isForViewType(Object item) {
        return ((MediaItem) item).isText();
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.eg, parent, false);
        return new HeaderHolder(itemView);
    }

    @Override
    public final int getSpanCount() {
        return spanCount;
    }

    final class HeaderHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView icon;

        HeaderHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so binds, which run on every scroll, repeat no view
            // searches.
            titleView = (TextView) itemView.findViewById(R.id.bbd);
            icon = (ImageView) itemView.findViewById(R.id.acw);
        }
    }
}
