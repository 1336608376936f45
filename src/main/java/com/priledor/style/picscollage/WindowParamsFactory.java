package com.priledor.style.picscollage;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

public final class WindowParamsFactory {
    /**
     * Builds params anchored at the top-left, with width and height used as given.
     */
    public static WindowManager.LayoutParams createWindowParams( Context context, int width, int height, boolean focusable) {
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = 17039912;// extend out screen
        // Only FLAG_NOT_FOCUSABLE is cleared; every other base flag stays as set above.
        if (focusable) {
            lp.flags &= (~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
        // An Activity context gets a normal application window. Any other context needs a window
        // type chosen by API level and maker.
        if(context != null && context instanceof Activity){
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        }else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            // The maker check ignores case.
            if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                lp.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                lp.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        }else {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        lp.format = PixelFormat.RGBA_8888;
        // START|TOP makes the params' x and y count from the top-left corner.
        lp.gravity = Gravity.START | Gravity.TOP;
        lp.width = width;
        lp.height = height;
        return lp;
    }

    /**
     * Follows the same type rules as createWindowParams but has no Activity branch, so the result
     * is never TYPE_APPLICATION.
     */
    public static WindowManager.LayoutParams createFullscreenParams() {
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.flags = 201327616;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                lp.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                lp.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            lp.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        lp.screenOrientation = 1;
        lp.format = PixelFormat.RGBA_8888;
        lp.width = -1;
        lp.height = -1;
        return lp;
    }
}
