/*
 * Places a drawable inside a polygon cell through a matrix and keeps the image covering that cell.
 * The matrix maps the drawable's intrinsic bounds to screen space. Callers change it through
 * translate, scale and the save/restore pair. fixBounds and animateScaleToFit move it back when
 * the mapped image no longer covers the polygon's bounding box. Both animations restart from
 * savedMatrix on every frame and call saveMatrix first. containsPoint tests a point against the
 * polygon outline.
 */
package com.priledor.style.picscollage;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;

public final class TransformableShape {
    public Drawable drawable;
    public ValueAnimator animator;
    /**
     * Animation length in milliseconds, 300 by default, read each time an animation starts.
     */
    public int animDuration;
    /**
     * The constructor stores the caller's Matrix itself, so every change here shows in that
     * object.
     */
    public Matrix matrix;
    /**
     * Snapshot taken by saveMatrix; restoreAndTranslate and both animations restart from it.
     */
    public Matrix savedMatrix;
    public Rect bounds;
    public Polygon polygon;
    /**
     * Last offset given to translateTo; setMatrix resets both to zero.
     */
    public float offsetX;
    public float offsetY;
    public float unusedI;
    public float unusedH;
    /**
     * The drawable's four corners as x,y pairs in the order (0,0), (w,0), (w,h), (0,h), used with
     * mapPoints.
     */
    private float[] corners;
    private float[] mappedCorners;
    private final RectF mappedRect;
    private final PointF initialCenter;
    private final PointF centerPoint;
    private Matrix tempMatrix;

    public TransformableShape(Drawable drawable,Polygon polygon,Matrix matrix){
        this.animDuration = 300;
        this.drawable = drawable;
        this.polygon = polygon;
        this.matrix = matrix;
        this.savedMatrix = new Matrix();
        this.bounds = new Rect(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        this.corners = new float[]{0,0,drawable.getIntrinsicWidth(),0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),0,drawable.getIntrinsicHeight()};
        this.mappedCorners = new float[8];
        this.mappedRect = new RectF();
        this.initialCenter = new PointF(polygon.getCenterX(),polygon.getCenterY());
        this.centerPoint = new PointF();
        // One animator serves both animations; each start ends the running one and clears its
        // listeners first.
        this.animator = ValueAnimator.ofFloat(0.0F,1.0F);
        this.animator.setInterpolator(new DecelerateInterpolator());
        this.tempMatrix = new Matrix();
    }

    public final void setDrawable(Drawable drawable){
        this.drawable = drawable;
        this.bounds = new Rect(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        this.corners = new float[]{0,0,drawable.getIntrinsicWidth(),0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),0,drawable.getIntrinsicHeight()};
    }

    public final boolean containsPoint(float x,float y){
        Polygon polygon = this.polygon;
        // Builds a fresh segment list from the current polygon points on every call, so the test
        // follows the latest resize.
        PointInPolygonTester.Builder builder = new PointInPolygonTester.Builder();
        // Collect the polygon's vertices, its bounding box and its edges
        for(PointF pointF : polygon.points){
            DoublePoint doublePoint = new DoublePoint(pointF.x, pointF.y);
            if(builder.newRing){
                builder.points = new ArrayList();
                builder.newRing = false;
            }
            if(builder.firstPoint){
                builder.bounds = new PointInPolygonTester.Bounds((byte) 0);
                builder.bounds.maxX = doublePoint.x;
                builder.bounds.minX = doublePoint.x;
                builder.bounds.maxY = doublePoint.y;
                builder.bounds.minY = doublePoint.y;
                builder.firstPoint = false;
            }else{
                // An else-if is enough because the first point seeded both min and max, and no
                // value can exceed max and fall below min at once.
                if(doublePoint.x > builder.bounds.maxX){
                    builder.bounds.maxX = doublePoint.x;
                }else if(doublePoint.x < builder.bounds.minX){
                    builder.bounds.minX = doublePoint.x;
                }
                if(doublePoint.y > builder.bounds.maxY){
                    builder.bounds.maxY = doublePoint.y;
                }else if(doublePoint.y < builder.bounds.minY){
                    builder.bounds.minY = doublePoint.y;
                }
            }
            builder.points.add(doublePoint);
            // Each vertex after the first adds a segment from its predecessor, so four points give
            // three here plus the closing one below.
            if(builder.points.size() > 1){
                LineSegment lineSegment = new LineSegment(builder.points.get(builder.points.size() - 2), doublePoint);
                builder.edges.add(lineSegment);
            }
        }
        // Fewer than three vertices cannot enclose an area, so the call throws instead of testing.
        if (builder.points.size() < 3) {
            throw new RuntimeException("Polygon must have at least 3 points");
        }
        // Close the polygon with an edge from the last vertex back to the first
        if(!builder.newRing){
            builder.edges.add(new LineSegment(builder.points.get(builder.points.size() - 1),builder.points.get(0)));
        }
        return new PointInPolygonTester(builder.edges,builder.bounds,(byte)0).containsPoint(new DoublePoint(x,y));
    }

