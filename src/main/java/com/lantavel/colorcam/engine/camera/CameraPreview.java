/*
 * Turns touches on a GPUImage preview into camera zoom and focus requests. Each touch event goes
 * first to a ScaleGestureDetector, whose listener calls zoom; zoom reads and writes the zoom index
 * through the module's camera controller parameters. The same event then runs the tap logic in
 * onTouchEvent, which sends a focus point scaled to the view size. The touchDown flag, shared
 * across these steps, keeps a pinch or a cancelled gesture from also focusing on release.
 */
package com.lantavel.colorcam.engine.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.priledor.style.picscollage.CameraFeature;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Pinch gestures zoom the camera and a single tap focuses it, both forwarded to the
 * camera module set through setCameraModule; until that is set, touches are consumed but do
 * nothing.
 */
public class CameraPreview extends GPUImageView {

    private ScaleGestureDetector scaleDetector;
    /**
     * Null until setCameraModule is called; zoom and focus both check it and do nothing while it
     * is null.
     */
    private CameraFeature cameraModule;
    /**
     * Set on the first finger down and cleared by a second finger or a cancel, so only a plain
     * one-finger press and release focuses.
     */
    private boolean touchDown;

    public CameraPreview(final Context context) {
        super(context);
        initDetector(context);
    }

    public CameraPreview(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initDetector(context);
    }

    private void initDetector(final Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void setCameraModule(final CameraFeature cameraController) {
        this.cameraModule = cameraController;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(final MotionEvent ev) {
        // The detector sees every event, including the ones that make up a tap, so pinches are
        // tracked whatever the switch below does.
        scaleDetector.onTouchEvent(ev);
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                break;
            case MotionEvent.ACTION_UP: {
                if (touchDown && cameraModule != null) {
                    float x = ev.getX();
                    float y = ev.getY();
                    if (cameraModule != null) {
                        // Dividing by the view size gives a point in 0..1; a tap at (540, 960) on
                        // a 1080x1920 view focuses at (0.5, 0.5).
                        cameraModule.focusAt(x / getWidth(), y / getHeight());
                    }
                    cameraModule.setupFocusCallback();
                }
                break;
            }
            // a second pointer or a cancelled gesture is not a tap to focus
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                touchDown = false;
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view, which
        // both the detector and the up case need.
        return true;
    }

    final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public final boolean onScale(final ScaleGestureDetector detector) {
            // Returning true marks the step as handled, so the detector's next scale factor is
            // measured from this event and not from the start of the pinch.
            zoom(detector.getScaleFactor());
            return true;
        }
    }

    private void zoom(final float scaleFactor) {

        if (cameraModule != null) {
            // Stays 0 when parameters are null or zoom is unsupported, which makes the check below
            // return early.
            int maxZoom = 0;
            Camera.Parameters parameters = cameraModule.cameraController.getParameters();
            if (parameters != null && parameters.isZoomSupported()) {
                maxZoom = parameters.getMaxZoom();
            }
            List<Integer> zoomRatios = null;
            parameters = cameraModule.cameraController.getParameters();
            if (parameters != null && parameters.isZoomSupported()) {
                zoomRatios = parameters.getZoomRatios();
            }
            if (zoomRatios == null || zoomRatios.size() == 0 || maxZoom == 0) {
                return;
            }
            parameters = cameraModule.cameraController.getParameters();
            int currentZoom = (parameters == null) ? 0 : parameters.getZoom();

            // Zoom ratios are stored in hundredths, so 150 means 1.5x; newZoom starts as a target
            // ratio and is later replaced by a zoom index.
            float newZoom = zoomRatios.get(currentZoom) / 100.0f * scaleFactor;

            // With ratios [100, 120, 150, 200] and current index 1, a factor of 1.3 gives 1.56 and
            // the upward search stops at index 3 (2.0); a factor of 0.9 from index 2 gives 1.35
            // and the downward search stops at index 1 (1.2).
            if (newZoom <= 1.0f) {
                newZoom = 0;
            } else if (newZoom >= zoomRatios.get(maxZoom) / 100.0f) {
                newZoom = maxZoom;
            } else {
                boolean found = false;
                if (scaleFactor > 1.0f) {
                    for (int i = currentZoom; i < zoomRatios.size(); i++) {
                        if ((zoomRatios.get(i) / 100.0f) >= newZoom) {
                            newZoom = i;
                            found = true;
                            break;
                        }
                    }
                } else {
                    for (int i = currentZoom; i >= 0; i--) {
                        if ((zoomRatios.get(i) / 100.0f) <= newZoom) {
                            newZoom = i;
                            found = true;
                            break;
                        }
                    }
                }
                // If no ratio passes the test, the zoom stays where it was.
                if (!found) {
                    newZoom = currentZoom;
                }
            }
            // Clamps the index to 0..maxZoom before it is applied.
            final int finalZoom = Math.min(maxZoom, Math.max((int) newZoom, 0));
            Camera.Parameters zoomParameters = cameraModule.cameraController.getParameters();
            if (zoomParameters != null) {
                zoomParameters.setZoom(finalZoom);
                cameraModule.cameraController.setParameters(zoomParameters);
            }
        }
    }
}
