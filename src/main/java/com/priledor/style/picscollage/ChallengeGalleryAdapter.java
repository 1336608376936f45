/*
 * Feeds the challenge page's two-column grid with images whose URLs come from a config list chosen
 * once, in the constructor, by whether the Instagram entry is enabled. Every item view is forced
 * to the width and height the activity computes, and binding loads the URL at that position into
 * the holder's image.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public final class ChallengeGalleryAdapter extends RecyclerView.Adapter {
    private ImageOptions2 imageOptions;
    private List<String> items;
    private int itemWidth;
    private int itemHeight;

    ChallengeGalleryAdapter(int itemWidth, int itemHeight) {
        ImageOptions2.BitmapLoadOptionsBuilder builder = new ImageOptions2.BitmapLoadOptionsBuilder();
        builder.cacheInMemory = true;
        builder.scaleType = ImageScaleType.SCALED;
        builder.cacheOnDisk = true;
        imageOptions = builder.build();
        // The list is read only here, so config changes after construction do not reach the grid;
        // getItemCount and binding both index into this same list.
        items = InstagramUtils.isInstagramEntryEnabled() ? (List<String>) (List<?>) ConfigManager.getList("Application", "Home", "Challenge", "ChallengeInstagram", "galleryUrlList") : (List<String>) (List<?>) ConfigManager.getList("Application", "Home", "Challenge", "ChallengeNoInstagram", "galleryUrlList");
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fz, parent, false);
        PhotoViewHolder photoViewHolder = new PhotoViewHolder(view);
        // Replaces whatever layout params the inflated view had, so every cell gets exactly the
        // size passed in by the activity.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(itemWidth, itemHeight);
        photoViewHolder.itemView.setLayoutParams(params);
        return photoViewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
        ImageLoader3.with(AppContext.getContext()).asDrawable().load(items.get(position)).into(photoHolder.image);
    }

    final class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        PhotoViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.o3);
        }
    }
}
