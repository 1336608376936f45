/*
 * Backs a strip of sticker groups headed by a fixed preview cell. Group thumbnails load through
 * ImageLoader2, and a GroupImageCallback per bind enables the cell's click only once its image has
 * loaded; a click reports the group to the GroupSelectListener and moves selectedIndex, which
 * onBindViewHolder turns into the visible selection badge. A tap on the header reports
 * onPreviewPicked and clears its new mark. The selectable flag gates both kinds of tap.
 */
package com.priledor.style.picscollage;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lantavel.colorcam.sticker.StickerGroup;

import java.util.ArrayList;
import java.util.List;

// Position 0 holds the header entry; group positions are offset by one.
public final class StickerGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    GroupSelectListener listener;
    List<StickerGroup> groups = new ArrayList();
    /**
     * Adapter position of the selected group, so 1 is the first group; 0 means none, and
     * getSelectedGroup then returns null.
     */
    int selectedIndex = 0;
    private ImageOptions2 displayOptions;
    /**
     * While false, taps on the header and on group thumbnails are ignored.
     */
    boolean selectable = true;

    public StickerGroupAdapter(List<StickerGroup> list, StickerGroupAdapter.GroupSelectListener listener, int screenWidth) {
        this.groups = list;
        this.listener = listener;
        ImageOptions2.BitmapLoadOptionsBuilder optionsBuilder = new ImageOptions2.BitmapLoadOptionsBuilder();
        optionsBuilder.cacheInMemory = true;
        // Thumbnails are cached in memory and on disk, and a placeholder built for the given
        // screen width shows until they load.
        optionsBuilder.placeholder = BitmapUtils3.createPlaceholder(AppContext.getContext(), screenWidth);
        optionsBuilder.scaleType = ImageScaleType.DEFAULT;
        optionsBuilder.cacheOnDisk = true;
        this.displayOptions = optionsBuilder.build();
    }

    public final void setGroups(List<StickerGroup> groups) {
        this.groups = groups;
        this.notifyDataSetChanged();
    }

    public final void setSelectedGroup(StickerGroup group) {
        int previousIndex = this.selectedIndex;
        if (this.groups.contains(group)) {
            // Converts the list index to an adapter position by adding the header offset, e.g.
            // index 2 → position 3; a group not in the list selects position 1, the first group.
            this.selectedIndex = this.groups.indexOf(group) + 1;
            this.notifyItemChanged(this.selectedIndex);
            this.notifyItemChanged(previousIndex);
        } else {
            this.selectedIndex = 1;
        }

        // Rebinding both the new and the previous position moves the selection badge from the old
        // cell to the new one.
        this.notifyItemChanged(this.selectedIndex);
        this.notifyItemChanged(previousIndex);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 5.5 cells across the screen width, e.g. 1080 px → 196 px each (truncated).
        if (viewType == 100) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.te, parent, false);
            int itemSize = (int) ((float) parent.getContext().getResources().getDisplayMetrics().widthPixels / 5.5F);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(itemSize, ViewGroup.LayoutParams.MATCH_PARENT));
            PreviewViewHolder viewHolder = new PreviewViewHolder(itemView);
            // The header reacts to taps on its thumbnail view only, not on the whole cell.
            viewHolder.thumbnail.setOnClickListener(this::onPreviewClicked);
            return viewHolder;
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.i3, parent, false);
            int itemSize = (int) ((float) parent.getContext().getResources().getDisplayMetrics().widthPixels / 5.5F);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, ViewGroup.LayoutParams.MATCH_PARENT));
            return new GroupViewHolder(itemView);
        }
    }

    private void onPreviewClicked(View view) {
        if (this.listener != null && this.selectable) {
            this.listener.onPreviewPicked();
            NewMarkManager.getInstance().markVisited(NewMarkManager.editStickerPlus);
            // After markVisited, rebinding position 0 lets onBindViewHolder read the mark again
            // and hide the badge once it is gone.
            this.notifyItemChanged(0);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // The header returns 100 and every group cell returns the base class's type, so
        // onCreateViewHolder tells them apart by 100 alone.
        return position == 0 ? 100 : super.getItemViewType(position);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            ImageView badge = ((PreviewViewHolder) holder).badge;
            if (NewMarkManager.getInstance().hasNewMarkFor(NewMarkManager.editStickerPlus)) {
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.INVISIBLE);
            }
        } else {
            if (this.selectedIndex == position) {
                ((GroupViewHolder) holder).selectionBadge.setVisibility(View.VISIBLE);
            } else {
                ((GroupViewHolder) holder).selectionBadge.setVisibility(View.INVISIBLE);
            }

            StickerGroup group = this.groups.get(position - 1);
            GroupViewHolder viewHolder = (GroupViewHolder) holder;
            // The thumbnail is the group's file path with the -pvw.webp suffix; the callback gets
            // the bind position for the click it installs later.
            ImageLoader2.getInstance().displayImage(group.getFilePath("-pvw.webp"), new ImageViewAware(viewHolder.thumbnail), this.displayOptions,
                new GroupImageCallback(group, position));
            // The lock icon shows only for groups that need a reward video and are still locked
            // under their unique name.
            if (group.needWatchRewardVideo && RewardVideoAlertDialog.isLocked(group.getUniqueName())) {
                viewHolder.lockIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.lockIcon.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public final int getItemCount() {
        // One more than the group count for the header, so an empty list still shows the header.
        return this.groups.size() + 1;
    }

    public final StickerGroup getSelectedGroup() {
        return this.selectedIndex > 0 ? this.groups.get(this.selectedIndex - 1) : null;
    }

    public interface GroupSelectListener {
        void onPreviewPicked();

        void onGroupSelected(StickerGroup group);
    }

    final class GroupImageCallback implements ImageLoadListener2 {
        StickerGroup group;
        int position;

        GroupImageCallback(StickerGroup group, int position) {
            this.group = group;
            this.position = position;
        }

        @Override
        public final void onLoadingStarted(View view) {
            // Clearing the listener while loading means a recycled cell cannot fire the previous
            // group's click before the new image is in.
            view.setOnClickListener(null);
        }

        @Override
        public final void onLoadingFailed(String uri, View view) {
        }

        @Override
        public final void onLoadingCancelled(View view) {
        }

        @Override
        public final void onLoadingComplete(String uri, View view, Bitmap result) {
            if (view == null) {
                return;
            }
            // The click is installed only here, so after a failed or cancelled load the view has
            // no click listener.
            view.setOnClickListener((clickedView) -> {
                this.onThumbnailClicked(clickedView);
            });
        }

        private void onThumbnailClicked(View view) {
            if (!selectable) {
                return;
            }

            // The position was captured at bind time, so the listener receives the group that sat
            // at that position when the cell was bound.
            if (StickerGroupAdapter.this.listener != null && this.position > 0) {
                StickerGroupAdapter.this.listener.onGroupSelected(StickerGroupAdapter.this.groups.get(this.position - 1));
            }

            // Same steps as setSelectedGroup: the tapped position becomes selected and both cells
            // rebind to move the badge.
            int previousIndex = StickerGroupAdapter.this.selectedIndex;
            StickerGroupAdapter.this.selectedIndex = this.position;
            StickerGroupAdapter.this.notifyItemChanged(this.position);
            StickerGroupAdapter.this.notifyItemChanged(previousIndex);
        }
    }

    final class PreviewViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView badge;

        PreviewViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.b4o);
            this.badge = (ImageView) itemView.findViewById(R.id.b4p);
        }
    }

    final class GroupViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView selectionBadge;
        ImageView lockIcon;

        GroupViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.b4j);
            this.selectionBadge = (ImageView) itemView.findViewById(R.id.b4e);
            this.lockIcon = (ImageView) itemView.findViewById(R.id.aww);
        }
    }
}
