package com.priledor.style.picscollage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lantavel.colorcam.widget.CameraImageButton;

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

    /** The camera page; everything it does is AbstractCameraFragment's, over its own layout. */
    public static final class CameraFragment extends AbstractCameraFragment {
        @Override
        protected void bindViews(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
            rootView = (ViewGroup) inflater.inflate(R.layout.camera_page, parent, false);
            homeButton = (CameraImageButton) rootView.findViewById(R.id.camera_home);
            super.bindViews(inflater, parent, savedInstanceState);
        }
    }
}
