/*
 * Base for seek-bar panels whose effect depends on face detection. On entry it installs a
 * TextureEffect filter; if the edit state has no detection result yet, it shows a loading
 * indicator and requests one. Subclasses supply only applyStrength, which gets the bar's ratio
 * before each rerender, since entry, exit and applyEdit are final here. A toast warns when
 * detection found no face: on entry, when detection completes, or when the user releases the bar.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

public abstract class FaceAwarePanel extends SeekBarPanel {

    TextureEffect faceFilter;

    private LoadingDotsView faceIndicator;

    FaceAwarePanel(Activity activity, Bundle extraParams) {
        super(activity, extraParams);
    }

    @Override
    public final void onEnter(int mode) {
        super.onEnter(mode);

        faceFilter = TextureEffect.create(context);
        zoomImageView.setFilter(faceFilter);

        if (getEditState().detector.result == null) {
            // The indicator is created and added once, then reused on later entries.
            if (faceIndicator == null) {
                faceIndicator = new LoadingDotsView(context);
                faceIndicator.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                overlayContainer.addView(faceIndicator);
            }
            faceIndicator.setVisibility(View.VISIBLE);
            getEditState().requestDetectResult(this::onFaceDetected);
        } else {
            // With a cached result, no request is made and zero faces only triggers the toast.
            if (getEditState().detector.result.getFaceCount() == 0) {
                showNoFaceToast();
            }
        }
    }

    /**
     * The callback can arrive after the panel has closed, hence the entered check. A null result
     * only hides the indicator, with no toast and no redraw.
     */
    private void onFaceDetected(FilterEngine.DetectResult detectResult) {
        if (entered) {
            if (faceIndicator != null) {
                faceIndicator.setVisibility(View.INVISIBLE);
            }
            if (detectResult != null && detectResult.getFaceCount() == 0) {
                showNoFaceToast();
                return;
            }
            //触发一次重绘，生成预览
            if (detectResult != null) {
                zoomImageView.requestRender();
            }
        }
    }

    @Override
    public final void onExit(int to) {
        super.onExit(to);
    }

    @Override
    protected final void applyEdit() {
        getEditState().updateBitmap(zoomImageView.getResultBitmap(), false);

        super.applyEdit();
    }

    @Override
    protected final void onSeekProgress(float progressRatio) {
        super.onSeekProgress(progressRatio);
        applyStrength(progressRatio);
        zoomImageView.requestRender();
    }

    @Override
    protected final void onSeekFinished(float progressRatio) {
        super.onSeekFinished(progressRatio);
        // Warns only when detection is known to have found no face; a missing result shows
        // nothing.
        if (getEditState().detector.result != null && getEditState().detector.result.getFaceCount() == 0) {
            showNoFaceToast();
        }
    }

    /**
     * progressRatio is the bar's progress divided by its maximum, as computed in SeekBarPanel.
     */
    protected abstract void applyStrength(float progressRatio);

    private void showNoFaceToast() {
        Toast toast = Toast.makeText(context, R.string.b25,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
