/*
 * Base adapter that places header rows before the subclass's content and maps positions and view
 * types between the two. Subclasses supply the content count, types, holders and binding in
 * content coordinates, that is, the adapter position minus the header count. Each header brings
 * one ready-made holder, which is returned instead of inflating a view.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class HeaderFooterAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {
    protected final Context context;

    private final List<HeaderItem> headers;

    private View emptyView;

    public HeaderFooterAdapter(Context context) {
        this.context = context;
        headers = new ArrayList<>();
    }

    public abstract int getContentCount();

    public abstract int getContentViewType(int position);

    public abstract V createContentViewHolder(ViewGroup parent, int viewType);

    public abstract void bindContentViewHolder(V viewHolder, int position, List<Object> payloads);

    public final int getItemCount() {
        // Also shows emptyView, when it is set, only while the content is empty; headers are not
        // counted.
        int count = headers.size() + getContentCount();

        if (emptyView != null) {
            emptyView.setVisibility(getContentCount() == 0 ? View.VISIBLE : View.GONE);
        }

        return count;
    }

    public final void addHeader(HeaderItem headerItem) {
        headers.add(headerItem);
        // The new header takes the last header position, ahead of all content.
        notifyItemInserted(headers.size() - 1);
    }

    public final void removeHeader(HeaderItem headerItem) {
        int index = headers.indexOf(headerItem);

        if (index >= 0) {
            headers.remove(index);
            notifyItemRemoved(index);
        }
    }

    public final HeaderItem getFirstHeader() {
        if (headers.size() > 0) {
            return headers.get(0);
        }

        return null;
    }

    // header view types count down from -9999, one per header position
    public final int getItemViewType(int position) {
        if (position < headers.size()) {
            // Header 2 gets type -10001; content types from the subclass must stay above -9999 to
            // be told apart.
            return -9999 - position;
        }

        return getContentViewType(position - headers.size());
    }

    public final V onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType <= -9999) {
            // Reverses the mapping, so type -10001 returns the holder stored with header 2; no
            // view is inflated for headers.
            return (V) headers.get(-9999 - viewType).holder;
        }

        return createContentViewHolder(parent, viewType);
    }

    public void onBindViewHolder(V viewHolder, int position) {
        onBindViewHolder(viewHolder, position, Collections.emptyList());
    }

    public void onBindViewHolder(V viewHolder, int position, List<Object> payloads) {
        if (position < headers.size() ||
                position - headers.size() >= getContentCount()) {
            // Header rows, and any position past the content, get no content bind. Under
            // StaggeredGridLayoutManager they span all columns; with other layout managers the
            // cast fails and the exception is swallowed.
            try {
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();

                if (layoutParams == null) {
                    layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }

                layoutParams.setFullSpan(true);

                viewHolder.itemView.setLayoutParams(layoutParams);
            } catch (Exception ex) {

            }

            return;
        }

        // With two headers, adapter position 5 is bound as content position 3.
        bindContentViewHolder(viewHolder, position - headers.size(), payloads);
    }

    public final static class HeaderItem<V extends RecyclerView.ViewHolder> {
        public final int viewType;

        public final V holder;

        public HeaderItem(V viewHolder) {
            // viewType is fixed here; the adapter works out header types from position instead.
            viewType = -9999;
            holder = viewHolder;
        }
    }
}
