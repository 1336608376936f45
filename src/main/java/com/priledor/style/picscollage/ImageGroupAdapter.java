/*
 * Shows a list of images in a grid as groups of the same day, each led by a full-width header,
 * with an optional ad row at the top. The constructor copies the images and adds the ad item. It
 * then walks the images to build an ordered items list, in which each entry binds itself to the
 * holder type that getItemViewType assigns it. Image cells and headers both read and write the
 * ImageSelectionModel returned by the subclass's getSelection. refreshImage ties them together by
 * rebinding headers when an image's selection changes, and taps on a cell body go to the
 * ImageClickListener.
 */
package com.priledor.style.picscollage;

import android.view.Gravity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerio.feature.photomanager.model.ImageInfo;
import com.tormerio.feature.photomanager.utils.ImageUtils;
import com.tormerio.feature.photomanager.view.CustomCheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public abstract class ImageGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Copy of the input images in input order; getImages hands out a further copy, so callers
     * cannot change this list.
     */
    final List<ImageInfo> images = new ArrayList<>();

    /**
     * Flat render list in adapter position order: the ad item if there is one, then each group's
     * header followed by its images. Every position lookup in this class indexes it.
     */
    final List<AdapterItem> items = new ArrayList<>();

    ImageClickListener listener;

    /**
     * Row height for image cells, computed once in the constructor and handed to each
     * ImageViewHolder.
     */
    private int imageSize;

    public static final class AdItem implements AdapterItem {
        @Override
        public final void bind(RecyclerView.ViewHolder viewHolder, List<Object> payloads) {
            AdViewHolder adViewHolder = (AdViewHolder) viewHolder;
            // A view can have only one parent, and addView throws if it already has one, so the
            // single ad view is attached only while it is detached.
            if (adView.getParent() == null) {
                adViewHolder.adContainer.addView(adView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            }
        }

        private ExpressAdView2 adView;

        public AdItem(ExpressAdView2 adView) {
            this.adView = adView;
        }
    }

    public interface ImageClickListener {
        void onImageClick(ImageInfo imageInfo);
    }

    public ImageGroupAdapter(RecyclerView recyclerView, List<ImageInfo> imageInfos, ImageClickListener listener, ExpressAdView2 adView) {
        this.listener = listener;
        // The RecyclerView must already have a GridLayoutManager, or this cast fails.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        // Group headers and ads take the whole row, images a single cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public final int getSpanSize(int position) {
                        int spanCount;
                        // With 3 spans, the items [Ad, Header, A, B] get spans 3, 3, 1 and 1.
                        if (!(items.get(position) instanceof GroupHeaderItem) && !(items.get(position) instanceof AdItem)) {
                            spanCount = 1;
                        } else {
                            spanCount = layoutManager.getSpanCount();
                        }
                        return spanCount;
                    }
                });

        images.addAll(imageInfos);

        // Added before any group, so the ad always sits at position 0 ahead of every header.
        if (adView != null) {
            items.add(new AdItem(adView));
        }

        // buildGroups fills items as a side effect, appending after the ad.
        buildGroups(imageInfos);

        int spanCount = layoutManager.getSpanCount();
        // Column width from the real display width minus spanCount + 1 gaps; for example width
        // 1080, 3 spans and spacing 12 give (1080 - 4 * 12) / 3 = 344. spanCount must not be 0.
        imageSize = (DisplayUtils.getRealWidth() - (spanCount + 1) * SpacingConstants.itemSpacing) / spanCount;
    }

    // Splits the images into groups of the same day, adding a header item before each group.
    private List<PhotoGroup> buildGroups(List<ImageInfo> imageInfos) {
        // Group ids start from this value and rise by one for each new group, so they differ from
        // each other within one adapter.
        int groupId = UUID.randomUUID().variant();
        // The -1 start means the first image needs isSameDay(-1, time) to be false; otherwise
        // groups is still empty and get(size - 1) throws.
        long dateTimeMillisOfTheLastImage = -1;
        List<PhotoGroup> groups = new ArrayList<>();
        for (final ImageInfo image : imageInfos) {
            // Only neighbouring images are compared, so input order decides the grouping: days A,
            // B, A give three groups and three headers.
            if (DateUtils2.isSameDay(dateTimeMillisOfTheLastImage, image.getDateModifiedMillis())) {
                final PhotoGroup lastAdded = groups.get(groups.size() - 1);
                lastAdded.addImage(image);
                items.add(new ImageItem(image));
            } else {
                final PhotoGroup newGroup = new PhotoGroup(++groupId);
                newGroup.addImage(image);
                groups.add(newGroup);
                items.add(new GroupHeaderItem(newGroup));
                items.add(new ImageItem(image));
            }
            dateTimeMillisOfTheLastImage = image.getDateModifiedMillis();
        }
        return groups;
    }

    /**
     * Rebinds every header whose group holds the image, so its select-all checkbox follows the new
     * selection; no payload is passed, so this is a full bind. The header is found by identity,
     * since GroupHeaderItem keeps Object's equals.
     */
    final void refreshImage(ImageInfo imageInfo) {
        for (AdapterItem item : items) {
            if (item instanceof GroupHeaderItem) {
                if (((GroupHeaderItem) item).group.containsImage(imageInfo)) {
                    notifyItemChanged(items.indexOf(item));
                }
            }
        }
    }

    public final List<ImageInfo> getImages() {
        return new ArrayList<>(images);
    }

    /**
     * Read on every bind and click rather than cached, so cells and headers always consult
     * whatever model this returns at that moment.
     */
    protected abstract ImageSelectionModel getSelection();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The codes match getItemViewType: 0 for a header, 1 for an image cell, 2 for the ad; any
        // other code yields null.
        switch (viewType) {
            case 0:
                return new GroupHeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(AppResources3.LayoutRes.list_item_photos_group_title_header, parent, false));
            case 1:
                return new ImageViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(AppResources3.LayoutRes.list_item_photos_group_image_content, parent, false), imageSize);
            case 2:
                return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(AppResources3.LayoutRes.list_item_ad_item, parent, false));
            default:
                return null;
        }
    }

    final class ImageItem implements AdapterItem {
        ImageInfo image;

        ImageItem(ImageInfo image) {
            this.image = image;
        }

        private void toggleSelection(ImageViewHolder imageViewHolder, View v) {
            // The header rebind is only scheduled here, so it runs after the toggle below and sees
            // the new state.
            refreshImage(image);
            // The returned flag is the image's new selected state, and it drives both the
            // highlight and the checkbox without firing the checkbox listener.
            boolean contains = getSelection().toggleImage(image);
            imageViewHolder.selectedBackground.setSelected(contains);
            imageViewHolder.checkBox.setCheckedWithoutListener(contains);
        }

        private void notifyClick(View view) {
            if (listener != null) {
                listener.onImageClick(image);
            }
        }

        @Override
        public final void bind(RecyclerView.ViewHolder viewHolder, List<Object> payloads) {
            if (image != null) {
                ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;

                ImageInfo imageInfo = image;

                boolean isGif2Video;
                // Only the path suffix is checked; a null or empty path counts as not a video.
                if (!TextUtils.isEmpty(imageInfo.imagePath) && (imageInfo.imagePath.endsWith("mp4") || imageInfo.imagePath.endsWith("3gp") || imageInfo.imagePath.endsWith("mpeg4"))) {
                    isGif2Video = true;
                } else {
                    isGif2Video = false;
                }

                if (isGif2Video) {
                    imageViewHolder.playIcon.setVisibility(View.VISIBLE);
                } else {
                    imageViewHolder.playIcon.setVisibility(View.GONE);
                }
                imageViewHolder.sizeLabel.setText(new FileSize(image.imageSize).display);
                imageViewHolder.selectedBackground.setSelected(getSelection().containsImage(image));
                imageViewHolder.checkBox.setCheckedWithoutListener(getSelection().containsImage(image));
                // Holders are recycled, so both listeners are set again on every bind to capture
                // this item's image.
                imageViewHolder.bottomContainer.setOnClickListener(v -> toggleSelection(imageViewHolder, v));
                imageViewHolder.itemView.setOnClickListener(v -> notifyClick(v));
                // Only a full bind reloads the thumbnail; payload binds just refresh the state.
                if (payloads == null || payloads.isEmpty()) {
                    ImageLoader3.with(viewHolder.itemView).load(image.imagePath).into(imageViewHolder.thumbnail);
                }
            }
        }

        /**
         * Equality and hash follow the wrapped ImageInfo, so two items holding equal images match.
         */
        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            } else {
                if (other == null) {
                    return false;
                } else {
                    if ((other instanceof ImageItem)) {
                        return image.equals(((ImageItem) other).image);
                    } else {
                        return false;
                    }
                }
            }
        }

        @Override
        public final int hashCode() {
            return image.hashCode();

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // An empty payload list makes the item treat this as a full bind and reload the thumbnail.
        onBindViewHolder(viewHolder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads) {
        // Each item casts the holder to its own holder type, which holds because getItemViewType
        // and onCreateViewHolder use the same codes.
        items.get(position).bind(viewHolder, payloads);
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if (items.get(position) instanceof AdItem) {
            type = 2;
        } else if (items.get(position) instanceof GroupHeaderItem) {
            type = 0;
        } else if ((items.get(position) instanceof ImageItem)) {
            type = 1;
        } else {
            type = -1;
        }

        return type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class ImageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;

        public final ImageView playIcon;

        public final ViewGroup bottomContainer;

        public final CustomCheckBox checkBox;

        public final TextView sizeLabel;

        public final View selectedBackground;

        public ImageViewHolder(View itemView, int imageSize) {
            super(itemView);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // Fixes the cell height to the column width the adapter computed; the inflated view
            // must already carry layout params, since they are edited in place.
            layoutParams.height = imageSize;
            itemView.setLayoutParams(layoutParams);
            thumbnail = (ImageView) itemView.findViewById(AppResources3.ViewIds.group_item_imageview);
            bottomContainer = (ViewGroup) itemView.findViewById(AppResources3.ViewIds.group_item_bottom_container);
            sizeLabel = (TextView) itemView.findViewById(AppResources3.ViewIds.group_item_size_tv);
            checkBox = (CustomCheckBox) itemView.findViewById(AppResources3.ViewIds.group_item_checkbox);
            selectedBackground = itemView.findViewById(AppResources3.ViewIds.group_item_view_bg);
            playIcon = (ImageView) itemView.findViewById(AppResources3.ViewIds.group_item_view_play_video);
        }
    }

    public static final class AdViewHolder extends RecyclerView.ViewHolder {
        ViewGroup adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (ViewGroup) itemView.findViewById(AppResources3.ViewIds.photo_manager_ad_container);
        }
    }

    final class GroupHeaderItem implements AdapterItem {

        PhotoGroup group;

        GroupHeaderItem(PhotoGroup group) {
            this.group = group;
        }

        @Override
        public final void bind(RecyclerView.ViewHolder viewHolder, List<Object> payloads) {
            GroupHeaderViewHolder groupHeaderViewHolder = (GroupHeaderViewHolder) viewHolder;
            groupHeaderViewHolder.dateText.setText(ImageUtils.formatDate(group.getLatestTime()));
            groupHeaderViewHolder.sizeText.setText(new FileSize(group.getTotalSize()).display);
            // Checking selects every image in the group and unchecking deselects them all, each
            // time from a fresh copy of the group's images.
            groupHeaderViewHolder.checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (isChecked) {
                    getSelection().addImages(new HashSet<>(group.getImages()));
                } else {
                    getSelection().removeImages(new HashSet<>(group.getImages()));
                }
            });
            // The box is checked only when the whole group is selected, so a partly selected group
            // shows unchecked.
            groupHeaderViewHolder.checkBox.setCheckedWithoutListener(getSelection().containsAllImages(
                    group.getImages()));
        }
    }

    final class GroupHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView sizeText;

        CustomCheckBox checkBox;

        TextView dateText;

        GroupHeaderViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(AppResources3.ViewIds.photos_head_item_tv_date);
            sizeText = (TextView) itemView.findViewById(AppResources3.ViewIds.photos_head_item_tv_size);
            checkBox = (CustomCheckBox) itemView.findViewById(AppResources3.ViewIds.photos_head_item_check_box);
        }
    }
}
