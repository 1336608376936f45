/*
 * Binds items that carry a URL into square cells of the shared thumbnail size, using the same cell
 * layout and view ids as PhotoDelegate. Every bind starts an ImageLoader3 load of the item's url,
 * then sets the check icon and overlay from select mode, showSelection and the item's hidden flag.
 * Taps and long presses go straight to the delegate's current listeners with the holder's adapter
 * position.
 */
package com.priledor.style.picscollage;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public final class ThumbnailDelegate extends ItemDelegate {

    private static final Drawable placeholder = new ColorDrawable(Color.parseColor("#ffadadad"));
    public ItemClickListener clickListener;
    public ItemLongClickListener longClickListener;

    @Override
    public final void bindViewHolder(Object item, RecyclerView.ViewHolder holder, List payloads,
                                     boolean selectMode, boolean showSelection) {
        MediaItem mediaItem = (MediaItem) item;
        ThumbnailHolder h = (ThumbnailHolder) holder;

        String dataPath = mediaItem.url;
        // Loaded on every bind, even when the holder already shows this url.
        ImageLoader3.with(AppContext.getContext()).load(dataPath).into(h.thumbnail);

        // In select mode every cell shows a check icon, filled when the hidden flag marks the item
        // selected. Outside select mode only selected items are marked, and only when
        // showSelection is set.
        if (selectMode) {
            h.checkIcon.setVisibility(View.VISIBLE);

            if (mediaItem.hidden) {
                h.checkIcon.setImageResource(R.drawable.ic_check_circle_blue_24dp);
                h.checkOverlay.setVisibility(View.VISIBLE);
            } else {
                h.checkIcon.setImageResource(R.drawable.ic_radio_button_unchecked_white_24dp);
                h.checkOverlay.setVisibility(View.GONE);
            }
        } else {
            if (showSelection) {
                if (mediaItem.hidden) {
                    h.checkIcon.setImageResource(R.drawable.ic_check_circle_blue_24dp);
                    h.checkIcon.setVisibility(View.VISIBLE);
                    h.checkOverlay.setVisibility(View.VISIBLE);
                } else {
                    h.checkIcon.setVisibility(View.GONE);
                    h.checkOverlay.setVisibility(View.GONE);
                }
            } else {
                h.checkIcon.setVisibility(View.GONE);
                h.checkOverlay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final boolean isForViewType(Object item) {
        return ((MediaItem) item).isUrl();
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.ed, parent, false);
        return new ThumbnailHolder(itemView);
    }

    final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView thumbnail;
        private ImageView checkIcon;
        private View checkOverlay;
        private ImageView playIcon;

        ThumbnailHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // Sized from GalleryAdapter.thumbSize at creation, so an adapter must have been
            // constructed first. Holders made before thumbSize changes keep the old size.
            itemView.getLayoutParams().width = GalleryAdapter.thumbSize;
            itemView.getLayoutParams().height = GalleryAdapter.thumbSize;
            thumbnail = (ImageView) itemView.findViewById(R.id.acy);
            checkIcon = (ImageView) itemView.findViewById(R.id.aea);
            checkOverlay = itemView.findViewById(R.id.bcl);
            playIcon = (ImageView) itemView.findViewById(R.id.aet);
            // The play icon is half a cell wide and tall and starts hidden; bind never changes its
            // visibility.
            playIcon.getLayoutParams().width = GalleryAdapter.thumbSize / 2;
            playIcon.getLayoutParams().height = GalleryAdapter.thumbSize / 2;
            playIcon.requestLayout();
            playIcon.setVisibility(View.GONE);
        }

        @Override
        public final void onClick(View view) {
            // Listeners are read from the delegate at tap time, unlike PhotoDelegate, which copies
            // them into the holder on bind.
            if (clickListener != null) {
                clickListener.onItemClick(view, getAdapterPosition());
            }
        }

        @Override
        public final boolean onLongClick(View view) {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(view, getAdapterPosition());
            }
            // Returning true consumes the long press, so it does not also fire a click.
            return true;
        }
    }
}
