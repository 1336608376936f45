package com.priledor.style.picscollage;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import java.util.List;

/**
 * Gives a short flash pulse. turnOn sets FLASH_MODE_ON and runs preview and autofocus; a
 * main-thread message 100 ms later sets FLASH_MODE_OFF.
 */
public final class HandlerFlashlight extends FlashController {

	Camera camera = null;

	private Handler handler = new Handler(Looper.getMainLooper()) {
		public final void handleMessage(Message msg) {
			// The message can arrive after turnOff released the camera, leaving nothing to switch
			// off.
			if(camera == null) return;
			
			try {
				Camera.Parameters flashParams = camera.getParameters();
				if(flashParams != null) {
					List<String> modes = flashParams.getSupportedFlashModes();
					if(modes != null && modes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
						flashParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(flashParams);
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	};

	@Override
	public final void setSurfaceView(SurfaceView surfaceView) {
		
	}

	@Override
	public final boolean openCamera() {
		return acquireCamera();
	}

	@Override
	public final void closeCamera() {
		releaseCamera();
	}

	@Override
	public final boolean turnOn() {
		// Opens the camera on demand, so turnOn works without a prior openCamera.
		if(! acquireCamera()) {
			return false;
		}

		if(camera != null) {
			// set flash parameter, may cause exception
			try {
				Camera.Parameters flashParams = camera.getParameters();
				if(flashParams != null) {
					List<String> modes = flashParams.getSupportedFlashModes();
					if(modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
						flashParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
						camera.setParameters(flashParams);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			camera.startPreview();
			camera.autoFocus(null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The 100 ms delay bounds the pulse. handleMessage ignores the what value 0.
		handler.sendEmptyMessageDelayed(0, 100);

		return true;
	}

	@Override
	public final boolean turnOff() {
		// Releases the camera outright instead of only setting the flash mode; the next turnOn
		// reopens it.
		releaseCamera();

		return true;
	}
	
	private boolean acquireCamera() {
		if(camera != null) {
			return true;
		}
		
		status = FlashStatus.UNAVAILABLE;
		
		try { camera = Camera.open();
		
		} catch (RuntimeException e) {
			status = FlashStatus.CAMERA_ERROR;
			e.printStackTrace();
			return false;
		}

		// AVAILABLE is set without checking flash modes. turnOn then skips the mode when
		// FLASH_MODE_ON is absent.
		status = FlashStatus.AVAILABLE;
		return true;
	}

	private void releaseCamera() {
		if(camera == null) {
			return;
		}

		try{
			camera.release();
		}catch(Exception e){
			e.printStackTrace();
		}
		camera = null;
		return;
	}
}
