/*
 * Lists sticker groups in a RecyclerView. View creation, binding, view types, span sizes and view
 * lifecycle callbacks are forwarded to a DelegateManager holding a single StickerGroupDelegate.
 * The delegate gets the activity, an OnStickerGroupActionListener for download and click actions,
 * and a change listener that calls notifyDataSetChanged on this adapter. Groups are indexed
 * directly by adapter position, with no header offset.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lantavel.colorcam.sticker.StickerGroup;

import java.util.Collections;
import java.util.List;

public final class StickerGroupAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<StickerGroup> groups;
    DelegateManager<StickerGroup> delegate = new DelegateManager<>();

    /**
     * Implemented by the host; the delegate reports download requests and item clicks through it.
     */
    public interface OnStickerGroupActionListener {
        void onGroupDownload(StickerGroup sticker);
        void onGroupClick(StickerGroup group);
    }

    public StickerGroupAdapter2(Activity activity, OnStickerGroupActionListener listener, List<StickerGroup> groups) {
        DataSetChangeListener changeListener = new DataSetChangeListener() {
            @Override
            public void notifyDataSetChangedNow() {
                notifyDataSetChanged();
            }
        };
        delegate.addDelegate(new StickerGroupDelegate(activity, listener, changeListener));
        this.groups = groups;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegate.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A full bind is a bind with no payloads, so both paths reach the same delegate call.
        onBindViewHolder(holder, position, Collections.<Object>emptyList());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        delegate.onBindViewHolder(groups.get(position), holder, payloads, false, false);
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(groups.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list means no rows.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        delegate.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        delegate.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        delegate.onViewRecycled(holder);
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return delegate.onFailedToRecycleView(holder);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only a GridLayoutManager that is already set when the adapter attaches gets the per-item
        // span lookup.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = ((GridLayoutManager)layoutManager);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The span comes from the delegate for the group at that position.
                    return delegate.getSpanSize(groups.get(position));
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }
}
