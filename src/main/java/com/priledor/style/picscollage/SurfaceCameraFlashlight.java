package com.priledor.style.picscollage;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

/**
 * Torch driver that needs a live preview. The camera is bound to the SurfaceView's holder and its
 * preview is restarted when the surface changes.
 */
public class SurfaceCameraFlashlight extends FlashController implements Callback {
    private static final String TAG = "com.priledor.style.picscollage.cxh";

    private Camera		 	camera 		= null;
    private SurfaceView 	surfaceView;

    @Override
    public final boolean openCamera() {
		Logger.debug(TAG, "openCamera");
    	if(camera != null) {
    		return true;
    	} else {
    		// Reset before opening so a failed open leaves UNAVAILABLE or CAMERA_ERROR, never an
    		// earlier AVAILABLE.
    		status = FlashStatus.UNAVAILABLE;
    	}

		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			status = FlashStatus.CAMERA_ERROR;
			e.printStackTrace();
			return false;
		}

		try {
			Parameters parameters = camera.getParameters();
			// With null parameters torch support goes unchecked and status stays UNAVAILABLE, yet
			// the preview is still started and true returned.
			if (parameters != null) {
				List<String> supportedFlashModes = parameters.getSupportedFlashModes();

				if(supportedFlashModes != null && supportedFlashModes.contains(Parameters.FLASH_MODE_TORCH)){
					status = FlashStatus.AVAILABLE;
				} else {
					return false;
				}
			}
		} catch(Exception e){
			e.printStackTrace();
			return false;
		}

		// setSurfaceView must come before openCamera, or surfaceView is null here.
		restartPreview(surfaceView.getHolder());

		return true;
    }

    @Override
    public final void closeCamera() {
		Logger.debug(TAG, "closeCamera");
		if(camera == null) {
			return;
		}

		// Detached first so later surface callbacks no longer reach a camera being released.
		if(surfaceView != null && surfaceView.getHolder() != null) {
			surfaceView.getHolder().removeCallback(this);
		}

		camera.setPreviewCallback(null);
		camera.stopPreview();

		try {
			camera.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		camera = null;
    }
 
    @Override
    public final boolean turnOn() {
    	Logger.debug(TAG, "turnOn");
		if(camera == null) {
			return false;
		}

		try {
			Parameters parameters = camera.getParameters();
			if(parameters != null) {
				List<String> supportedFlashModes = parameters.getSupportedFlashModes();

				if(supportedFlashModes != null && supportedFlashModes.contains(Parameters.FLASH_MODE_TORCH)) {
					parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
					camera.setParameters(parameters);

					// Times startPreview for the debug log only. Nanoseconds / 1,000,000 gives ms,
					// e.g. 12,500,000 ns logs 12.5 ms.
					long startTime = System.nanoTime();
					camera.startPreview();
					long allTime = System.nanoTime() - startTime;
					Logger.debug(TAG, "Start preview time: " + allTime / 1000000F + " ms");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
    }
 
    @Override
    public final boolean turnOff() {
    	Logger.debug(TAG, "turnOff");
		if(camera == null) {
			return false;
		}

		try {
			Parameters parameters = camera.getParameters();
			if (parameters != null) {
				List<String> supportedFlashModes = parameters.getSupportedFlashModes();

				// Preview keeps running; only the flash mode changes, so turnOn can relight
				// without reopening.
				if (supportedFlashModes != null && supportedFlashModes.contains(Parameters.FLASH_MODE_OFF)) {
					parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
					camera.setParameters(parameters);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
    }

    public final void initSurfaceView() {
    	if(surfaceView == null) return;
    	
    	Logger.debug(TAG, "initSurfaceView");
    	surfaceView.getHolder().addCallback(this);
    	// Camera preview surfaces need PUSH_BUFFERS before Honeycomb; later versions ignore it.
    	surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    	Logger.debug(TAG, "initSurfaceView end");
	}

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	Logger.debug(TAG, "surfaceChanged");
        // Before Honeycomb, size or format changes do not restart the preview.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) { return; }
        restartPreview(holder);
    }

	private void restartPreview(SurfaceHolder holder) {
		Logger.debug(TAG, "restartPreview");
		// stopPreview can throw when no preview runs. That is ignored so the display can still be
		// set and the preview started.
		try {
		    camera.stopPreview();
		} catch (Exception e) {
			Logger.debug(TAG, "Error stopping camera preview: " + e.getMessage());
		}

		try {
			camera.setPreviewDisplay(holder);
		    camera.startPreview();
		} catch (Exception e) {
			Logger.debug("com.tormerio.flashlight", "Error starting camera preview: " + e.getMessage());
		}
	}

	@Override
    public void surfaceCreated(SurfaceHolder holder) {
		Logger.debug(TAG, "surfaceCreated");
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
 
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.debug(TAG, "surfaceDestroyed");
		// After this release, turnOn and turnOff return false until openCamera runs again.
		if(camera == null) {
			return;
		}

		if(surfaceView != null && surfaceView.getHolder() != null) {
			surfaceView.getHolder().removeCallback(this);
		}

		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
    }

	@Override
	public final void setSurfaceView(SurfaceView surfaceView) {
		Logger.debug(TAG, "setSurfaceView");
		// An open camera is moved to the new holder at once; its preview is not restarted here.
		this.surfaceView = surfaceView;
		if (camera != null){
			try {
				camera.setPreviewDisplay(this.surfaceView.getHolder());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
