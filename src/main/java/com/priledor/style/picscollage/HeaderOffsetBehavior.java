/*
 * Lays out a CoordinatorLayout child directly below a sibling it depends on, which a subclass
 * picks from the child's dependencies through findDependency. During measure, a child whose height
 * is MATCH_PARENT or WRAP_CONTENT gets a height of the parent height minus the dependency's height
 * plus its header height. During layout, the child's slot starts at the dependency's bottom, is
 * placed by gravity, then lifted by an overlap offset. Subclasses may override getHeaderHeight and
 * getOverlapRatio to change the height and the overlap. With no dependency, measuring returns
 * false so the layout measures the child itself, and layout defers to the superclass.
 */
package com.priledor.style.picscollage;

import android.view.ViewGroup;
import android.support.v4.math.MathUtils;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.support.v4.view.ViewCompat;

import android.content.Context;
import android.graphics.Rect;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public abstract class HeaderOffsetBehavior extends ViewOffsetBehavior<View> {
    /**
     * Upper bound, in pixels, on how far the child is pulled up over the dependency; 0 turns the
     * overlap off.
     */
    public int maxOverlapRatio;
    /**
     * childBounds holds the slot below the dependency and layoutBounds receives the gravity-placed
     * rect; both are reused on every layout pass instead of allocating new Rects.
     */
    protected final Rect childBounds;
    final Rect layoutBounds;
    /**
     * Gap between the child's gravity-placed top and the dependency's bottom from the last layout,
     * measured before the overlap offset; 0 when no dependency was found.
     */
    protected int childOffset;

    public HeaderOffsetBehavior() {
        this.childBounds = new Rect();
        this.layoutBounds = new Rect();
        this.childOffset = 0;
    }

    public HeaderOffsetBehavior(final Context context, final AttributeSet set) {
        super(context, set);
        this.childBounds = new Rect();
        this.layoutBounds = new Rect();
        this.childOffset = 0;
    }

    @Override
    public boolean onMeasureChild(final CoordinatorLayout coordinatorLayout, final View view, final int parentWidthMeasureSpec, final int widthUsed, final int parentHeightMeasureSpec, final int heightUsed) {
        final int height = view.getLayoutParams().height;
        if (height == ViewGroup.LayoutParams.MATCH_PARENT || height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            final View dependency = this.findDependency(coordinatorLayout.getDependencies(view));
            if (dependency != null) {
                // If the dependency draws under system bars but the child does not, the child is
                // switched to match and a new layout is requested; returning true skips measuring
                // in this pass.
                if (ViewCompat.getFitsSystemWindows(dependency) && !ViewCompat.getFitsSystemWindows(view)) {
                    ViewCompat.setFitsSystemWindows(view, true);
                    if (ViewCompat.getFitsSystemWindows(view)) {
                        view.requestLayout();
                        return true;
                    }
                }
                final int size = View.MeasureSpec.getSize(parentHeightMeasureSpec);
                int measuredHeight;
                // A parent spec with no size falls back to the CoordinatorLayout's current height.
                if (size == 0) {
                    measuredHeight = coordinatorLayout.getHeight();
                }
                else {
                    measuredHeight = size;
                }
                // With the default getHeaderHeight the two dependency terms cancel, so a 1920 px
                // parent gives 1920; a subclass reporting a 150 px header on a 400 px dependency
                // gives 1920 - 400 + 150 = 1670.
                int availableHeight = measuredHeight - dependency.getMeasuredHeight() + this.getHeaderHeight(dependency);
                int mode;
                // EXACTLY for MATCH_PARENT; AT_MOST for WRAP_CONTENT.
                if (height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    mode = View.MeasureSpec.EXACTLY;
                }
                else {
                    mode = View.MeasureSpec.AT_MOST;
                }
                coordinatorLayout.onMeasureChild(view, parentWidthMeasureSpec, widthUsed, View.MeasureSpec.makeMeasureSpec(availableHeight, mode), heightUsed);
                return true;
            }
        }
        return false;
    }

    @Override
    protected final void layoutChildSuper(final CoordinatorLayout coordinatorLayout, final View view, final int layoutDirection) {
        final View dependency = this.findDependency(coordinatorLayout.getDependencies(view));
        if (dependency != null) {
            final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)view.getLayoutParams();
            final Rect childBounds = this.childBounds;
            // The slot spans the padded, margined width and starts at the dependency's bottom; its
            // bottom is the layout height plus that bottom, so the slot is a full layout height
            // tall less padding and margins.
            childBounds.set(coordinatorLayout.getPaddingLeft() + layoutParams.leftMargin, dependency.getBottom() + layoutParams.topMargin, coordinatorLayout.getWidth() - coordinatorLayout.getPaddingRight() - layoutParams.rightMargin, coordinatorLayout.getHeight() + dependency.getBottom() - coordinatorLayout.getPaddingBottom() - layoutParams.bottomMargin);
            final WindowInsetsCompat lastWindowInsets = coordinatorLayout.getLastWindowInsets();
            // Side insets are applied only when the layout handles insets and the child does not,
            // so the child stays clear of left and right system bars.
            if (lastWindowInsets != null && ViewCompat.getFitsSystemWindows(coordinatorLayout) && !ViewCompat.getFitsSystemWindows(view)) {
                childBounds.left += lastWindowInsets.getSystemWindowInsetLeft();
                childBounds.right -= lastWindowInsets.getSystemWindowInsetRight();
            }
            final Rect layoutBounds = this.layoutBounds;
            int gravity;
            if ((gravity = layoutParams.gravity) == 0) {
                // Gravity.TOP | Gravity.START
                gravity = 8388659;
            }
            GravityCompat.apply(gravity, view.getMeasuredWidth(), view.getMeasuredHeight(), childBounds, layoutBounds, layoutDirection);
            final int offsetForView = this.getOffsetForView(dependency);
            // Only the final position is lifted by the offset; layoutBounds keeps the unshifted
            // top, which childOffset below relies on.
            view.layout(layoutBounds.left, layoutBounds.top - offsetForView, layoutBounds.right, layoutBounds.bottom - offsetForView);
            // With top gravity and a topMargin of 8, this stores 8, since the overlap shift is not
            // part of layoutBounds.
            this.childOffset = layoutBounds.top - dependency.getBottom();
        }
        else {
            super.layoutChildSuper(coordinatorLayout, view, layoutDirection);
            this.childOffset = 0;
        }
    }

    protected abstract View findDependency(final List<View> dependencies);

    /**
     * Scales the overlap ratio by maxOverlapRatio and clamps to [0, maxOverlapRatio]: with a max
     * of 40, ratio 0.5 gives 20, ratio 1.5 gives 40 and a negative ratio gives 0.
     */
    protected final int getOffsetForView(final View view) {
        if (this.maxOverlapRatio == 0) {
            return 0;
        }
        return MathUtils.clamp((int)(this.getOverlapRatio(view) * this.maxOverlapRatio), 0, this.maxOverlapRatio);
    }

    protected int getHeaderHeight(final View view) {
        return view.getMeasuredHeight();
    }

    /**
     * The default of 1 makes getOffsetForView return the full maxOverlapRatio.
     */
    protected float getOverlapRatio(final View view) {
        return 1.0f;
    }
}
