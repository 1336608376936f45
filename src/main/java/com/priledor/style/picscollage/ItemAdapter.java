package com.priledor.style.picscollage;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A CommonAdapter whose rows tell an ItemClickListener when tapped, whose swipeable rows can be
 * swiped out once swipe is set up and enabled, and which can drop a header row left without rows.
 */
public class ItemAdapter<T extends BaseItem> extends CommonAdapter<T> {
    public static final boolean DEBUG = false;
    public static final String TAG = "ItemAdapter";

    /** Told the position of a tapped row; answers whether it handled the tap. */
    public interface ItemClickListener {
        boolean onItemClicked(int position);
    }

    /** Lets swipeable rows be swiped either way while swipe is enabled. */
    public final class TouchHelperCallback extends ItemTouchHelper.Callback {
        private boolean handleDrag;

        /** Rows are dragged by a handle, not by a long press. */
        public void enableHandleDrag() {
            handleDrag = true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return !handleDrag;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder) {
            T item = getItem(holder.getAdapterPosition());
            boolean swipeable = swipeEnabled && item != null && item.isSwipeable() && item.isEnabled();
            return makeMovementFlags(0, swipeable ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0);
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder, @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder holder,
                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            View view = holder instanceof BaseViewHolder ? ((BaseViewHolder) holder).getFrontView() : holder.itemView;
            getDefaultUIUtil().onDraw(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder holder, int direction) {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && swipeListener != null) {
                swipeListener.onItemSwiped(position);
            }
        }
    }

    public boolean removeOrphanHeaders;
    public boolean swipeEnabled;
    public TouchHelperCallback touchHelperCallback;
    private final ItemClickListener clickListener;
    private final ItemSwipeListener swipeListener;
    private ItemTouchHelper touchHelper;

    /** listeners may be an ItemClickListener, an ItemSwipeListener, both or neither. */
    public ItemAdapter(List<T> items, Object listeners) {
        super(items);
        clickListener = listeners instanceof ItemClickListener ? (ItemClickListener) listeners : null;
        swipeListener = listeners instanceof ItemSwipeListener ? (ItemSwipeListener) listeners : null;
    }

    public void initItemTouchHelper() {
        if (touchHelperCallback == null) {
            touchHelperCallback = new TouchHelperCallback();
            touchHelper = new ItemTouchHelper(touchHelperCallback);
            touchHelper.attachToRecyclerView(getRecyclerView());
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (touchHelper != null) {
            touchHelper.attachToRecyclerView(recyclerView);
        }
    }

    /** Makes sure the touch helper is there for swiping and answers this adapter. */
    public ItemAdapter<T> setupSwipe() {
        initItemTouchHelper();
        return this;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        clickListener.onItemClicked(adapterPosition);
                    }
                }
            });
        }
        return holder;
    }

    /** Takes the row out; with removeOrphanHeaders, a header left with no rows under it goes too. */
    @Override
    public void removeItem(int position) {
        super.removeItem(position);
        if (removeOrphanHeaders && getItemCount() == 1 && getItem(0) instanceof HeaderItem) {
            super.removeItem(0);
        }
    }

    public void updateItem(T item) {
        int position = getGlobalPosition(item);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public void notifyItemsChanged(List<Integer> positions, ItemChangeType type) {
        for (int position : positions) {
            notifyItemChanged(position, type);
        }
    }
}
