/*
 * Feeds a horizontal list of menu items into EditMenuBaseView cells that share a width fraction of
 * the screen, with at most one item shown as selected. The adapter tracks the selected position
 * and the holder showing it. On a click it unselects the old holder, selects the new one and
 * forwards the item to the listener.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lantavel.colorcam.widget.EditMenuBaseView;

import java.util.List;

public final class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface MenuClickListener {
        void onMenuClick(View view, MenuItem3 menuItem3);
    }

    public MenuClickListener listener;
    private List<MenuItem3> items;
    /**
     * -1 means no item is selected.
     */
    private int selectedPosition = -1;
    private RecyclerView.ViewHolder selectedHolder;
    private final float columnRatio;
    private final boolean useSelector;

    public MenuAdapter(float columnRatio, boolean useSelector) {
        this.columnRatio = columnRatio;
        this.useSelector = useSelector;
    }

    public final void setItems(List<MenuItem3> items) {
        this.items = items;

        // The last flagged item wins. When no item is flagged, the earlier selectedPosition is
        // kept rather than reset.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                selectedPosition = i;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        EditMenuBaseView view = new EditMenuBaseView(parent.getContext());
        view.setUseSelector(useSelector);

        // Each cell's width is the screen width divided by columnRatio, so 1080 pixels at 4.5
        // gives 240-pixel cells.
        int width = (int) (parent.getContext().getResources().getDisplayMetrics().widthPixels / columnRatio);
        view.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int i) {
        final MenuItem3 item = items.get(i);
        if (item != null) {
            EditMenuBaseView view = (EditMenuBaseView) holder.itemView;
            view.setTextResId(item.textResId);
            view.setImageResId(item.iconResId);
            view.setMenuType(item.name);
            if (FeatureMenuManager.getInstance().hasNewMark(item.name)) {
                view.showShapeView();
            }
        }

        // Selection state is reapplied on every bind, so a recycled view cannot keep a stale
        // highlight.
        holder.itemView.setSelected(selectedPosition == i);
        if (selectedPosition == i) {
            selectedHolder = holder;
        }

        holder.itemView.setOnClickListener(view -> onItemClick(holder, item, view));
    }

    private void onItemClick(RecyclerView.ViewHolder holder, MenuItem3 item, View view) {
        // The old holder is unselected only while it is still bound to a position, which avoids
        // touching a view that is no longer in use.
        if (selectedHolder != null && selectedHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
            selectedHolder.itemView.setSelected(false);
        }
        selectedHolder = holder;
        // The adapter position is read at click time, so the value stays right after items shift.
        selectedPosition = holder.getAdapterPosition();
        view.setSelected(true);

        if (listener != null) {
            listener.onMenuClick(view, item);
        }
    }

    @Override
    public final int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }
}