    /**
     * Maps the drawable's intrinsic bounds through the current matrix into a reused RectF, giving
     * the image's axis-aligned box on screen.
     */
    private RectF getMappedRect(){
        this.matrix.mapRect(this.mappedRect,new RectF(this.bounds));
        return this.mappedRect;
    }

    public final PointF getCenter(){
        getMappedRect();
        this.centerPoint.x=this.mappedRect.centerX();
        this.centerPoint.y=this.mappedRect.centerY();
        return this.centerPoint;
    }

    final float[] getMappedCorners() {
        this.matrix.mapPoints(this.mappedCorners,this.corners);
        return this.mappedCorners;
    }

    /**
     * True when the mapped image box covers the polygon's bounding box on all four sides, with
     * touching edges allowed. Example: a polygon spanning x 0..100 and an image with left 5 fails.
     */
    public final boolean isWithinPolygonBounds(){
        RectF mappedRect = getMappedRect();
        return !(mappedRect.left > this.polygon.getMinX()) && !(mappedRect.top > this.polygon.getMinY()) && !(mappedRect.right < this.polygon.getMaxX()) && !(mappedRect.bottom < this.polygon.getMaxY());
    }

    public final void saveMatrix(){
        this.savedMatrix.set(this.matrix);
    }

    /**
     * Discards any change made since saveMatrix and then applies the whole offset, so repeated
     * calls with growing offsets do not accumulate.
     */
    final void restoreAndTranslate(float dx, float dy) {
        this.matrix.set(this.savedMatrix);
        translate(dx, dy);
    }

    public final void translateTo(float x, float y) {
        restoreAndTranslate(x, y);
        this.offsetX = x;
        this.offsetY = y;
    }

    /**
     * Scales about the origin and then snaps the image back to cover the polygon without
     * animation.
     */
    public final void scale(float sx,float sy){
        this.matrix.postScale(sx,sy);
        fixBounds(null);
    }

    /**
     * Copies the values into the existing matrix, so the object given at construction is updated,
     * then restores coverage at once.
     */
    public final void setMatrix(Matrix matrix){
        this.matrix.set(matrix);
        fixBounds(null);
        this.offsetX = 0.0F;
        this.offsetY = 0.0F;
    }

    public final void translate(float dx, float dy) {
        this.matrix.postTranslate(dx, dy);
    }

    public final void scaleAround(float sx, float sy, PointF pivot) {
        this.matrix.postScale(sx, sy, pivot.x, pivot.y);
    }

