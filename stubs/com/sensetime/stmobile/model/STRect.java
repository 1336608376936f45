package com.sensetime.stmobile.model;

import android.graphics.Rect;

/**
 * Stand-in for the SenseTime STMobile SDK's STRect (a face box), which ships with a native library
 * that can't load here. Plain data only.
 */
public class STRect {
    private int left;
    private int top;
    private int right;
    private int bottom;

    public STRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public Rect getRect() {
        return new Rect(left, top, right, bottom);
    }
}
