/*
 * Requests the camera permission from the fragment only when it is not already held, using request
 * code 0; onPermissionResult ignores any other code and passes the grant results to
 * PermissionUtils.verifyPermissions, discarding its return value.
 */
package com.priledor.style.picscollage;

import android.Manifest;
import android.content.Context;

/**
 * Helper to ask camera permission.
 */
final class CameraPermissionHelper {
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    static void requestCameraPermission(AbstractCameraFragment fragment) {
        if (!PermissionUtils.hasPermissions((Context) fragment.getActivity(), CAMERA_PERMISSIONS)) {
            // Code 0 here must match the check in onPermissionResult.
            fragment.requestPermissions(CAMERA_PERMISSIONS, 0);
        }
    }

    static void onPermissionResult(int requestCode, int[] grantResults) {
        if (requestCode != 0) {
            return;
        }
        PermissionUtils.verifyPermissions(grantResults);
    }
}
