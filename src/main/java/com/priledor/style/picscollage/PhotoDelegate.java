/*
 * Binds local photo and video items into cells holding a thumbnail, a check icon, a selection
 * overlay and a play icon. An image is loaded only when the holder is bound to a different id than
 * before, while the selection marks and the play icon are refreshed on every bind. With
 * useGridSize the cell takes the column width and the photo's aspect ratio and loads through
 * ImageLoader3; otherwise ImageLoader requests 300-pixel images. Taps and long presses report the
 * holder's adapter position to the listeners copied in at bind time.
 */
package com.priledor.style.picscollage;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.List;

public final class PhotoDelegate extends ItemDelegate {

    /**
     * One drawable shared by every holder, shown until the real image arrives.
     */
    private static final Drawable placeholder = new ColorDrawable(Color.parseColor("#ffadadad"));
    private static final int dimenPx;
    public ItemClickListener clickListener;
    public ItemLongClickListener longClickListener;
    public boolean useGridSize;
    private static final int spacing;

    private int columnWidth;

    static {
        // Read once when the class loads, so AppContext must already hold a context before the
        // first PhotoDelegate is touched.
        dimenPx = (int) AppContext.getContext().getResources().getDimension(R.dimen.bq);
        // dimenPx / 2 is integer division, so the round already receives a whole number: a 9-pixel
        // dimension gives spacing 4.
        spacing = Math.round(dimenPx / 2);
    }

    public PhotoDelegate() {
        // Two columns with four spacings across the screen: a 1080-pixel screen with spacing 4
        // gives (1080 - 16) / 2 = 532.
        columnWidth = (ScreenUtils4.screenWidth - (spacing * 4)) / 2;
    }

    @Override
    public final void bindViewHolder(Object item, RecyclerView.ViewHolder holder, List payloads,
                                     boolean selectMode, boolean showSelection) {
        MediaItem mediaItem = (MediaItem) item;
        AlbumManager.MediaItem data = mediaItem.data;

        PhotoHolder h = (PhotoHolder) holder;
        // Loading is skipped when the holder already shows this item, so a rebind after a
        // selection change does not flash the placeholder.
        if (h.boundId != data.id) {
            if (useGridSize) {
                int itemWidth = columnWidth;
                // The height follows the photo's aspect ratio: a 4000 by 3000 photo in a 532-pixel
                // column gives 532 / 4000 * 3000 = 399. A zero width or height yields a square
                // cell.
                int itemHeight = data.width != 0 && data.height != 0
                        ? (int) (columnWidth * 1D / data.width * data.height) : columnWidth;

                h.thumbnail.getLayoutParams().height = itemHeight;
                h.thumbnail.getLayoutParams().width = itemWidth;
                h.thumbnail.setImageDrawable(placeholder);
                h.checkOverlay.getLayoutParams().height = itemHeight;
                h.checkOverlay.getLayoutParams().width = itemWidth;
                h.boundId = data.id;

                String dataPath = data.getPath();

                // Encrypted images go through ImageLoader at half the shared thumbnail size in
                // both sizing modes.
                if (data.isEncrypted && !data.isVideo) {
                    ImageLoader.getInstance().displayImage(h.thumbnail, dataPath, data.isVideo, true,
                            data.orientation, GalleryAdapter.thumbSize / 2, GalleryAdapter.thumbSize / 2);
                } else {
                    if (data.isVideo) {
                        // Videos are loaded from a file Uri, photos by their path string.
                        File file = new File(dataPath);
                        ImageLoader3.with(h.itemView.getContext())
                                .load(Uri.fromFile(file))
                                .into(h.thumbnail);
                    } else {
                        ImageLoader3.with(h.itemView.getContext())
                                .load(dataPath)
                                .into(h.thumbnail);
                    }
                }
            } else {
                h.boundId = data.id;
                h.thumbnail.setImageDrawable(placeholder);

                String dataPath = data.getPath();

                if (data.isEncrypted && !data.isVideo) {
                    ImageLoader.getInstance().displayImage(h.thumbnail, dataPath, data.isVideo, true,
                            data.orientation, GalleryAdapter.thumbSize / 2, GalleryAdapter.thumbSize / 2);
                } else {
                    ImageLoader.getInstance().displayImage(h.thumbnail, dataPath, data.isVideo, false,
                            data.orientation, 300, 300);
                }
            }
        }

        // Copied on every bind, so a change to the delegate's listeners reaches a holder once it
        // is rebound.
        h.itemClickListener = clickListener;
        h.itemLongClickListener = longClickListener;

        // In select mode the check icon is always shown, filled for selected items and empty
        // otherwise. Outside it, showSelection keeps only selected items marked, and without
        // showSelection no marks appear.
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

        if (data.isVideo) {
            h.playIcon.setVisibility(View.VISIBLE);
        } else {
            h.playIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public final boolean isForViewType(Object item) {
        return ((MediaItem) item).isMedia();
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.ed, parent, false);
        return new PhotoHolder(itemView);
    }

    final class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView thumbnail;
        ItemClickListener itemClickListener;
        ItemLongClickListener itemLongClickListener;
        View checkOverlay;
        int boundId;
        private ImageView checkIcon;
        private ImageView playIcon;

        PhotoHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            thumbnail = (ImageView) itemView.findViewById(R.id.acy);
            checkIcon = (ImageView) itemView.findViewById(R.id.aea);
            checkOverlay = itemView.findViewById(R.id.bcl);
            playIcon = (ImageView) itemView.findViewById(R.id.aet);
            // Read from the delegate when the holder is created, so holders made before
            // useGridSize changes keep their play icon size. Here the icon becomes a quarter of
            // the column width.
            if (useGridSize) {
                playIcon.getLayoutParams().width = columnWidth / 4;
                playIcon.getLayoutParams().height = columnWidth / 4;
            }
        }

        @Override
        public final void onClick(View v) {
            if (itemClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while an update is pending;
                // it is passed on unchanged.
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public final boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                itemLongClickListener.onItemLongClick(v, getAdapterPosition());
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }
}
