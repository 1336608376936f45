package com.priledor.style.picscollage;

import android.app.Activity;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.lantavel.colorcam.widget.CircleSizeSelectView;

import java.util.ArrayList;
import java.util.List;

/**
 * The body menu's swell: each tap on the photo swells the part inside the brush circle (bigger
 * toward its centre). The size picker sets the circle; undo and redo step through the taps; apply
 * keeps the swollen photo.
 */
public final class SwellEditor extends BaseFeatureEditor {

    private SwellFilter swellFilter;
    private int selectedSize;
    private float downX;
    private float downY;
    private long downTime;

    public SwellEditor(Activity activity, Bundle arguments) {
        super(activity, arguments);
    }

    @Override
    public void onEnter(int mode) {
        super.onEnter(mode);

        // One-finger touches swell instead of panning.
        zoomImageView.setScrollEnable(false);
        selectedSize = 2;
        swellFilter = new SwellFilter();
        zoomImageView.setFilter(swellFilter);
        zoomImageView.setOnTouchListener(this::onSwellTouch);

        View sizeView = View.inflate(context, R.layout.oe, null);
        CircleSizeSelectView circleSize = sizeView.findViewById(R.id.b2n);
        circleSize.setSelectChangedListener(size -> selectedSize = size);
        circleSize.setCurrentSelect(selectedSize);
        menuContainer.addView(sizeView);
    }

    @Override
    public void onExit(int to) {
        super.onExit(to);
        zoomImageView.setScrollEnable(true);
        zoomImageView.setOnTouchListener(null);
    }

    @Override
    protected void applyEdit() {
        getEditState().updateBitmap(zoomImageView.getResultBitmap(), false);
        super.applyEdit();
    }

    @Override
    protected boolean needsExitConfirm() {
        return swellFilter != null && swellFilter.stepIndex > 0;
    }

    @Override
    public void enableFilter() {
        zoomImageView.setFilterDisabled(false);
    }

    @Override
    public void disableFilter() {
        zoomImageView.setFilterDisabled(true);
    }

    @Override
    public void updateButtons() {
        editViewHandler.setUndoEnabled(swellFilter != null && swellFilter.stepIndex > 0);
        editViewHandler.setRedoEnabled(swellFilter != null && swellFilter.stepIndex < swellFilter.stepCount);
    }

    @Override
    public void undo() {
        swellFilter.undo();
        zoomImageView.requestRender();
    }

    @Override
    public void redo() {
        swellFilter.redo();
        zoomImageView.requestRender();
    }

    /** The circle's radius on screen: index 0 gives dpToPx(16), index 2 dpToPx(28). */
    private int getBrushRadius() {
        return ScreenUtils4.dpToPx((33 + selectedSize * 12) / 2);
    }