    private void animateTranslation(final View view, final float dx, final float dy) {
        this.animator.end();
        this.animator.removeAllUpdateListeners();
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame restarts from savedMatrix and applies the animated fraction of the
                // offset; at animated value 0.5 with dx 40, the shift is 20.
                TransformableShape.this.restoreAndTranslate(dx * ((Float)valueAnimator.getAnimatedValue()).floatValue(), dy * ((Float)valueAnimator.getAnimatedValue()).floatValue());
                view.invalidate();
            }
        });
        this.animator.setDuration((long)this.animDuration);
        this.animator.start();
    }

    /**
     * Computes the shift that brings each uncovered side back to the polygon's edge. Example:
     * polygon x 0..100 with image left 10 and right 120 gives dx -10. When both sides of an axis
     * are uncovered, the right or bottom check runs second and its value is kept. A null view
     * applies the shift at once; otherwise the shift is animated.
     */
    public final void fixBounds(View view){
        if(isWithinPolygonBounds()){
            return;
        }
        // Saved so that each animation frame can restart from this state.
        saveMatrix();
        float dx;
        float dy;
        RectF mappedRect = getMappedRect();
        if(mappedRect.left > this.polygon.getMinX()){
            dx = this.polygon.getMinX() - mappedRect.left;
        }else{
            dx = 0.0F;
        }
        if(mappedRect.top > this.polygon.getMinY()){
            dy = this.polygon.getMinY() - mappedRect.top;
        }else{
            dy = 0.0F;
        }
        if(mappedRect.right<this.polygon.getMaxX()){
            dx = this.polygon.getMaxX() - mappedRect.right;
        }
        if(mappedRect.bottom < this.polygon.getMaxY()){
            dy = this.polygon.getMaxY() - mappedRect.bottom;
        }
        if(view == null){
            translate(dx,dy);
            return;
        }
        animateTranslation(view,dx,dy);
    }

    public final void animateScaleToFit(final View view){
        if(isWithinPolygonBounds()){
            return;
        }
        saveMatrix();
        // Previews the target scale in tempMatrix to find the shift still needed after scaling,
        // then animates the scale and the shift together.
        final float scale = TransformUtils.getScale(this.matrix);
        final float fitScale = TransformUtils.getFitScale(this);
        final PointF pivot = new PointF();
        pivot.set(getCenter());
        this.tempMatrix.set(this.matrix);
        Matrix matrix = this.tempMatrix;
        // Example: a current scale of 2 and a fit scale of 3 give 1.5, applied about the image's
        // center.
        float ratio = fitScale / scale;
        matrix.postScale(ratio, ratio, pivot.x, pivot.y);
        RectF rectF = new RectF(this.bounds);
        this.tempMatrix.mapRect(rectF);
        float dx = rectF.left > this.polygon.getMinX() ? this.polygon.getMinX() - rectF.left : 0.0F;
        float dy = rectF.top > this.polygon.getMinY() ? this.polygon.getMinY() - rectF.top : 0.0F;
        if (rectF.right < this.polygon.getMaxX()) {
            dx = this.polygon.getMaxX() - rectF.right;
        }
        if (rectF.bottom < this.polygon.getMaxY()) {
            dy = this.polygon.getMaxY() - rectF.bottom;
        }
        final float targetDx = dx;
        final float targetDy = dy;
        this.animator.end();
        this.animator.removeAllUpdateListeners();
        this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                float floatValue = ((Float)valueAnimator.getAnimatedValue()).floatValue();
                // Interpolates the absolute scale and divides it by the start scale, because it is
                // applied to savedMatrix, which already carries that scale; at value 1 it equals
                // fitScale/scale.
                float factor = (scale + ((fitScale - scale) * floatValue)) / scale;
                float stepX = targetDx * floatValue;
                float stepY = targetDy * floatValue;
                // Scaling about the pivot comes before translating, the same order used in the
                // tempMatrix preview that measured dx and dy.
                TransformableShape.this.matrix.set(TransformableShape.this.savedMatrix);
                TransformableShape.this.scaleAround(factor, factor, pivot);
                TransformableShape.this.translate(stepX, stepY);
                view.invalidate();
            }
        });
        this.animator.setDuration(this.animDuration);
        this.animator.start();
    }
}
