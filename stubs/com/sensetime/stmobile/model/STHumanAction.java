package com.sensetime.stmobile.model;

import com.priledor.style.picscollage.FilterEngine;

/**
 * Stand-in for the SenseTime STMobile SDK's STHumanAction (the faces found in one image), which
 * ships with a native library that can't load here. Plain data only: nothing here detects faces.
 * The app hands it around as its own detection result, so it is one here too.
 */
public class STHumanAction extends FilterEngine.DetectResult {
    private STMobile106[] mobileFaces;

    public STHumanAction(STMobile106[] faces) {
        this.mobileFaces = faces;
    }

    public STMobile106[] getMobileFaces() {
        return mobileFaces;
    }

    @Override
    public int getFaceCount() {
        return mobileFaces != null ? mobileFaces.length : 0;
    }
}
