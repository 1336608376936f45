/*
 * Shows FilterGroup items in a RecyclerView. View creation, binding and view-type lookup all go to
 * a DelegateManager that holds a single FilterGroupAdapter2 delegate. The selection listener goes
 * only to that delegate; this adapter just supplies the group at each position.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lantavel.colorcam.engine.filter.FilterGroup;

import java.util.Collections;
import java.util.List;

public final class FilterGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<FilterGroup> groups;
	private DelegateManager<FilterGroup> delegate = new DelegateManager<>();

	public interface OnFilterGroupSelectedListener {
		void onFilterGroupSelected(FilterGroup selected);
	}

	public FilterGroupAdapter(OnFilterGroupSelectedListener listener, List<FilterGroup> groups) {
		DataSetChangeListener changeListener = new DataSetChangeListener() {
			@Override
			public void notifyDataSetChangedNow() {
				notifyDataSetChanged();
			}
		};
		delegate.addDelegate(new FilterGroupAdapter2(listener));
		this.groups = groups;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return delegate.onCreateViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// An empty payload list means the delegate always does a full bind.
		delegate.onBindViewHolder(groups.get(position), holder, Collections.<Object>emptyList(), false, false);
	}

	@Override
	public int getItemCount() {
		// A null list reports zero rows, so the adapter can exist before its data does.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public int getItemViewType(int position) {
		return delegate.getItemViewType(groups.get(position));
	}
}
