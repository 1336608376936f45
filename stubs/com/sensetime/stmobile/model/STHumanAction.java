package com.sensetime.stmobile.model;

/**
 * Stand-in for the SenseTime STMobile SDK's STHumanAction (the faces found in one image), which
 * ships with a native library that can't load here. Plain data only: nothing here detects faces.
 */
public class STHumanAction {
    private STMobile106[] mobileFaces;

    public STHumanAction(STMobile106[] faces) {
        this.mobileFaces = faces;
    }

    public STMobile106[] getMobileFaces() {
        return mobileFaces;
    }
}
