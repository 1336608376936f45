/*
 * Lets the user mark a horizontal band of the photo with AdjustAreaView and stretch it vertically
 * through VerticalWarpFilter using a seek bar. Dragging the band snapshots the current result as
 * the new base and resets the stretch. Moving the seek bar sets the zoom amount and re-places the
 * band's edges and handles, since the displayed height depends on the filter. Apply stores the
 * result bitmap in the edit state, then the base class logs and closes.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lantavel.colorcam.widget.CustomSeekBar;

public final class RangeAdjustEditor extends BaseFeatureEditor implements CustomSeekBar.OnProgressChangedListener,
        AdjustAreaView.OnAdjustListener {
    private VerticalWarpFilter adjustFilter = new VerticalWarpFilter();
    private AdjustAreaView adjustView;
    private CustomSeekBar seekBar;
    /**
     * Bitmap shown while the filter is enabled; replaced by the rendered result on every band
     * drag, so earlier stretches accumulate.
     */
    private Bitmap currentBitmap;

    public RangeAdjustEditor(Activity activity, Bundle arguments) {
        super(activity, arguments);
    }

    @Override
    public final void onEnter(int prevIndex) {
        super.onEnter(prevIndex);

        currentBitmap = getEditState().getCurrentBitmap();
        zoomImageView.setZoomEnable(false);

        View slimMenu = View.inflate(context, R.layout.ly, null);
        seekBar = (CustomSeekBar) slimMenu.findViewById(R.id.b0p);
        seekBar.setOnProgressChangedListener(this);
        menuContainer.addView(slimMenu, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        adjustView = new AdjustAreaView(context);
        adjustView.setAdjustAreaText(context.getResources().getString(R.string.b0o));
        adjustView.setOnAdjustListener(this);
        overlayContainer.addView(adjustView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        updateAdjustEdges();
        updateAdjustHandles();
    }

    @Override
    protected final void applyEdit() {
        getEditState().updateBitmap(zoomImageView.getResultBitmap(), true);
        super.applyEdit();
    }

    @Override
    public final void onStartTrackingTouch(int min, float progress) {
    }

    @Override
    public final void onStopTrackingTouch(int min, float progress) {
    }

    /**
     * Ratios are taken against the displayed height, with bottomEdge added to topEdge. With a
     * height of 1000, topEdge 200 and bottomEdge 300 give topRatio 0.2 and bottomRatio 0.5.
     */
    @Override
    public final void onAdjust(int topEdge, int bottomEdge) {
        seekBar.resetProgress();
        float adjustableHeight = computeAdjustHeight();
        currentBitmap = zoomImageView.getResultBitmap();
        adjustFilter.topRatio = (float) topEdge / adjustableHeight;
        adjustFilter.bottomRatio = (float) (bottomEdge + topEdge) / adjustableHeight;
        adjustFilter.zoomAmount = 0f;
        editViewHandler.setBitmap(currentBitmap);
    }

    @Override
    public final void onProgressChanged(int min, float progress) {
        // Progress 50 gives a zoom amount of 0.5; the filter is set again and the band re-placed
        // because the displayed height changes.
        adjustFilter.zoomAmount = progress / 100f;
        zoomImageView.setFilter(adjustFilter);
        updateAdjustEdges();
        updateAdjustHandles();
    }

    /**
     * Height of the image fitted to the view width, after scaling by the value of
     * releaseFramebuffers(), capped at the view height. A 1000x2000 image in a 1080x1600 view with
     * a factor of 1 gives min(1600, 2160) = 1600.
     */
    private float computeAdjustHeight() {
        float imageWidth = zoomImageView.getImageWidth();
        float imageHeight = zoomImageView.getImageHeight() * adjustFilter.releaseFramebuffers();
        float viewWidth = zoomImageView.getWidth();
        return Math.min(zoomImageView.getHeight(), imageHeight / imageWidth * viewWidth);
    }

    private void updateAdjustEdges() {
        float viewHeight = zoomImageView.getHeight();
        float adjustableHeight = computeAdjustHeight();
        // Centers the band vertically: a view height of 1600 and a band of 1200 give edges at 200
        // and 1400.
        adjustView.setEdgeTop((int) ((viewHeight - adjustableHeight) / 2));
        adjustView.setEdgeBottom((int) ((viewHeight + adjustableHeight) / 2));
    }

    private void updateAdjustHandles() {
        float viewHeight = zoomImageView.getHeight();
        float adjustableHeight = computeAdjustHeight();
        // Handles sit at the band top plus the band height scaled by the first and second values
        // of isInitialized().
        adjustView.setRange((viewHeight - adjustableHeight) / 2 + adjustableHeight * adjustFilter.isInitialized().first,
                (viewHeight - adjustableHeight) / 2 + adjustableHeight * adjustFilter.isInitialized().second);
    }

    @Override
    public void disableFilter() {
        zoomImageView.setFilterDisabled(true);
        editViewHandler.setBitmap(getEditState().getCurrentBitmap());
        adjustView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void enableFilter() {
        zoomImageView.setFilterDisabled(false);
        editViewHandler.setBitmap(currentBitmap);
        adjustView.setVisibility(View.VISIBLE);
    }

    @Override
    protected final int getTitleRes() {
        return R.string.aid;
    }
}
