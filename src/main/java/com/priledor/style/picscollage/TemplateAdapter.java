/*
 * Lists collage templates as selectable thumbnails and reports a newly chosen template to the
 * listener, using the same selection bookkeeping as the ratio list. Binding also fetches each
 * thumbnail. It uses the template's file path when that file exists; otherwise it clears the image
 * and queues a load task on the ThumbnailLoader executor.
 */
package com.priledor.style.picscollage;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.List;

public final class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public List<CollageTemplate> templates;

	/**
	 * -1 until the user taps a template. The model's selected flag mirrors this position.
	 */
	public int selectedPosition = -1;

	public interface OnTemplateSelectedListener {
		void onTemplateSelected(CollageTemplate template);
	}

	public OnTemplateSelectedListener listener;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TemplateItemView itemView = new TemplateItemView(parent.getContext());
		return new TemplateViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		final CollageTemplate template = templates.get(position);

		TemplateItemView itemView = (TemplateItemView) holder.itemView;
		itemView.setTemplate(template);

		itemView.setSelected(selectedPosition == position);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeat taps are ignored. Otherwise the old model flag is cleared, the old row is
				// refreshed, and every visible sibling's selected state is set so only this view
				// is highlighted.
				if (v.isSelected()) {
					return;
				}
				if (selectedPosition != -1) {
					templates.get(selectedPosition).selected = false;
				}
				notifyItemChanged(selectedPosition);
				selectedPosition = holder.getAdapterPosition();
				template.selected = true;
				ViewGroup rv = (ViewGroup) v.getParent();
				for (int i = 0; i < rv.getChildCount(); ++i) {
					View c = rv.getChildAt(i);
					c.setSelected(v == c);
				}
				if (listener != null) {
					listener.onTemplateSelected(template);
				}
			}
		});

		ThumbnailLoader loader = ThumbnailLoader.getInstance();
		final String templatePath = TemplateLoader
				.getTemplatePath(template.name);
		// An empty path leaves the view's image and tag as they were, which on a recycled view
		// means the previous template's.
		if (!TextUtils.isEmpty(templatePath)) {

			// The tag records the path this view was last bound to.
			itemView.setTag(templatePath);

			File file = new File(templatePath);
			if (file.exists()) {
				itemView.setImagePath(templatePath);
			} else {
				// Clearing first keeps a recycled view from showing another template's thumbnail
				// while the task runs.
				itemView.setImageDrawable(null);
				ThumbnailLoader.ThumbnailLoadTask task = loader.new ThumbnailLoadTask(
						template, itemView);
				loader.executor.execute(task);
			}
		}
	}

	@Override
	public int getItemCount() {
		return templates != null ? templates.size(): 0;
	}

	static final class TemplateViewHolder extends RecyclerView.ViewHolder {
		TemplateViewHolder(View itemView) {
			super(itemView);
		}
	}
}
