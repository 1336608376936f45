/*
 * Adds a skin-smoothing filter to the preview and sets its intensity from the seek bar. On apply,
 * it stores the filtered bitmap in the edit state before the base class logs and closes.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

public final class FilterEditor extends SeekBarPanel {
    SkinSmoothFilter filter;

    public FilterEditor(Activity activity, Bundle arguments) {
        super(activity, arguments);
    }

    @Override
    public final void onEnter(int prevIndex) {
        super.onEnter(prevIndex);

        filter = new SkinSmoothFilter();

        zoomImageView.setFilter(filter);
    }

    @Override
    protected final void applyEdit() {
        getEditState().updateBitmap(zoomImageView.getResultBitmap(), false);
        super.applyEdit();
    }

    /**
     * The intensity change and render request run on an AsyncTask worker, reached through a
     * Handler post on the calling thread's looper, so the seek callback returns at once.
     */
    @Override
    protected final void onSeekProgress(float progress) {
        super.onSeekFinished(progress);
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        FilterEditor.this.filter.setIntensity(progress);
                        zoomImageView.requestRender();
                    }
                });
            }
        });
    }

    @Override
    protected final int getTitleRes() {
        return R.string.aib;
    }
}
