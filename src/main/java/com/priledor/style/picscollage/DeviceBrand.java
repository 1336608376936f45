/*
 * Brand flags, each computed once at class load by comparing Build.BRAND, or for one flag
 * Build.MANUFACTURER, case-insensitively against a fixed name. The literal is the receiver, so a
 * null build value yields false rather than throwing.
 */
package com.priledor.style.picscollage;

import android.os.Build;

public final class DeviceBrand {

	public static final boolean isGoogle = "Google".equalsIgnoreCase(Build.BRAND);

	public static final boolean isSamsung = "Samsung".equalsIgnoreCase(Build.BRAND);

	/**
	 * && binds tighter than ||, so the MANUFACTURER test counts only when the device is not a
	 * Google one.
	 */
	public static final boolean isBrandUnset = "".equalsIgnoreCase(Build.BRAND)

			|| !isGoogle && "".equalsIgnoreCase(Build.MANUFACTURER);

	public static final boolean isBlankBrand1 = "".equalsIgnoreCase(Build.BRAND);

	public static final boolean isBlankBrand2 = "".equalsIgnoreCase(Build.BRAND);

	public static final boolean isSony = "Sony".equalsIgnoreCase(Build.BRAND);

	public static final boolean isMotorola = "Motorola".equalsIgnoreCase(Build.BRAND);

	public static final boolean isLenovo = "Lenovo".equalsIgnoreCase(Build.BRAND);

	public static final boolean isBlankBrand3 = "".equalsIgnoreCase(Build.BRAND);

	public static final boolean isBlankBrand4 = "".equalsIgnoreCase(Build.BRAND);

	public static final boolean isBlankBrand5 = "".equalsIgnoreCase(Build.BRAND);

	public static final boolean isBlankBrand6 = "".equalsIgnoreCase(Build.BRAND);

	public static final boolean isVivo = "Vivo".equalsIgnoreCase(Build.BRAND);

}
