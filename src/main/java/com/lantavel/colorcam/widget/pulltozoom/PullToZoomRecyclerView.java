package com.lantavel.colorcam.widget.pulltozoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.priledor.style.picscollage.HeaderFooterAdapter;

/**
 * A list whose first row is a header image. Pulling down while the list is at its top stretches
 * the header; letting go springs it back.
 */
public class PullToZoomRecyclerView extends RecyclerView {

    private static final float FRICTION = 2.0f;

    private final FrameLayout headerContainer;
    private final ImageView zoomView;
    private int headerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private float lastY = -1;
    private boolean zooming;

    public PullToZoomRecyclerView(Context context) {
        this(context, null);
    }

    public PullToZoomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerContainer = new FrameLayout(context);
        zoomView = new ImageView(context);
        zoomView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerContainer.addView(zoomView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getZoomView() {
        return zoomView;
    }

    public View getHeaderView() {
        return headerContainer;
    }

    /** Puts the header image in front of the adapter's rows and shows the adapter. */
    @SuppressWarnings("unchecked")
    public void setAdapterAndLayoutManager(HeaderFooterAdapter adapter, LayoutManager layoutManager) {
        setLayoutManager(layoutManager);
        adapter.addHeader(new HeaderFooterAdapter.HeaderItem<>(new ViewHolder(headerContainer) {
        }));
        setAdapter(adapter);
    }

    public void setHeaderLayoutParams(ViewGroup.LayoutParams params) {
        headerHeight = params.height;
        headerContainer.setLayoutParams(params);
    }

    private boolean isAtTop() {
        return headerContainer.getParent() == this && headerContainer.getTop() >= 0
                && getChildAdapterPosition(headerContainer) == 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = e.getY();
                }
                float dy = (e.getY() - lastY) / FRICTION;
                if (headerHeight > 0 && isAtTop() && (dy > 0 || zooming)) {
                    zooming = true;
                    setHeaderHeight(Math.max(headerHeight, (int) (headerHeight + dy)));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (zooming) {
                    zooming = false;
                    springBack();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        if (params != null) {
            params.height = height;
            headerContainer.setLayoutParams(params);
        }
    }

    private void springBack() {
        ViewGroup.LayoutParams params = headerContainer.getLayoutParams();
        if (params == null || params.height <= headerHeight) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(params.height, headerHeight);
        animator.setDuration(200);
        animator.addUpdateListener(a -> setHeaderHeight((int) a.getAnimatedValue()));
        animator.start();
    }
}
