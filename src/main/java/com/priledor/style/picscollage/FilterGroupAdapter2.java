/*
 * Binds FilterGroup items into the same card layout the filter list uses, with the preview image
 * and progress button hidden at creation. Each bind sets the new mark, a coloured label naming the
 * group's first and last filter, the group's name and title, and the first filter's thumbnail in
 * the cover. Tapping the cover passes the group to the listener and clears its new mark.
 */
package com.priledor.style.picscollage;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.colorcam.engine.filter.FilterGroup;

import java.util.List;

public final class FilterGroupAdapter2 extends ItemDelegate {

    private int itemHeight;

    /**
     * Called on every cover tap without a null check, so it must be set.
     */
    FilterGroupAdapter.OnFilterGroupSelectedListener listener;
    private int screenWidth = AppContext.getContext().getResources().getDisplayMetrics().widthPixels;

    public FilterGroupAdapter2(FilterGroupAdapter.OnFilterGroupSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isForViewType(Object item) {
        // Claims every item; bindViewHolder casts it to FilterGroup unchecked.
        return true;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(android.view.ViewGroup parent) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.l5, parent, false);
        FilterViewHolder holder = new FilterViewHolder(root);
        // The computed height is applied only to the cover, since this card hides the preview.
        itemHeight = (int) (screenWidth * ((float) 29 / 54));
        holder.cover.getLayoutParams().height = itemHeight;
        holder.previewImage.setVisibility(View.GONE);
        holder.progressButton.setVisibility(View.GONE);
        return holder;
    }

    @Override
    public void bindViewHolder(Object item, final RecyclerView.ViewHolder viewHolder, List payloads,
                         boolean clickable, boolean longClickable) {
        final FilterGroup group = (FilterGroup) item;
        final FilterViewHolder holder = (FilterViewHolder) viewHolder;
        if (NewMarkManager.getInstance().hasNewMarkFor(group)) {
            holder.downloadIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the icon's space in the layout when the group has no
            // new mark.
            holder.downloadIcon.setVisibility(View.INVISIBLE);
        }

        // The label names the group's range: filters "A", "B", "C" give "A - C", a single "A"
        // gives "A", and an empty group gives "".
        holder.label.setText(group.filterInfos.isEmpty() ? ""
                : group.filterInfos.size() == 1 ? group.getFirstFilter().filterName
                : group.getFirstFilter().filterName + " - " + group.filterInfos.get(group.filterInfos.size() - 1).filterName);
        holder.label.setBackgroundResource(R.drawable.hc);
        // The hc background is a shape, so it inflates to a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) holder.label.getBackground();
        // groupIcon is the label's colour, a string Color.parseColor accepts, such as "#RRGGBB".
        drawable.setColor(Color.parseColor(group.groupIcon));
        holder.title.setText(group.groupName);
        holder.subtitle.setText(group.groupTitle);

        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFilterGroupSelected(group);
                // The group is reported first; the new mark is cleared afterwards, and only if it
                // is showing.
                if (holder.downloadIcon.getVisibility() == View.VISIBLE) {
                    holder.downloadIcon.setVisibility(View.GONE);
                    NewMarkManager.getInstance().markVisited(group);
                }
            }
        });

        // An empty group starts no load, so this bind leaves the cover's image unchanged.
        if (!group.filterInfos.isEmpty()) {
            ImageLoader3.with(AppContext.getContext())
                    .load(group.getFirstFilter().getThumbnailUrl())
                    .into(holder.cover);
        }
    }
}
