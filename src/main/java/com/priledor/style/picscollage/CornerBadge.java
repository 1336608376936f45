package com.priledor.style.picscollage;

import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * Placement record for one badge: its drawable, its corner and an offset. New badges start visible
 * with offset 0.
 */
public final class CornerBadge {
    public int     index;
    public Drawable  drawable;
    public Corner    corner;
    public int       offset;
    public boolean visible;

    /**
     * Each constant holds the Gravity flags for its corner. The middle rows use CENTER_VERTICAL,
     * so every badge stays on the left or right edge.
     */
    public enum Corner {
        LEFT_TOP(Gravity.LEFT | Gravity.TOP),
        LEFT_CENTER(Gravity.LEFT | Gravity.CENTER_VERTICAL),
        LEFT_BOTTOM(Gravity.LEFT | Gravity.BOTTOM),
        RIGHT_TOP(Gravity.RIGHT | Gravity.TOP),
        RIGHT_CENTER(Gravity.RIGHT | Gravity.CENTER_VERTICAL),
        RIGHT_BOTTOM(Gravity.RIGHT | Gravity.BOTTOM);

        int gravity;

        Corner(int gravity) {
            this.gravity = gravity;
        }
    }

    private CornerBadge( int index,  Drawable drawable,  Corner corner, byte b) {
        this.offset = 0;
        this.visible = true;
        this.index = index;
        this.drawable = drawable;
        this.corner = corner;
        this.offset = 0;
    }

    public CornerBadge( int index,  Drawable drawable,  Corner corner) {
        this(index, drawable, corner, (byte) 0);
    }
}
