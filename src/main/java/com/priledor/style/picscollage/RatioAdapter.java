/*
 * Shows the available photo ratios as selectable items and reports a newly chosen ratio to the
 * listener. Selection is kept in two places, selectedPosition and each PhotoRatio's selected flag,
 * and a click updates both before calling back.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public final class RatioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public interface OnRatioSelectedListener {
		void onRatioSelected(PhotoRatio ratio);
	}

	static final class RatioViewHolder extends RecyclerView.ViewHolder {
		RatioViewHolder(View itemView) {
			super(itemView);
		}
	}

	public List<PhotoRatio> ratios;
	/**
	 * -1 means nothing is selected yet.
	 */
	public int selectedPosition = -1;
	public OnRatioSelectedListener listener;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RatioItemView itemView = new RatioItemView(parent.getContext());
		// Width is a 5.5th of the screen, so 1080 px gives 196 px and five and a half items span
		// one screen width.
		int itemWidth = (int) (parent.getContext().getResources().getDisplayMetrics().widthPixels / 5.5f);
		itemView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		return new RatioViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		final PhotoRatio ratio = ratios.get(position);
		holder.itemView.setSelected(selectedPosition == position);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the already selected item does nothing, so the listener only hears about
				// changes.
				if (v.isSelected()) {
					return;
				}
				if (selectedPosition != -1) {
					ratios.get(selectedPosition).selected = false;
				}
				notifyItemChanged(selectedPosition);
				// Reads the holder's position at click time, since the position bound earlier may
				// be stale after changes.
				selectedPosition = holder.getAdapterPosition();
				ratio.selected = true;
				ViewGroup rv = (ViewGroup) v.getParent();
				// Sets the selected state directly on every visible sibling, so the highlight
				// moves at once without waiting for a rebind.
				for (int i = 0; i < rv.getChildCount(); ++i) {
					View c = rv.getChildAt(i);
					c.setSelected(v == c);
				}
				if (listener != null) {
					listener.onRatioSelected(ratio);
				}
			}
		});
		RatioViewHolder viewHolder = (RatioViewHolder) holder;
		if (ratio != null) {
			((RatioItemView) viewHolder.itemView).setRatio(ratio);
		}
	}

	@Override
	public int getItemCount() {
		return ratios != null ? ratios.size(): 0;
	}
}
