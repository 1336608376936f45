package com.priledor.style.picscollage;

import android.os.IBinder;
import android.view.SurfaceView;

import java.lang.reflect.Method;

/**
 * Drives the flash through the hardware system service reached by reflection instead of the Camera
 * API, so no surface is needed.
 */
public final class HardwareFlashlight extends FlashController {

	private Object		hardwareService 	= null;
	private Method		setFlashlightMethod = null;
	
	@Override
	public final void setSurfaceView(SurfaceView surfaceView) {
	}

	@Override
	public final boolean openCamera() {
		try {
			// Set up front so every early return leaves UNAVAILABLE.
			status = FlashStatus.UNAVAILABLE;

			Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
			if (serviceManagerClass == null) {
				return false;
			}

			Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
        	
        	Object hardwareServiceObject = getServiceMethod.invoke(null, "hardware");
        	if(hardwareServiceObject == null) {
        		return false;
        	}

        	// getService yields a raw IBinder. Stub.asInterface wraps it in an object exposing
        	// setFlashlightEnabled.
        	Class<?> hardwareServiceStubClass = Class.forName("android.os.IHardwareService$Stub");
        	if(hardwareServiceStubClass == null) {
        		return false;
        	}
        	
        	Method asInterfaceMethod = hardwareServiceStubClass.getMethod("asInterface", IBinder.class);
        	if(asInterfaceMethod == null) {
        		return false;
        	}
        	
        	hardwareService = asInterfaceMethod.invoke(null, (IBinder) hardwareServiceObject);
        	if(hardwareService == null) {
        		return false;
        	}
        	
        	Class<?> hardServiceClass = hardwareService.getClass();
        	if(hardServiceClass == null) {
        		return false;
        	}
        	
        	setFlashlightMethod = hardServiceClass.getMethod("setFlashlightEnabled", boolean.class);
        	
        	if(setFlashlightMethod == null) {
        		return false;
        	}
        	
        	status = FlashStatus.AVAILABLE;
        	return true;
        	
		} catch (Exception e) {
			status = FlashStatus.UNAVAILABLE;
		}
		
		return false;
	}

	@Override
	public final void closeCamera() {
		// Only drops the references and does not switch the flash off; call turnOff first if it is
		// lit.
		hardwareService = null;
		setFlashlightMethod = null;

		return;
	}
	
	@Override
	public final boolean turnOn() {
		// With no resolved method, because openCamera was not called or failed, both switches do
		// nothing and still return true.
		if(setFlashlightMethod != null){
			try {
				setFlashlightMethod.invoke(hardwareService, true);
			} catch (Exception e) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	public final boolean turnOff() {
		if(setFlashlightMethod != null){
			try {
				setFlashlightMethod.invoke(hardwareService, false);
			} catch (Exception e) {
				return false;
			}
		}
		
		return true;
	}
}
