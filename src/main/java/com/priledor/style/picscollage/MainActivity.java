package com.priledor.style.picscollage;

import android.support.v4.app.Fragment;

/**
 * The camera home: page 0 is the home page (HomeFragment), page 1 the camera. It is the launcher
 * screen, the screen other apps reach through the capture intents, and the one the app's other
 * screens go back to (with FLAG_ACTIVITY_CLEAR_TOP) to take a photo with a chosen filter or sticker.
 */
public class MainActivity extends BaseHomeActivity {

    @Override
    protected Fragment showBottomBar() {
        return new HomeFragment();
    }

    @Override
    protected Fragment createHomeFragment() {
        return new CameraFragment();
    }

    /** The camera page; everything it does is AbstractCameraFragment's. */
    public static final class CameraFragment extends AbstractCameraFragment {
    }
}
