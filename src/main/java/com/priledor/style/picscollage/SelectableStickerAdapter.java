/*
 * Feeds a RecyclerView with one cell per album, reading album ids, names, counts and first photos
 * from the AlbumManager singleton at bind time, so it keeps no album list of its own.
 * SelectionState maps adapter positions to album indexes around the optional placeholder and holds
 * the selected items. Each SelectableViewHolder forwards taps with its adapter position to this
 * adapter, which toggles or adds the item and then passes the event on to the outer click or
 * long-click listener. Calling setSelectionMode(false) empties the selection.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of albums from AlbumManager. An optional placeholder slot at specialPosition
 * shows emptyView. In selection mode, taps toggle albums in selection.
 */
public final class SelectableStickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemClickListener, ItemLongClickListener {
    /**
     * Read by onItemClick and onBindViewHolder: taps toggle selection and cells show the check
     * icon only while this is true.
     */
    public boolean selectionMode;
    private AdContainerView emptyView;
    public SelectableStickerAdapter.SelectionState selection = new SelectableStickerAdapter.SelectionState();
    public ItemClickListener clickListener;
    public ItemLongClickListener longClickListener;
    /**
     * Side length in pixels of each cell and its thumbnail, also passed to ImageLoader as the
     * target decode size.
     */
    final int itemSize;

