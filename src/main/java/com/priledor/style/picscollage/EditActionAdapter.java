/*
 * Binds a list of EditAction items to views that show each action's title and icon. A tap on an
 * item is forwarded to the registered listener with that item's action. Each item view is sized to
 * a quarter of the screen width.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class EditActionAdapter extends RecyclerView.Adapter {

	/**
	 * Set from outside. A null list shows zero items.
	 */
	public List<EditAction> actions;

	public OnActionClickListener listener;

	public interface OnActionClickListener {
		void onActionClick(EditAction action);
	}

	public static final class ActionViewHolder extends RecyclerView.ViewHolder {
		public ImageView icon;
		public TextView title;
		ActionViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.a_d);
			title = (TextView) itemView.findViewById(R.id.b6w);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ActionViewHolder viewHolder = new ActionViewHolder(View.inflate(parent
				.getContext(), R.layout.kl, null));
		// A quarter of the screen width, so 1080 px gives 270 px per item and four items span one
		// screen width.
		int itemWidth = parent.getContext().getResources().getDisplayMetrics().widthPixels / 4;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		viewHolder.itemView.setLayoutParams(params);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ActionViewHolder viewHolder = (ActionViewHolder) holder;
		final EditAction action = actions.get(position);
		viewHolder.title.setText(action.title);
		viewHolder.icon.setImageResource(action.iconRes);
		// The click handler captures the action bound at this position. A null listener ignores
		// the tap.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onActionClick(action);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return actions != null ? actions.size(): 0;
	}
}
