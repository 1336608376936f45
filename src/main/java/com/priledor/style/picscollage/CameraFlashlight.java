package com.priledor.style.picscollage;

import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceView;

import java.util.List;

/**
 * Flash driver on the legacy Camera API. It sets FLASH_MODE_ON and keeps the flash firing by
 * restarting preview and autofocus on a background thread.
 */
public final class CameraFlashlight extends FlashController {

	Camera camera = null;
	boolean autoFocusing = true;

	@Override
	public final void setSurfaceView(SurfaceView surfaceView) {
		
	}

	@Override
	public final boolean openCamera() {
		return acquireCamera();
	}

	@Override
	public final void closeCamera() {
		if(camera == null) return;
		
		try{ camera.release(); 
		}catch(Exception e){ e.printStackTrace(); };
		
		camera = null;
	}

	@Override
	public final boolean turnOn() {
		autoFocusing = true;

		if(camera != null) {
			try {
				Camera.Parameters flashParams = camera.getParameters();
				if(flashParams != null) {
					List<String> modes = flashParams.getSupportedFlashModes();
					if(modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
						
						flashParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
						camera.setParameters(flashParams);
						camera.startPreview();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Keeps restarting the preview and autofocus until turned off or an error occurs
		Thread backgroundThread =  new Thread() {
			public final void run() {
				// Each pass restarts preview and autofocus every 50 ms. Any exception, including
				// camera being null or already released, clears autoFocusing and ends the thread.
				while (autoFocusing) {
					try {
						camera.startPreview();
						camera.autoFocus(null);

						Thread.sleep(50);
					} catch (Exception e) {
						autoFocusing = false;
						e.printStackTrace();
						break;
					}
				}
			}
		};
		backgroundThread.start();

		return true;
	}

	@Override
	public final boolean turnOff() {
		// Cleared first so the loop thread stops at its next check of the flag.
		autoFocusing = false;

		if(camera != null) {
			try {
				Camera.Parameters flashParams = camera.getParameters();
				if(flashParams != null) {
					List<String> modes = flashParams.getSupportedFlashModes();
					if(modes != null && modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
						
						flashParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(flashParams);
						camera.stopPreview();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return true;
	}
	
	private boolean acquireCamera() {
		if(camera != null) { return true; }
		
		// Stays UNAVAILABLE unless the flash mode check below succeeds.
		status = FlashStatus.UNAVAILABLE;
		
		try { camera = Camera.open();
		
			// Camera.open() returns null when there is no back-facing camera. Each index is then
			// tried in order and the first camera that opens is kept.
			if(camera == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
				int cameraCount = Camera.getNumberOfCameras();
				for(int loop = 0; loop < cameraCount; loop++){
					camera = Camera.open(loop);
					if(camera != null){
						break;
					}
				}
			}
		
		} catch (RuntimeException e) {
			status = FlashStatus.CAMERA_ERROR;
			e.printStackTrace();
			return false;
		}

		if (camera == null) {
			status = FlashStatus.UNAVAILABLE;
			return false;
		}

		try {
			Camera.Parameters flashParams = camera.getParameters();
			if(flashParams != null) {
				List<String> modes = flashParams.getSupportedFlashModes();
				if(modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
					
					status = FlashStatus.AVAILABLE;
					return true;
				}
				// The camera stays held even though false is returned; closeCamera releases it.
				return false;
			}
			
		} catch (RuntimeException e) {
			e.printStackTrace();
			return false;
		}

		// Reached only when getParameters returns null. The camera counts as acquired while status
		// stays UNAVAILABLE.
		return true;
	}
}
