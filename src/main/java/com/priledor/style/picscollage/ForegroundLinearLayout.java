/*
 * A linear layout that draws a foreground drawable over its children, placed inside the view by a
 * gravity value. Changes to the drawable, its gravity, layout or size only set boundsChanged;
 * draw() then recomputes the drawable's bounds once and clears the flag. State, hotspot and
 * jump-to-state calls are forwarded to the drawable so stateful and ripple foregrounds follow the
 * view's state.
 */
package com.priledor.style.picscollage;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

public class ForegroundLinearLayout extends BaseLinearLayout
{
    private Drawable foregroundDrawable;
    /**
     * Reused on each bounds pass to avoid allocating during draw: one holds the area the drawable
     * may occupy, the other the rectangle Gravity.apply places it in.
     */
    private final Rect contentBounds = new Rect();
    private final Rect resolvedBounds = new Rect();
    private int foregroundGravity = 119;
    /**
     * When true, the foreground area is the whole view; when false, it is inset by the view's
     * padding.
     */
    protected boolean foregroundInsidePadding = true;
    /**
     * Dirty flag set by anything that can move or resize the foreground and cleared only in
     * draw().
     */
    boolean boundsChanged = false;

    public ForegroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Gravity is read before the drawable so setForeground already sees the styled gravity.
        // The array is recycled once all three attributes are read.
        TypedArray array = ThemedAttributes.obtainStyledAttributes(context, attrs, WidgetResources.Styleable.ForegroundLinearLayout, defStyleAttr, 0);
        this.foregroundGravity = array.getInt(WidgetResources.Styleable.ForegroundLinearLayout_android_foregroundGravity, this.foregroundGravity);
        Drawable drawable = array.getDrawable(WidgetResources.Styleable.ForegroundLinearLayout_android_foreground);
        if (drawable != null)
        {
            this.setForeground(drawable);
        }

        this.foregroundInsidePadding = array.getBoolean(WidgetResources.Styleable.ForegroundLinearLayout_foregroundInsidePadding, true);
        array.recycle();
    }

    public ForegroundLinearLayout(Context context)
    {
        this(context, (AttributeSet)null);
    }

    public ForegroundLinearLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    @Override
    public int getForegroundGravity()
    {
        return this.foregroundGravity;
    }

    @Override
    public void setForegroundGravity(int gravity)
    {
        // The equality check uses the caller's value as given, before the start and top defaults
        // are added.
        if (this.foregroundGravity != gravity)
        {
            // Default to start when no horizontal gravity is set
            if ((8388615 & gravity) == 0)
            {
                gravity |= 8388611;
            }

            // Default to top when no vertical gravity is set
            if ((gravity & 112) == 0)
            {
                gravity |= 48;
            }

            this.foregroundGravity = gravity;
            // Marks the bounds for recomputation, then requests layout and a redraw so the new
            // placement shows.
            this.boundsChanged = true;
            if (this.foregroundGravity == 119 && this.foregroundDrawable != null)
            {
                Rect padding = new Rect();
                this.foregroundDrawable.getPadding(padding);
            }

            this.requestLayout();
            this.invalidate();
        }

    }

    @Override
    protected boolean verifyDrawable(Drawable drawable)
    {
        // The foreground uses this view as its callback, so it must be accepted here for its
        // invalidations and scheduled frames to take effect.
        return super.verifyDrawable(drawable) || drawable == this.foregroundDrawable;
    }

    @Override
    public void jumpDrawablesToCurrentState()
    {
        super.jumpDrawablesToCurrentState();
        if (this.foregroundDrawable != null)
        {
            // Skips any state-transition animation in the foreground, matching the children.
            this.foregroundDrawable.jumpToCurrentState();
        }

    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        // Only stateful drawables get the view's state, for example a pressed selector.
        if (this.foregroundDrawable != null && this.foregroundDrawable.isStateful())
        {
            this.foregroundDrawable.setState(this.getDrawableState());
        }

    }

    @Override
    public void setForeground(Drawable drawable)
    {
        if (this.foregroundDrawable != drawable)
        {
            // The old drawable is detached from this view and its scheduled frames are cancelled,
            // so it stops redrawing the layout.
            if (this.foregroundDrawable != null)
            {
                this.foregroundDrawable.setCallback(null);
                this.unscheduleDrawable(this.foregroundDrawable);
            }

            this.foregroundDrawable = drawable;
            this.boundsChanged = true;
            if (drawable != null)
            {
                // View groups skip drawing by default, so without this draw() would never paint
                // the foreground.
                this.setWillNotDraw(false);
                drawable.setCallback(this);
                if (drawable.isStateful())
                {
                    drawable.setState(this.getDrawableState());
                }

                if (this.foregroundGravity == 119)
                {
                    Rect padding = new Rect();
                    drawable.getPadding(padding);
                }
            }
            else
            {
                // With no foreground left, the layout returns to not drawing itself.
                this.setWillNotDraw(true);
            }

            this.requestLayout();
            this.invalidate();
        }

    }

    @Override
    public Drawable getForeground()
    {
        return this.foregroundDrawable;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // The OR keeps a pending true from an earlier change even when this layout pass itself
        // reports no change.
        this.boundsChanged = changed | this.boundsChanged;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.boundsChanged = true;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // The children are drawn first, so the foreground appears on top of them.
        super.draw(canvas);
        if (this.foregroundDrawable != null)
        {
            Drawable foreground = this.foregroundDrawable;
            if (this.boundsChanged)
            {
                this.boundsChanged = false;
                Rect container = this.contentBounds;
                Rect bounds = this.resolvedBounds;
                // The width and height come from the view's edges, so the area is in the view's
                // own coordinates starting at 0,0.
                int width = this.getRight() - this.getLeft();
                int height = this.getBottom() - this.getTop();
                if (this.foregroundInsidePadding)
                {
                    container.set(0, 0, width, height);
                }
                else
                {
                    // For example, a 100×50 view with padding 10 on every side yields the area
                    // (10, 10, 90, 40).
                    container.set(this.getPaddingLeft(), this.getPaddingTop(), width - this.getPaddingRight(), height - this.getPaddingBottom());
                }

                // The drawable's intrinsic size and the gravity place it inside the area.
                Gravity.apply(this.foregroundGravity, foreground.getIntrinsicWidth(), foreground.getIntrinsicHeight(), container, bounds);
                foreground.setBounds(bounds);
            }

            foreground.draw(canvas);
        }

    }

    @Override
    @TargetApi(21)
    public void drawableHotspotChanged(float x, float y)
    {
        // On API 21 and later, the touch point is passed on, so a ripple foreground spreads from
        // where the view was touched.
        super.drawableHotspotChanged(x, y);
        if (this.foregroundDrawable != null)
        {
            this.foregroundDrawable.setHotspot(x, y);
        }

    }
}
