/*
 * Feeds a RecyclerView from a list of ListItem values, choosing each row's view from the item's
 * viewType and letting that view bind itself through setItem. setItems swaps the whole list and
 * redraws every row.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class GameListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ListItem> items = new ArrayList();

    static final class GameListViewHolder extends RecyclerView.ViewHolder {
        GameListViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GameItemView gameItemView;
        // View type 2 gets the empty placeholder view; every other value, including unknown ones,
        // gets the game row view.
        if (viewType == 2) {
            gameItemView = new RecentlyEmptyItemView(parent.getContext());
        } else {
            gameItemView = new RecentlyGameItemView(parent.getContext());
        }
        return new GameListViewHolder(gameItemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GameItemView) holder.itemView).setItem(this.items.get(position));
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return this.items.get(position).viewType;
    }

    public final void setItems(List<ListItem> items) {
        // The list is kept as the given reference and must not be null, because getItemCount calls
        // size on it; notifyDataSetChanged then rebinds all rows.
        this.items = items;
        notifyDataSetChanged();
    }
}
