/*
 * Shows done-page items in a RecyclerView, where each item also creates its own view holder. View
 * types are learned lazily. getItemViewType remembers the first item seen for each type, and
 * onCreateViewHolder asks that item for a holder when RecyclerView requests one for that type.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public final class DoneListAdapter extends RecyclerView.Adapter {

    private SparseArray<DoneListItem<? extends RecyclerView.ViewHolder>> viewTypeFactories
            = new SparseArray<>();
    public List<DoneListItem<? extends RecyclerView.ViewHolder>> items = new ArrayList<>();
    Context context;

    public DoneListAdapter(Context context, List<DoneListItem<DoneItemViewHolder>> originalItems) {
        this.context = context;
        // The references are copied into a new list, so later changes to originalItems do not
        // reach the adapter.
        items.addAll(originalItems);
    }

    @Override
    public final int getItemViewType(int position) {
        DoneListItem factory = items.get(position);

        // A null item gets view type 0 and registers nothing.
        if (factory == null) {
            return 0;
        }

        if (viewTypeFactories.indexOfKey(factory.getViewType()) < 0) {
            viewTypeFactories.put(factory.getViewType(), factory);
        }

        return factory.getViewType();
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int itemIndex) {
        items.get(itemIndex);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DoneListItem factory = viewTypeFactories.get(viewType);
        // A type with no remembered item, such as 0 for null items, gets a holder that wraps a
        // blank View.
        return factory == null ? new EmptyViewHolder() : factory.createViewHolder();
    }

    final class EmptyViewHolder extends DoneItemViewHolder {

        EmptyViewHolder() {
            super(new View(context));
        }

    }
}
