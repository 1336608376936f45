package com.priledor.style.picscollage;

import android.view.SurfaceView;

/**
 * One way of driving the camera flash as a torch. openCamera acquires what it needs and sets the
 * status; turnOn and turnOff switch the light and report whether that worked.
 */
public abstract class FlashController {

    public enum FlashStatus {
        AVAILABLE, UNAVAILABLE, CAMERA_ERROR
    }

    protected FlashStatus status = FlashStatus.UNAVAILABLE;

    public final FlashStatus getStatus() {
        return status;
    }

    /**
     * The preview surface, for the ways that need one to light the flash.
     */
    public abstract void setSurfaceView(SurfaceView surfaceView);

    public abstract boolean openCamera();

    public abstract void closeCamera();

    public abstract boolean turnOn();

    public abstract boolean turnOff();
}