    /**
     * Type 2 marks the placeholder and type 1 an album cell; positions at or beyond the count also
     * report 1.
     */
    @Override
    public final int getItemViewType(int position) {
        if (this.selection != null) {
            int count = this.selection.getCount();
            if (position < count) {
                SelectableStickerAdapter.SelectionItem item = this.selection.getItemAt(position);
                return item.isPlaceholder ? 2 : 1;
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates a new album cell; any other type wraps emptyView itself, the same view
        // object on every call.
        return viewType == 1 ? new SelectableStickerAdapter.SelectableViewHolder(LayoutInflater.from(parent.getContext())
            .inflate(R.layout.eb, parent, false)) : new RecyclerView.ViewHolder(this.emptyView) {
        };

    }

    public final void setSelectionMode(boolean enable) {
        this.selectionMode = enable;
        // Turning selection mode off drops every selected item, while turning it on keeps whatever
        // was already selected.
        if (!this.selectionMode) {
            this.selection.selectedItems.clear();
        }

    }

    @Override
    public final void onItemClick(View view, int position) {
        // The item is rebuilt from the position rather than taken from the cell; it toggles only
        // in selection mode, but the outer listener hears every click.
        SelectableStickerAdapter.SelectionItem item = this.selection.getItemAt(position);
        if (this.selectionMode) {
            this.selection.toggle(item);
        }

        if (this.clickListener != null) {
            this.clickListener.onItemClick(view, position);
        }

    }

    @Override
    public final void onItemLongClick(View view, int position) {
        // A long click adds the item whether or not selection mode is on, and add never duplicates
        // it, so repeated long clicks leave a single entry.
        SelectableStickerAdapter.SelectionItem item = this.selection.getItemAt(position);
        this.selection.add(item);
        if (this.longClickListener != null) {
            this.longClickListener.onItemLongClick(view, position);
        }

    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder parent, int viewType) {
        // The second argument is the adapter position despite its name; placeholder cells (type 2)
        // are left untouched.
        if (this.getItemViewType(viewType) == 1) {
            SelectableStickerAdapter.SelectionItem item = this.selection.getItemAt(viewType);
            SelectableStickerAdapter.SelectableViewHolder viewHolder = (SelectableStickerAdapter.SelectableViewHolder) parent;
            if (!item.isPlaceholder) {
                AlbumManager.MediaItem item1 = AlbumManager.getInstance().getFirstPhoto(item.name);
                // cachedId remembers which first photo the cell already shows, so rebinding the
                // same album skips the reload; on a change the old bitmap is cleared first so the
                // previous album's thumbnail does not linger while the new one loads.
                if (viewHolder.cachedId != item1.id) {
                    viewHolder.cachedId = item1.id;
                    viewHolder.image.setImageDrawable(null);
                    ImageLoader.getInstance().displayImage(viewHolder.image, item1.path, item1.isVideo, item1.orientation, this.itemSize, this.itemSize);
                }

                viewHolder.titleView.setText(AlbumManager.getInstance().getAlbumName(item.name));
                viewHolder.countView.setText("(" + AlbumManager.getInstance().getAlbumTotalCount(item.name) + ")");
            }

            // The adapter itself becomes the holder's listener, so every cell tap goes through
            // onItemClick or onItemLongClick before reaching the outer listeners.
            viewHolder.clickListener = this;
            viewHolder.longClickListener = this;
            if (this.selectionMode) {
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
                // contains relies on SelectionItem.equals, which compares album names, so an item
                // freshly built for this position matches one stored earlier.
                if (this.selection.selectedItems.contains(item)) {
                    viewHolder.checkIcon.setImageResource(R.drawable.ic_check_circle_blue_24dp);
                    viewHolder.checkBadge.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkIcon.setImageResource(R.drawable.ic_radio_button_unchecked_white_24dp);
                    viewHolder.checkBadge.setVisibility(View.GONE);
                }
            } else {
                viewHolder.checkIcon.setVisibility(View.GONE);
                viewHolder.checkBadge.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public final int getItemCount() {
        return this.selection.getCount();
    }

    @Override
    public final long getItemId(int pos) {
        SelectableStickerAdapter.SelectionItem item = this.selection.getItemAt(pos);
        // The stable id is the album's first photo id, and 0 for the placeholder.
        return item.isPlaceholder ? 0L : (long) AlbumManager.getInstance().getFirstPhoto(item.name).id;
    }

    public final SelectableStickerAdapter.SelectionItem getItem(int position) {
        return this.selection.getItemAt(position);
    }

    public static final class SelectionItem {
        public String name;
        boolean isPlaceholder;

        /**
         * Two placeholders are always equal, a placeholder never equals an album, and two albums
         * are equal when their names match.
         */
        @Override
        public final boolean equals(Object obj) {
            if (obj instanceof SelectableStickerAdapter.SelectionItem) {
                SelectableStickerAdapter.SelectionItem item = (SelectableStickerAdapter.SelectionItem) obj;
                if (item.isPlaceholder && this.isPlaceholder) {
                    return true;
                }

                if (item.isPlaceholder || this.isPlaceholder) {
                    return false;
                }

                return item.name.equals(this.name);
            }

            return false;
        }
    }

    public final class SelectionState {
        public List<SelectableStickerAdapter.SelectionItem> selectedItems = new ArrayList();
        // Position of an inserted placeholder entry, -1 when there is none.
        int specialPosition = -1;

        /**
         * Builds a new item on every call. Positions after the placeholder shift back by one: with
         * specialPosition 2, position 3 reads album index 2, while position 1 reads index 1.
         */
        final SelectableStickerAdapter.SelectionItem getItemAt(int position) {
            if (position == this.specialPosition) {
                SelectableStickerAdapter.SelectionItem selectionItem = new SelectableStickerAdapter.SelectionItem();
                selectionItem.isPlaceholder = true;
                return selectionItem;
            } else {
                int index = this.specialPosition != -1 && position > this.specialPosition ? position - 1 : position;
                SelectableStickerAdapter.SelectionItem selectionItem = new SelectableStickerAdapter.SelectionItem();
                selectionItem.name = AlbumManager.getInstance().getAlbumIdAt(index);
                return selectionItem;
            }
        }

        public final void toggle(SelectableStickerAdapter.SelectionItem item) {
            if (this.selectedItems.contains(item)) {
                this.remove(item);
            } else {
                this.add(item);
            }
        }

        public final void add(SelectableStickerAdapter.SelectionItem item) {
            if (!this.selectedItems.contains(item)) {
                this.selectedItems.add(item);
            }

        }

        /**
         * List.remove deletes the first stored element that equals the item, which here means the
         * same album name.
         */
        final void remove(SelectableStickerAdapter.SelectionItem item) {
            this.selectedItems.remove(item);
        }

        final int getCount() {
            // Album count plus one when a placeholder is set, e.g. 5 albums with specialPosition 0
            // give 6 positions.
            return AlbumManager.getInstance().mCache.getAlbumCount() + (this.specialPosition == -1 ? 0 : 1);
        }
    }

    final class SelectableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private View checkBadge;
        private ImageView checkIcon;
        ItemClickListener clickListener;
        ItemLongClickListener longClickListener;
        int cachedId;
        ImageView image;
        TextView titleView;
        TextView countView;

        @Override
        public final void onClick(View view) {
            if (this.clickListener != null) {
                this.clickListener.onItemClick(view, this.getAdapterPosition());
            }

        }

        @Override
        public final boolean onLongClick(View view) {
            if (this.longClickListener != null) {
                this.longClickListener.onItemLongClick(view, this.getAdapterPosition());
            }

            // Returning true consumes the long press, so the view does not also deliver a regular
            // click for it.
            return true;
        }

        SelectableViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // The cell width and the thumbnail and check overlay sizes are all forced to itemSize,
            // giving square images; the cell height is left to the layout.
            itemView.getLayoutParams().width = SelectableStickerAdapter.this.itemSize;
            this.image = (ImageView) itemView.findViewById(R.id.acy);
            this.image.getLayoutParams().width = SelectableStickerAdapter.this.itemSize;
            this.image.getLayoutParams().height = SelectableStickerAdapter.this.itemSize;
            this.image.requestLayout();
            this.checkIcon = (ImageView) itemView.findViewById(R.id.aeh);
            this.checkBadge = itemView.findViewById(R.id.bcl);
            this.checkBadge.getLayoutParams().width = SelectableStickerAdapter.this.itemSize;
            this.checkBadge.getLayoutParams().height = SelectableStickerAdapter.this.itemSize;
            this.titleView = (TextView) itemView.findViewById(R.id.ba2);
            this.countView = (TextView) itemView.findViewById(R.id.baw);
        }
    }

    public SelectableStickerAdapter() {
        // itemSize is AlbumGridFragment.itemSize plus 1 dp in pixels, e.g. 300 + 3 = 303 on a
        // screen where 1 dp is 3 px.
        this.itemSize = AlbumGridFragment.itemSize + ScreenUtils4.dpToPx(1.0F);
    }
}
