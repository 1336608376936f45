/*
 * Shows up to four photo or video files in a single row of square cells sized so four fit across
 * the screen. setPhotos replaces the backing list and refreshes everything; binding loads each
 * file into its cell, marks videos with an icon, and on the last visible cell shows how many files
 * are left over.
 */
package com.priledor.style.picscollage;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class PhotoGridAdapter extends RecyclerView.Adapter {
    /**
     * setPhotos copies the caller's elements into this list rather than keeping the caller's list.
     */
    private List<File> photos = new ArrayList<>();
    private int maxVisibleCount = 4;
    private int itemSize;

    public PhotoGridAdapter() {
        Resources res = AppContext.get().getResources();
        int screenWidth = DisplayUtils.getRealWidth();
        int scrollViewHorizontalMargin = res.getDimensionPixelSize(AppResources3.DimenRes.photo_manager_main_page_scroll_view_horizontal_margin);
        int rowHorizontalPadding = res.getDimensionPixelSize(AppResources3.DimenRes.photo_manager_main_page_image_row_horizontal_margin);
        int itemMargin = res.getDimensionPixelSize(AppResources3.DimenRes.photo_manager_main_page_image_item_horizontal_margin);
        // Screen width minus both outer margins, both row paddings and a margin on each side of
        // every cell, split four ways; for example 1080 - 2*16 - 2*12 - 4*2*4 = 992, giving 248 px
        // cells. Integer division drops any remainder.
        this.itemSize = (screenWidth - scrollViewHorizontalMargin * 2 - rowHorizontalPadding * 2 - itemMargin * 2 * maxVisibleCount) / maxVisibleCount;
    }

    @Override
    public final int getItemCount() {
        // Never more than four, so files past the cap are never bound.
        if (photos.size() >= maxVisibleCount) {
            return maxVisibleCount;
        } else {
            return photos.size();
        }
    }

    public final void setPhotos(List<File> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
        notifyDataSetChanged();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PhotoGridViewHolder viewHolder = (PhotoGridViewHolder) holder;
        ImageLoader3.with(viewHolder.photoView.getContext())
                .load(photos.get(position))
                .apply(new ImageOptions().withDefaults())
                .into((viewHolder).photoView);
        TextView countLabel = ((PhotoGridViewHolder) holder).countLabel;
        // Only the fourth cell, and only when more files exist than are shown, displays the
        // overflow count with the video icon hidden; for example 10 files show "6+", and 150 files
        // (146 extra) cap at "99+".
        if (position == maxVisibleCount - 1 && photos.size() > maxVisibleCount) {
            countLabel.setVisibility(View.VISIBLE);
            String count = photos.size() - maxVisibleCount > 99 ? "99+" : photos.size() - maxVisibleCount + "+";
            countLabel.setText(count);
            ((PhotoGridViewHolder) holder).videoIconView.setVisibility(View.GONE);
        } else {
            countLabel.setVisibility(View.GONE);

            // Both visibilities are set explicitly because holders are recycled and may carry the
            // previous item's label or icon state.
            if (JunkFileUtils.isVideo(photos.get(position))) {
                ((PhotoGridViewHolder) holder).videoIconView.setVisibility(View.VISIBLE);
            } else {
                ((PhotoGridViewHolder) holder).videoIconView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources3.LayoutRes.layout_photo_manager_main_page_item, parent, false);
        PhotoGridViewHolder vh = new PhotoGridViewHolder(view);
        // Fixed square params make each cell itemSize by itemSize regardless of the inflated
        // layout's own size.
        final ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(itemSize, itemSize);
        (vh).itemView.setLayoutParams(layoutParams);
        return new PhotoGridViewHolder(view);
    }

    /**
     * Caches the three child views, looked up once per inflated item.
     */
    final class PhotoGridViewHolder extends RecyclerView.ViewHolder {
        ImageView photoView;
        TextView countLabel;
        ImageView videoIconView;

        PhotoGridViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(AppResources3.ViewIds.photo_manager_main_page_item_iv);
            countLabel = (TextView) itemView.findViewById(AppResources3.ViewIds.photo_manager_main_page_item_tv);
            videoIconView = (ImageView) itemView.findViewById(AppResources3.ViewIds.photo_manager_main_page_item_ic_video);
        }
    }
}