    /**
     * A tap (under 1000 ms and 5 dp of travel) inside the photo swells the circle around it.
     * Returns false so the preview still handles the event.
     */
    private boolean onSwellTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                float moved = (float) Math.hypot(event.getX() - downX, event.getY() - downY)
                        / context.getResources().getDisplayMetrics().density;
                if (System.currentTimeMillis() - downTime < 1000 && moved < 5) {
                    swellAt(event.getX(), event.getY());
                }
                break;
        }
        return false;
    }

    /** Swells the circle at (x, y), given in view coordinates, in fractions of the photo. */
    private void swellAt(float x, float y) {
        if (swellFilter.isLocked()) {
            ToastUtil.showToastOnMain(context.getString(R.string.ayh), Toast.LENGTH_SHORT);
            return;
        }
        RectF bounds = zoomImageView.getImageBounds(null);
        if (bounds.width() <= 0 || bounds.height() <= 0 || !bounds.contains(x, y)) {
            return;
        }
        // The on-screen radius over the photo's width gives the radius as a fraction of it.
        float radius = getBrushRadius() / bounds.width();
        swellFilter.addSwell(new PointF((x - bounds.left) / bounds.width(), (y - bounds.top) / bounds.height()),
                radius, bounds.height() / bounds.width());
        zoomImageView.requestRender();
        updateButtons();
    }

    @Override
    protected int getTitleRes() {
        return R.string.aic;
    }

    @Override
    protected boolean isZoomEnabled() {
        return true;
    }

    /**
     * Swells circles of the frame: inside each circle (centre and radius in fractions of the
     * frame's width) the picture is drawn from nearer the centre, most at the centre and not at
     * the rim. The first stepIndex swells are drawn; undo and redo move stepIndex within the
     * stepCount kept. Once MAX_SWELLS are drawn the brush is locked.
     */
    static final class SwellFilter extends GlFilter {

        static final int MAX_SWELLS = 30;
        /** How far the centre is magnified: its picture comes from 1 - STRENGTH of its distance. */
        static final float STRENGTH = 0.3f;

        int stepIndex;
        int stepCount;
        private final List<float[]> swells = new ArrayList<>();
        private float aspect = 1f;

        SwellFilter() {
            super(NO_FILTER_VERTEX_SHADER, "precision highp float;\n"
                    + "varying highp vec2 textureCoordinate;\n"
                    + "uniform sampler2D inputImageTexture;\n"
                    + "uniform int swellCount;\n"
                    + "uniform float aspect;\n"
                    + "uniform vec2 centers[" + MAX_SWELLS + "];\n"
                    + "uniform float radii[" + MAX_SWELLS + "];\n"
                    + "void main()\n{\n"
                    + "    vec2 coord = textureCoordinate;\n"
                    + "    for (int i = " + (MAX_SWELLS - 1) + "; i >= 0; i--) {\n"
                    + "        if (i < swellCount) {\n"
                    + "            vec2 d = coord - centers[i];\n"
                    + "            float dist = length(vec2(d.x, d.y * aspect));\n"
                    + "            if (dist < radii[i]) {\n"
                    + "                float r = dist / radii[i];\n"
                    + "                coord = centers[i] + d * (1.0 - " + STRENGTH + " * (1.0 - r * r));\n"
                    + "            }\n"
                    + "        }\n"
                    + "    }\n"
                    + "    gl_FragColor = texture2D(inputImageTexture, coord);\n}");
        }

        /** Adds a swell after the drawn ones, dropping those undone before. */
        void addSwell(PointF center, float radius, float heightOverWidth) {
            while (swells.size() > stepIndex) {
                swells.remove(swells.size() - 1);
            }
            if (swells.size() >= MAX_SWELLS) {
                return;
            }
            aspect = heightOverWidth;
            swells.add(new float[]{center.x, center.y, radius});
            stepIndex = swells.size();
            stepCount = stepIndex;
            upload();
        }

        boolean isLocked() {
            return stepIndex >= MAX_SWELLS;
        }

        void undo() {
            if (stepIndex > 0) {
                stepIndex--;
                upload();
            }
        }

        void redo() {
            if (stepIndex < stepCount) {
                stepIndex++;
                upload();
            }
        }

        @Override
        public void onInit() {
            super.onInit();
            upload();
        }

        private void upload() {
            final int count = Math.min(stepIndex, swells.size());
            final float[] centers = new float[MAX_SWELLS * 2];
            final float[] radii = new float[MAX_SWELLS];
            for (int i = 0; i < count; i++) {
                float[] swell = swells.get(i);
                centers[i * 2] = swell[0];
                centers[i * 2 + 1] = swell[1];
                radii[i] = swell[2];
            }
            final float frameAspect = aspect;
            runOnDraw(() -> {
                GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "swellCount"), count);
                GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "aspect"), frameAspect);
                GLES20.glUniform2fv(GLES20.glGetUniformLocation(programId, "centers"), MAX_SWELLS, centers, 0);
                GLES20.glUniform1fv(GLES20.glGetUniformLocation(programId, "radii"), MAX_SWELLS, radii, 0);
            });
        }
    }
}
