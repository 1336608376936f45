/*
 * Callback that reports readiness and a camera result with an error message.
 */
package com.priledor.style.picscollage;

public interface CameraCallback {

    boolean isReady();

    void onResult(int cameraId, String errorMessage);

}
