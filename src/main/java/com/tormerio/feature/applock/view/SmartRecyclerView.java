package com.tormerio.feature.applock.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** A RecyclerView that reports how far its content is scrolled down on every scroll. */
public class SmartRecyclerView extends RecyclerView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int scrollY);
    }

    private OnScrollChangedListener onScrollChangedListener;

    public SmartRecyclerView(Context context) {
        super(context);
    }

    public SmartRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(computeVerticalScrollOffset());
        }
    }
}
