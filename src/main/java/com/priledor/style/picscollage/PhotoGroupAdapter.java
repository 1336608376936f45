/*
 * Feeds the horizontal thumbnail strip from its own copy of the photo list. It marks the
 * highlighted position and shows a check marker for each photo the selection model holds. Updates
 * sent with a payload refresh only those two states, while a full bind also loads the thumbnail
 * image. Taps are passed to the click listener by adapter position.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormerio.feature.photomanager.model.ImageInfo;

import java.util.ArrayList;
import java.util.List;

public final class PhotoGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    final ItemClickListener clickListener;
    private final List<ImageInfo> items = new ArrayList<>();
    /**
     * Starts at 0 until the activity sets the first page.
     */
    private int selectedPosition;
    private ImageSelectionModel selectionManager;


    PhotoGroupAdapter(final List<ImageInfo> items, final ImageSelectionModel selectionManager,ItemClickListener clickListener) {
        // Copies the photos, so later changes to the caller's list do not reach the strip.
        this.items.addAll(items);
        this.selectionManager = selectionManager;
        this.clickListener = clickListener;
    }

    public void setSelectedPosition(int position) {
        // Rebinds the old and new positions with a payload so only their highlight changes and the
        // thumbnails are not reloaded.
        notifyItemChanged(selectedPosition, "NOTIFY_CHECK_STATE");
        this.selectedPosition = position;
        notifyItemChanged(selectedPosition, "NOTIFY_CHECK_STATE");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoGroupViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(AppResources3.LayoutRes.photo_manager_photo_group_horizontal_item_layout,
                        parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position, List<Object> payloads) {
        ImageInfo image = items.get(position);
        PhotoGroupViewHolder holder = (PhotoGroupViewHolder) viewHolder;
        // The highlight and check marker are set on every bind, with or without a payload; the
        // marker uses GONE, while the highlight stays INVISIBLE.
        if (position == selectedPosition) {
            holder.selectStateView.setVisibility(View.VISIBLE);
        } else {
            holder.selectStateView.setVisibility(View.INVISIBLE);
        }
        if (selectionManager.containsImage(image)) {
            holder.checkBoxView.setVisibility(View.VISIBLE);
        } else {
            holder.checkBoxView.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (clickListener != null) {
                    // The position is read when the tap happens, not when the row was bound.
                    clickListener.onItemClick(viewHolder.getAdapterPosition());
                }
            }
        });

        // Full bind only; payload updates refresh the selection state alone
        if (payloads.isEmpty()) {
            ImageLoader3.with(AppContext.getInstance()).load(image.imagePath).into(holder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    final class PhotoGroupViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        ImageView checkBoxView;
        View selectStateView;

        PhotoGroupViewHolder(final View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(AppResources3.ViewIds.photo_group_item_image_view);
            checkBoxView = (ImageView) itemView.findViewById(AppResources3.ViewIds.photo_group_item_checkbox_image_view);
            selectStateView = itemView.findViewById(AppResources3.ViewIds.photo_group_item_select_state_view);
        }
    }

}
