package com.priledor.style.picscollage;

/**
 * Takes the levels set on the beauty panel's seek bars.
 */
public interface BeautyLevelListener {
    void setEyeEnlarge(int level);

    void setFaceLift(int level);

    void setWhiten(int level);
}
