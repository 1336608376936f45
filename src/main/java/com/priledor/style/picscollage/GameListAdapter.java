/*
 * RecyclerView adapter for the game screens. Each ListItem's viewType picks a GameItemView
 * subclass in onCreateViewHolder, and onBindViewHolder hands the item to that view through
 * setItem. Rows of type 4 stay one column wide in the staggered grid, while all other types span
 * the full width.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class GameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<ListItem> items = new ArrayList<ListItem>();
    private EmptyMarker marker = new EmptyMarker();

    @Override public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final Context context = parent.getContext();
        GameItemView itemView = null;
        // Types 1 to 8 each map to a view class; any other type leaves itemView null, which the
        // RecyclerView.ViewHolder constructor rejects.
        switch (viewType) {
            case 1:
                itemView = new BannerItemView(context);
                break;
            case 2:
                itemView = new RecommendItemView(context);
                break;
            case 3:
                itemView = new BestCategoriesItemView(context);
                break;
            case 4://游戏列表中子Item
                itemView = new MsgItemView(context);
                break;
            case 5:
                itemView = new TitleBarItemView(context);
                break;
            case 6:
                itemView = new BottomItemView(context);
                break;
            case 7:
                itemView = new EmptyItemView(context);
                break;
            case 8:
                itemView = new GameRecentlyItemView(context);
                break;
        }
        return new ItemViewHolder(itemView);
    }

    @Override public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int p) {
        final int viewType = getItemViewType(p);

        // 除游戏子Item外都占满整行
        if (viewType == 1 || viewType == 2
            || viewType == 3 || viewType == 5
            || viewType == 6 || viewType == 7 || viewType == 8) {
            StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            holder.itemView.setLayoutParams(lp);
        }
        ((GameItemView) holder.itemView).setItem(items.get(p));
    }

    @Override public final int getItemCount() {
        return this.items.size();
    }

    /**
     * The view type is stored on the ListItem itself, so the same number decides both the view
     * class and the span.
     */
    @Override public final int getItemViewType(final int position) {
        return this.items.get(position).viewType;
    }

    /**
     * Keeps the caller's list rather than copying it, then redraws everything; later edits to that
     * list need another notify.
     */
    public final void setItems(List<ListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    static final class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemViewHolder(final View itemView) {
            super(itemView);
        }
    }
}
