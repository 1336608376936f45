package com.sensetime.stmobile.model;

/**
 * Stand-in for the SenseTime STMobile SDK's STPoint (a face landmark), which ships with a native
 * library that can't load here. Plain data only.
 */
public class STPoint {
    private float x;
    private float y;

    public STPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
