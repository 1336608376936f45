/*
 * Seek-bar panel that previews a whitening filter: onEnter attaches a WhitenFilter at level 0,
 * each seek step sets the level and re-renders, and applyEdit saves the rendered bitmap to the
 * edit state.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.os.Bundle;

public final class FilterLoadingPage extends SeekBarPanel {
    private WhitenFilter adjustFilter;

    public FilterLoadingPage(Activity activity, Bundle bundle) {
        super(activity, bundle);
    }

    @Override
    protected final int getTitleRes() {
        return R.string.aie;
    }

    @Override
    public final void onEnter(int transitionId) {
        super.onEnter(transitionId);
        // adjustFilter stays null until onEnter runs, so seek callbacks must come after it.
        adjustFilter = new WhitenFilter(0.0f);
        zoomImageView.setFilter(adjustFilter);
    }

    @Override
    protected final void onSeekProgress(float progress) {
        super.onSeekFinished(progress);
        adjustFilter.setWhitenLevel(progress);
        zoomImageView.requestRender();
    }

    @Override
    protected final void applyEdit() {
        EditStateHolder editState = getEditState();
        editState.updateBitmap(zoomImageView.getResultBitmap(), false);
        super.applyEdit();
    }
}
