/*
 * CoordinatorLayout behavior that lets the parent lay out the child and then applies offsets
 * through a ViewOffsetHelper created on first layout. An offset set before the first layout is
 * held as pending and applied on the next onLayoutChild.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class ViewOffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    private ViewOffsetHelper viewOffsetHelper;
    private int pendingOffset = 0;
    private int pendingTopOffset = 0;

    public ViewOffsetBehavior() {
    }

    public ViewOffsetBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        layoutChildSuper(parent, child, layoutDirection);

        if (viewOffsetHelper == null) {
            viewOffsetHelper = new ViewOffsetHelper(child);
        }
        // Records the child's freshly laid-out position on every layout, before any pending offset
        // is applied on top.
        viewOffsetHelper.captureInitialPosition();

        // Zero doubles as "nothing pending", so a zero offset requested before layout is not
        // applied.
        if (pendingOffset != 0) {
            viewOffsetHelper.setTopOffset(pendingOffset);
            pendingOffset = 0;
        }
        // The pending value goes into the helper's leftOffset.
        if (pendingTopOffset != 0) {
            ViewOffsetHelper helper = viewOffsetHelper;
            int offset = pendingTopOffset;
            if (helper.leftOffset != offset) {
                helper.leftOffset = offset;
                helper.applyOffsets();
            }
            pendingTopOffset = 0;
        }

        return true;
    }

    protected void layoutChildSuper(CoordinatorLayout parent, V child, int layoutDirection) {
        // Subclasses can override this hook to change how the child is laid out before offsets are
        // applied.
        parent.onLayoutChild(child, layoutDirection);
    }

    /**
     * Before the first layout there is no helper, so the value is stored and false is returned;
     * afterwards the helper's own result is returned.
     */
    public boolean setTopAndBottomOffset(int topAndBottomOffset) {
        if (viewOffsetHelper != null) {
            return viewOffsetHelper.setTopOffset(topAndBottomOffset);
        } else {
            pendingOffset = topAndBottomOffset;
        }
        return false;
    }

    public int getTopAndBottomOffset() {
        // Reads 0 until the first layout, even if a pending offset is waiting.
        return viewOffsetHelper != null ? viewOffsetHelper.topOffset : 0;
    }
}
