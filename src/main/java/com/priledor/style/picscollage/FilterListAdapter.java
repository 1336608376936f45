/*
 * Shows the filters of one selected group in a RecyclerView, with one header row in front of them.
 * Position 0 is the header, filled directly from selectedGroup. Every other adapter position is
 * shifted by one to index filters and handled by a FilterAdapter3 delegate through a
 * DelegateManager. toDataPosition and toAdapterPosition do that shift, and each view lifecycle
 * callback skips the header holder before forwarding to the delegate, which gets a change listener
 * that triggers a full refresh.
 */
package com.priledor.style.picscollage;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantavel.colorcam.engine.filter.FilterGroup;
import com.lantavel.colorcam.engine.filter.FilterInfo;

import java.util.Collections;
import java.util.List;

public final class FilterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type reserved for the header. onCreateViewHolder treats any viewType equal to it as the
     * header, so no delegate type may use the same value.
     */
    private static int HEADER_VIEW_TYPE = 101;
    /**
     * Adapter position of the header; both position helpers and getItemViewType compare against
     * it.
     */
    private int headerPosition = 0;
    public List<FilterInfo> filters;
    public FilterGroup selectedGroup;
    private DelegateManager<FilterInfo> delegate = new DelegateManager<>();

    public interface OnFilterSelectedListener {
        void onFilterSelected(FilterInfo filter);
    }

    public FilterListAdapter(ActivityContext activityContext, OnFilterSelectedListener listener) {
        DataSetChangeListener changeListener = new DataSetChangeListener() {
            @Override
            public void notifyDataSetChangedNow() {
                notifyDataSetChanged();
            }
        };
        delegate.addDelegate(new FilterAdapter3(activityContext, listener, changeListener));
    }

    /**
     * Maps an adapter position to an index in filters by moving positions after the header back by
     * one. With the header at 0, adapter position 3 reads filters.get(2).
     */
    private int toDataPosition(int adapterPosition) {
        if (adapterPosition <= headerPosition) {
            return adapterPosition;
        }
        else {
            return adapterPosition - 1;
        }
    }

    /**
     * Inverse of toDataPosition: filter index 2 becomes adapter position 3, so callers can notify
     * the right row.
     */
    public int toAdapterPosition(int dataPosition) {
        if (dataPosition < headerPosition) {
            return dataPosition;
        }
        else {
            return dataPosition + 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW_TYPE) {
            // The header text is set here at creation, not on bind. selectedGroup must therefore
            // be set before the header is first created, and later changes show only once the
            // header holder is recreated.
            FilterHeaderViewHolder holder = new FilterHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.l6, parent, false));
            holder.titleView.setText(selectedGroup.groupTitle);
            holder.titleView.setTextColor(Color.parseColor("#4c4c4c"));
            holder.subtitleView.setText(selectedGroup.groupName);
            return holder;
        }
        return delegate.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, Collections.<Object>emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // The header needs no binding because its text was filled when it was created.
        if (getItemViewType(position) == HEADER_VIEW_TYPE) {
            // Nothing to do.
        }
        else {
            delegate.onBindViewHolder(filters.get(toDataPosition(position)), holder, payloads, false, false);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == headerPosition) {
            return HEADER_VIEW_TYPE;
        }
        else {
            return delegate.getItemViewType(filters.get(toDataPosition(position)));
        }
    }

    @Override
    public int getItemCount() {
        // The extra row is the header.
        return filters.size() + 1;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof FilterHeaderViewHolder) {
            // Nothing to do.
        }
        else {
            delegate.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof FilterHeaderViewHolder) {
            // Nothing to do.
        }
        else {
            delegate.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof FilterHeaderViewHolder) {
            // Nothing to do.
        }
        else {
            delegate.onViewRecycled(holder);
        }
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        if (holder instanceof FilterHeaderViewHolder) {
            // Nothing to do.
        }
        else {
            delegate.onFailedToRecycleView(holder);
        }
        // Returns false for every holder, header or not.
        return false;
    }

    @Override
    public long getItemId(int position) {
        // The stable id is just the adapter position.
        return position;
    }


    final class FilterHeaderViewHolder extends RecyclerView.ViewHolder {
        TextView subtitleView;
        TextView titleView;

        private FilterHeaderViewHolder(View view) {
            super(view);
            subtitleView = (TextView)view.findViewById(R.id.a1t);
            titleView = (TextView)view.findViewById(R.id.a1n);
        }
    }
}
