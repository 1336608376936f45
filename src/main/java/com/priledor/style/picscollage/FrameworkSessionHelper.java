/*
 * Queries session state from a content provider by passing a method name to Reply.call and reading
 * one typed extra from the returned Bundle. The provider's authority is the app package name plus
 * ".framework_session". Each getter builds the URI from AppContext and falls back to false, 0 or
 * 0.0f when the call yields no Bundle. A caller therefore cannot tell a missing reply from a real
 * zero or false value. forceEndSession sends its method name and ignores any reply.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public final class FrameworkSessionHelper {
    private static final String METHOD_IS_SESSION_START = "METHOD_IS_SESSION_START";
    private static final String EXTRA_IS_SESSION_START = "EXTRA_IS_SESSION_START";
    private static final String METHOD_GET_TOTAL_USAGE_SECONDS = "METHOD_GET_TOTAL_USAGE_SECONDS";
    private static final String EXTRA_TOTAL_USAGE_SECONDS = "EXTRA_TOTAL_USAGE_SECONDS";
    private static final String METHOD_GET_FIRST_SESSION_START_TIME = "METHOD_GET_FIRST_SESSION_START_TIME";
    private static final String EXTRA_TIME = "EXTRA_TIME";
    private static final String METHOD_GET_CURRENT_SESSION_ID = "METHOD_GET_CURRENT_SESSION_ID";
    /**
     * Unlike the other method and extra keys, this one is package-visible, so other classes in
     * this package can read the session id extra from a Bundle.
     */
    static final String EXTRA_SESSION_ID = "EXTRA_SESSION_ID";
    private static final String METHOD_FORCE_END_SESSION = "METHOD_FORCE_END_SESSION";

    public static boolean isSessionStart() {
        Uri uri = getSessionUri(AppContext.getContext());
        Bundle bundle = Reply.call(uri, METHOD_IS_SESSION_START, null);
        if (bundle == null) {
            return false;
        } else {
            return bundle.getBoolean(EXTRA_IS_SESSION_START);
        }
    }

    public static long getFirstSessionStartTime() {
        Uri uri = getSessionUri(AppContext.getContext());
        Bundle bundle = Reply.call(uri, METHOD_GET_FIRST_SESSION_START_TIME, null);
        if (bundle == null) {
            return 0;
        } else {
            return bundle.getLong(EXTRA_TIME);
        }
    }

    public static float getTotalUsageSeconds() {
        Uri uri = getSessionUri(AppContext.getContext());
        Bundle bundle = Reply.call(uri, METHOD_GET_TOTAL_USAGE_SECONDS, null);
        if (bundle == null) {
            return 0.0f;
        } else {
            return bundle.getFloat(EXTRA_TOTAL_USAGE_SECONDS);
        }
    }

    public static int getCurrentSessionId() {
        Uri uri = getSessionUri(AppContext.getContext());
        Bundle bundle = Reply.call(uri, METHOD_GET_CURRENT_SESSION_ID, null);
        if (bundle == null) {
            return 0;
        } else {
            return bundle.getInt(EXTRA_SESSION_ID);
        }
    }

    public static void forceEndSession() {
        Uri uri = getSessionUri(AppContext.getContext());
        Reply.call(uri, FrameworkSessionHelper.METHOD_FORCE_END_SESSION, null);
    }

    public static Uri getSessionUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".framework_session");
    }
}
