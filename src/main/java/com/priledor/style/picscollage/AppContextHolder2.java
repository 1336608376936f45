/*
 * Keeps the process Application in a static field and returns it as a Context, throwing a
 * RuntimeException if it is still unset. The private "AcbService" SharedPreferences are opened
 * through that same check.
 */
package com.priledor.style.picscollage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public final class AppContextHolder2 {

    public static Application application;

    public static Context getContext() {
        if (application == null)
            throw new RuntimeException("Please call AcbService.initialize() before use any function.");
        return application;
    }

    public static SharedPreferences getServicePrefs() {
        return getContext().getSharedPreferences("AcbService", Context.MODE_PRIVATE);
    }
}
