package com.priledor.style.picscollage;

// Maps each mode constant to the case index used by the fragment's switch.
final class AbstractCameraFragment$20 {
	/**
	 * Sized to the number of modes. A slot that is never set stays 0 and matches no case.
	 */
	static final int[] modeIndexMap = new int[CameraSettings.Mode.values().length];

	static {
		// A missing mode constant is skipped, so the remaining entries still load.
		try {
			modeIndexMap[CameraSettings.Mode.FIRST - 1] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			modeIndexMap[CameraSettings.Mode.SECOND - 1] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			modeIndexMap[CameraSettings.Mode.THIRD - 1] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
