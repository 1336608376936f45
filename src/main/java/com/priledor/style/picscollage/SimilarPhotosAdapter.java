/*
 * Feeds the similar-photos grid from a flat list of AdapterItem entries: the ad first, then for
 * each group a header followed by its photos. Each item binds its own view holder, and
 * getItemViewType maps item classes to the holder types built in onCreateViewHolder. Selection
 * state lives in PhotoManager's shared duplicate selection. checkedImages only queues images that
 * PhotoItem.bind moves into that selection when the item is bound. SimilarPhotosActivity edits
 * groups and items directly and sends the notify calls itself.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormerio.feature.photomanager.model.ImageInfo;
import com.tormerio.feature.photomanager.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SimilarPhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * groups follows the order of the headers in items; items is what RecyclerView positions index
     * into.
     */
    final List<PhotoGroup> groups = new ArrayList<>();
    final List<AdapterItem> items = new ArrayList<>();
    /**
     * Images waiting to be added to the shared selection on their next bind.
     */
    final Set<ImageInfo> checkedImages = new HashSet<>();

    ImageGroupAdapter.ImageClickListener itemClickListener;

    private int imageSize;

    SimilarPhotosAdapter(RecyclerView recyclerView, ExpressAdView2 adView, ImageGroupAdapter.ImageClickListener listener) {
        itemClickListener = listener;

        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // Headers and the ad span the whole row; photos take one cell each.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (items.get(position) instanceof GroupHeaderItem || items.get(position) instanceof ImageGroupAdapter.AdItem) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });

        // Takes PhotoManager's groups as they stand at construction; later changes arrive through
        // the activity's listener.
        groups.addAll(PhotoManager.getInstance().getGroups());

        items.add(new ImageGroupAdapter.AdItem(adView));
        for (PhotoGroup group : groups) {
            items.add(new GroupHeaderItem(group));
            for (ImageInfo info : group.getImages()) {
                items.add(new PhotoItem(info, group.id));
            }
        }

        final int spanCount = layoutManager.getSpanCount();
        // Cell width is the screen width minus the spacing on both sides of every column, split
        // evenly. Example: 1080 px, spacing 12 and 3 columns give (1080 − 48) / 3 = 344.
        imageSize = (DensityUtil.getRealWidth() - (spanCount + 1) * SpacingConstants.itemSpacing) / spanCount;
    }

    /**
     * Collects every image except each group's representative, compared with equals, so images
     * equal to the representative are left out too.
     */
    public List<ImageInfo> getDuplicateImages() {
        List<ImageInfo> duplicateImages = new ArrayList<>();
        for (PhotoGroup group : groups) {
            ImageInfo bestInfo = group.getRepresentativeImage();
            for (ImageInfo info : group.getImages()) {
                if (!info.equals(bestInfo)) {
                    duplicateImages.add(info);
                }
            }
        }
        return duplicateImages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types 0, 1 and 2 match getItemViewType; any other type, including -1, gets null.
        switch (viewType) {
            case 0:
                return new GroupHeaderHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_similar_grid_group_header, parent, false));
            case 1:
                return new ImageGroupAdapter.ImageViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_photos_group_image_content, parent, false), imageSize);
            case 2:
                return new ImageGroupAdapter.AdViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_ad_item, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An empty payload list means a full bind, including the thumbnail.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Each item binds itself, so the holder created for its view type must match the type its
        // bind casts to.
        items.get(position).bind(holder, payloads);
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof ImageGroupAdapter.AdItem) {
            return 2;
        } else if (items.get(position) instanceof GroupHeaderItem) {
            return 0;
        } else if (items.get(position) instanceof PhotoItem) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Refreshes the header of every group that contains the image. indexOf finds headers by
     * identity, because GroupHeaderItem does not override equals.
     */
    final void notifyImageChanged(ImageInfo image) {
        for (AdapterItem item : items) {
            if (item instanceof GroupHeaderItem) {
                PhotoGroup group = ((GroupHeaderItem) item).group;
                if (group.containsImage(image)) {
                    notifyItemChanged(items.indexOf(item));
                }
            }
        }
    }

    /**
     * Only queues the image; it reaches the shared selection when its PhotoItem is next bound.
     */
    public final void checkImage(ImageInfo image) {
        checkedImages.add(image);
    }

    /**
     * Drops queued checks without touching the shared selection.
     */
    public final void clearChecked() {
        checkedImages.clear();
    }

    final class GroupHeaderItem implements AdapterItem {

        PhotoGroup group;

        GroupHeaderItem(PhotoGroup photoGroup) {
            group = photoGroup;
        }

        @Override
        public void bind(final RecyclerView.ViewHolder holder, List<Object> payloads) {
            GroupHeaderHolder viewHolder = (GroupHeaderHolder) holder;
            if (group != null) {
                int selectedCount = 0;
                for (ImageInfo info : group.getImages()) {
                    // The count includes images still queued in checkedImages as well as those
                    // already in the shared selection, so the header shows them before their
                    // photos are bound.
                    if (checkedImages.contains(info) || PhotoManager.getInstance().duplicateSelection.containsImage(info)) {
                        selectedCount++;
                    }
                }
                viewHolder.selectLabel.setText(String.valueOf(selectedCount));
                viewHolder.totalLabel.setText(String.valueOf(group.images.size()));
                viewHolder.dateText.setText(ImageUtils.formatDate(group.getLatestTime()));
                viewHolder.sizeText.setText(new FileSize(group.getTotalSize()).display);
            }
        }
    }

    final class PhotoItem implements AdapterItem {

        ImageInfo image;
        int groupId;

        PhotoItem(ImageInfo imageInfo, int id) {
            image = imageInfo;
            groupId = id;
        }

        @Override
        public void bind(final RecyclerView.ViewHolder holder, List<Object> payloads) {
            final ImageGroupAdapter.ImageViewHolder viewHolder = (ImageGroupAdapter.ImageViewHolder) holder;
            if (image != null) {
                // A queued check is moved into the shared selection once and then removed from the
                // queue, so later binds read only the shared selection.
                if (checkedImages.contains(image)) {
                    Set<ImageInfo> images = new HashSet<>(1);
                    images.add(image);
                    PhotoManager.getInstance().duplicateSelection.addImages(images);
                    checkedImages.remove(image);
                }

                viewHolder.sizeLabel.setText(new FileSize(image.imageSize).display);
                viewHolder.selectedBackground.setSelected(PhotoManager.getInstance().duplicateSelection.containsImage(image));
                viewHolder.checkBox.setChecked(PhotoManager.getInstance().duplicateSelection.containsImage(image));
                // Tapping the bottom bar toggles the image in the shared selection and updates
                // this holder directly; notifyImageChanged refreshes the group header counts.
                viewHolder.bottomContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyImageChanged(image);
                        boolean isSelected = PhotoManager.getInstance().duplicateSelection.toggleImage(image);
                        viewHolder.selectedBackground.setSelected(isSelected);
                        viewHolder.checkBox.setChecked(isSelected);
                    }
                });
                // Tapping anywhere else on the item hands the image to the click listener, if one
                // is set.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onImageClick(image);
                        }
                    }
                });
                // Payload binds, such as the checkbox-only refresh, skip reloading the thumbnail.
                if (payloads == null || payloads.isEmpty()) {
                    ImageLoader3.with(holder.itemView.getContext()).load(image.imagePath).into(viewHolder.thumbnail);
                }
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (obj == null) {
                return false;
            }

            if (!(obj instanceof PhotoItem)) {
                return false;
            }

            // Two PhotoItems are equal when they hold equal images under the same group id; the
            // activity's indexOf lookups rely on this.
            return image.equals(((PhotoItem) obj).image) && groupId == ((PhotoItem) obj).groupId;
        }
    }

    final class GroupHeaderHolder extends RecyclerView.ViewHolder {

        public TextView selectLabel;
        public TextView totalLabel;
        public TextView dateText;
        public TextView sizeText;

        GroupHeaderHolder(View view) {
            // Looks up the four header labels once per holder.
            super(view);
            selectLabel = (TextView) view.findViewById(R.id.grid_image_group_label_select);
            totalLabel = (TextView) view.findViewById(R.id.grid_image_group_label_total);
            dateText = (TextView) view.findViewById(R.id.grid_image_group_date_tv);
            sizeText = (TextView) view.findViewById(R.id.grid_image_group_size_tv);
        }
    }
}
