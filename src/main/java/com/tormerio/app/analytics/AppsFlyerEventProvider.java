/*
 * Receives analytics requests through ContentProvider.call, so other processes of the app can log
 * to AppsFlyer by method name and a Bundle. Each call first checks that analytics is enabled and
 * that the AppsFlyer classes can be loaded, then logs an event or reports a track session. Event
 * logging starts from a default user segment read from ConfigManager, adds the caller's values,
 * optionally logs the current process name in debuggable builds, and sends the result with
 * trackEvent. call returns an empty Bundle in every case, and the data methods are stubs that
 * return null or 0.
 */
package com.tormerio.app.analytics;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.priledor.style.picscollage.HSAnalytics;
import com.priledor.style.picscollage.ConfigManager;
import com.priledor.style.picscollage.AppContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Content provider that forwards AppsFlyer event logging calls when the AppsFlyer SDK is present.
 */

public class AppsFlyerEventProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // No setup is needed here; returning true just marks the provider as loaded.
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Return if disabled.
        if (!HSAnalytics.Delegate.getConfig().isEnabled()) {
            // An empty Bundle is returned whether or not anything was logged, so callers cannot
            // tell the cases apart.
            return new Bundle();
        }

        if (isAppsFlyerAvailable()) {
            // A method name that matches no case is ignored.
            switch (method) {
                case "METHOD_LOG_APPFLYER_EVENT":
                    String eventName = extras.getString("EXTRA_EVENT_ID");
                    // The value must be a Serializable Map such as a HashMap; if it is absent,
                    // null is passed on and only the default segment is sent.
                    Map<String, Object> eventValue = (Map<String, Object>) extras.getSerializable("EXTRA_EVENT_VALUE");
                    logAppsFlyerEvent(eventName, eventValue);
                    break;
                case "METHOD_LOG_APPSFLYER_REPORT_TRACK_SESSION":
                    AppsFlyerLib.getInstance().reportTrackSession(getContext().getApplicationContext());
                    break;
            }
        }
        return new Bundle();
    }

    /**
     * Not cached, so the class check runs again on every call.
     */
    private static boolean isAppsFlyerAvailable() {
        try {
            // Touching the class fails with NoClassDefFoundError when the SDK is missing.
            AppsFlyerLib.class.getName();
            return true;
        } catch (NoClassDefFoundError e) {
            return false;
        }
    }

    private void logAppsFlyerEvent(String eventId, Map<String, Object> eventData) {

        // A new map is built so the caller's map is never changed.
        Map<String, Object> eventValues = new HashMap<>();
        // user segment, "NormalUser" by default.
        eventValues.put("UserSegment", ConfigManager.getString("NormalUser", new String[]{"SegmentName"}));

        // add the caller's values to the event values.
        if (eventData != null && eventData.size() > 0) {
            for (Map.Entry<String, Object> entry : eventData.entrySet()) {
                // put overwrites, so a caller's own "UserSegment" value replaces the default.
                eventValues.put(entry.getKey(), entry.getValue());
            }
        }

        if(AppContext.debuggable){

            // Stays empty when the running process list is null or holds no entry with this pid.
            String process_name = "";
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
            if(list != null){
                for(ActivityManager.RunningAppProcessInfo info : list){
                    if(info.pid == pid){
                        process_name = info.processName;
                        break;
                    }
                }
            }
            Log.d("AppsFlyerTest", "logevent process: " + process_name);
        }

        // send the event to AppsFlyer
        Context context = AppContext.getContext();
        // Uses the context from AppContext, not the provider's own context.
        AppsFlyerLib.getInstance().trackEvent(context, eventId, eventValues);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No data is exposed; only call is used.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
