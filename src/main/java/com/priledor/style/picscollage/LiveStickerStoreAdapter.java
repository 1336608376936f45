/*
 * Lists live stickers in a RecyclerView. Creation, binding, view types, span sizes and view
 * lifecycle callbacks are forwarded to a DelegateManager holding one LiveStickerDelegate. That
 * delegate receives the activity, the fragment, the selection listener and a change listener that
 * calls notifyDataSetChanged, so it can refresh the whole list itself. The delegate is also kept
 * in a public field so callers can reach it directly.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lantavel.colorcam.livesticker.LiveSticker;

import java.util.Collections;
import java.util.List;

public final class LiveStickerStoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<LiveSticker> stickers;
    DelegateManager<LiveSticker> delegate = new DelegateManager<>();
    /**
     * The same object that is registered with the delegate manager.
     */
    public LiveStickerDelegate liveStickerDelegate;

    public interface OnLiveStickerSelectedListener {
        void onLiveStickerSelected(LiveSticker sticker);
    }

    public LiveStickerStoreAdapter(Activity activity, OnLiveStickerSelectedListener listener, List<LiveSticker> stickers, Fragment fragment) {
        DataSetChangeListener changeListener = new DataSetChangeListener() {
            @Override
            public void notifyDataSetChangedNow() {
                notifyDataSetChanged();
            }
        };
        liveStickerDelegate = new LiveStickerDelegate(activity, listener, changeListener, fragment);
        delegate.addDelegate(liveStickerDelegate);
        this.stickers = stickers;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegate.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        delegate.onBindViewHolder(stickers.get(position), holder, Collections.<Object>emptyList(), false, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Payloads are forwarded so the delegate can apply partial updates. The two-argument form
        // passes an empty list, which means a full bind.
        delegate.onBindViewHolder(stickers.get(position), holder, payloads, false, false);
    }

    @Override
    public int getItemViewType(int position) {
        return delegate.getItemViewType(stickers.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return stickers == null ? 0 : stickers.size();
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
        // The layout manager is read when the adapter attaches, so it must be set on the
        // RecyclerView before this adapter for the span lookup to be installed. Other layout
        // managers get no span handling.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = ((GridLayoutManager)layoutManager);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The delegate decides how many columns the sticker at this position takes.
                    return delegate.getSpanSize(stickers.get(position));
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // The item id is the position.
        return position;
    }
}
