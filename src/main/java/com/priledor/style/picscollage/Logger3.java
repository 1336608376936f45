/*
 * Prints log messages through android.util.Log only after enable() has turned on the static
 * switch; until then every info, warn and error call is dropped. The one-argument variants pass a
 * null tag. enableDebugMode does not touch that switch. Instead it sends log, JSON-format and
 * crash-in-debug flags to a content provider through ProviderCaller2.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import net.vallara.autopilot.core.AutopilotProvider;

/**
 * 日志类 =》 调用 enable() 后才会打印日志信息到控制台
 */
public final class Logger3 {
    private static boolean enabled;
    public Logger3() {
    }

    public static void info(String tag, String message) {
        print(3, tag, message);
    }

    public static void warn(String tag, String message) {
        print(5, tag, message);
    }

    public static void error(String tag, String message) {
        print(6, tag, message);
    }

    public static void info(String message) {
        print(3, (String)null, message);
    }

    public static void error(String message) {
        print(6, (String)null, message);
    }

    public static void enable() {
        enabled = true;
    }

    /**
     * The Uri comes from AutopilotProvider, and the provider call, with ProviderCaller2's retries,
     * runs synchronously on the calling thread.
     */
    public static void enableDebugMode(Context context) {
        Bundle extras = new Bundle();
        extras.putBoolean("EXTRA_KEY_ENABLE_LOG", true);
        extras.putBoolean("EXTRA_KEY_ENABLE_JSON_FORMAT", true);
        extras.putBoolean("EXTRA_KEY_CRASH_IN_DEBUG", true);
        Uri notifyUri = AutopilotProvider.a(context);
        ProviderCaller2.callProvider(context, notifyUri, "CALL_SET_DEBUG_CONFIG", null, extras);
    }

    private static void print(final int priority, String tag, String message) {
        if(enabled) {
            Log.println(priority, tag, message);
        }

    }


}
