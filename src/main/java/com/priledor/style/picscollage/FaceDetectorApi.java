/*
 * Contract for a face detector that can be reset, report its latest result and give its mode.
 */
package com.priledor.style.picscollage;

public interface FaceDetectorApi {

    void reset();

    FilterEngine.DetectResult getResult();

    int getMode();
}
