/*
 * Overlays a selectable watermark on the preview through a ColorFilterParams filter, placed by
 * WaterMarkUtils.getShadowCoords for the current bitmap size. Picking an item in a horizontal list
 * updates the filter's bitmap and re-renders. Apply logs the chosen name and stores the rendered
 * bitmap in the edit state before the base class closes.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class WatermarkEditor extends BaseFeatureEditor {
    private ColorFilterParams watermarkFilter;
    private String watermarkName;

    public WatermarkEditor(Activity activity, Bundle arguments) {
        super(activity, arguments);
    }

    @Override
    public final void onEnter(int prevIndex) {
        super.onEnter(prevIndex);
        // Starts at water_mark_none until a list item is picked. This name is logged on apply and
        // handed to the adapter as the current selection.
        watermarkName = "water_mark_none";

        watermarkFilter = new ColorFilterParams();
        watermarkFilter.intensity = 1.0F;

        int w = getEditState().getCurrentBitmap().getWidth();
        int h = getEditState().getCurrentBitmap().getHeight();
        watermarkFilter.setCoordinates(WaterMarkUtils.getShadowCoords(w, h));

        zoomImageView.setFilter(watermarkFilter);

        RecyclerView menu = (RecyclerView) View.inflate(context, R.layout.mx, null);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, and the list is not reversed.
        menu.setLayoutManager(new LinearLayoutManager(context, 0, false));
        menu.setAdapter(new WaterMarkAdapter(this::onWatermarkSelected, watermarkName));
        menuContainer.addView(menu);
    }

    private void onWatermarkSelected(WaterMark watermark) {
        this.watermarkName = watermark.name;
        watermarkFilter.setBitmap(WaterMarkUtils.loadWaterMarkBitmap(watermark.name));
        zoomImageView.requestRender();
    }

    @Override
    protected final void applyEdit() {
        Analytics.logEvent("water_mark_saved", "name", watermarkName);
        getEditState().updateBitmap(zoomImageView.getResultBitmap(), false);
        super.applyEdit();
    }

    @Override
    public void disableFilter() {
        zoomImageView.setFilterDisabled(true);
    }

    @Override
    public void enableFilter() {
        zoomImageView.setFilterDisabled(false);
    }

    @Override
    protected final int getTitleRes() {
        return R.string.ahw;
    }
}
