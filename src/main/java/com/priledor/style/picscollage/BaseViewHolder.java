package com.priledor.style.picscollage;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * The holder of a CommonAdapter row. A click on an expandable row expands or collapses it; a
 * holder that adds animators gets them played when its row first scrolls into view.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected final CommonAdapter adapter;
    /** The holder of a header row that stays on top while its section scrolls. */
    protected final boolean stickyHeader;

    public BaseViewHolder(View view, CommonAdapter adapter) {
        this(view, adapter, false);
    }

    public BaseViewHolder(View view, CommonAdapter adapter, boolean stickyHeader) {
        super(view);
        this.adapter = adapter;
        this.stickyHeader = stickyHeader;
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || !(adapter.getItem(position) instanceof ExpandableItem)) {
            return;
        }
        if (adapter.isExpanded(position)) {
            collapse(position);
        } else {
            expand(position);
        }
    }

    /** Shows the sub items of the row at position. */
    public void expand(int position) {
        adapter.expand(position);
    }

    /** Hides the sub items of the row at position. */
    public void collapse(int position) {
        adapter.collapse(position);
    }

    /** The view a swipe moves: the whole row unless a holder names its front part. */
    public View getFrontView() {
        return itemView;
    }

    /** Adds the animators that bring this row in; isForward is true while scrolling down. */
    public void addAnimators(List<Animator> animators, int position, boolean isForward) {
    }
}
