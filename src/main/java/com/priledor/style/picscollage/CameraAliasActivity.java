/*
 * Empty activity that SetDefaultCameraActivity enables only while launching the camera chooser.
 */
package com.priledor.style.picscollage;

import android.app.Activity;
import android.os.Bundle;

public class CameraAliasActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
