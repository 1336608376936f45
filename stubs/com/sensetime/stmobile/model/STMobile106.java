package com.sensetime.stmobile.model;

/**
 * Stand-in for the SenseTime STMobile SDK's STMobile106 (one face: its box and 106 landmarks),
 * which ships with a native library that can't load here. Plain data only.
 */
public class STMobile106 {
    private STRect rect;
    private STPoint[] points_array;

    public STMobile106(STRect rect, STPoint[] points) {
        this.rect = rect;
        this.points_array = points;
    }

    public STRect getRect() {
        return rect;
    }

    public STPoint[] getPoints_array() {
        return points_array;
    }
}
