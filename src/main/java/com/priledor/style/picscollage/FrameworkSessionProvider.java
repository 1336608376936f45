package com.priledor.style.picscollage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * The framework_session provider (FrameworkSessionHelper.getSessionUri): the activities' starts and
 * stops (SessionUtils) and the session queries (FrameworkSessionHelper) reach SessionManager here.
 */
public class FrameworkSessionProvider extends ContentProvider {

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        SessionManager manager = SessionManager.getInstance();
        Bundle result = new Bundle();
        switch (method) {
            case "METHOD_ON_ACTIVITY_START":
                manager.onActivityStart3();
                break;
            case "METHOD_ON_ACTIVITY_STOP":
                manager.onActivityStop3(extras != null && extras.getBoolean("EXTRA_IS_BACK_PRESSED"));
                break;
            case "METHOD_FORCE_END_SESSION":
                manager.forceEndSession2();
                break;
            case "METHOD_IS_SESSION_START":
                result.putBoolean("EXTRA_IS_SESSION_START", manager.sessionActive);
                break;
            case "METHOD_GET_CURRENT_SESSION_ID":
                result.putInt(FrameworkSessionHelper.EXTRA_SESSION_ID, manager.sessionId);
                break;
            case "METHOD_GET_FIRST_SESSION_START_TIME":
                result.putLong("EXTRA_TIME", manager.firstSessionStartTime);
                break;
            case "METHOD_GET_TOTAL_USAGE_SECONDS":
                result.putFloat("EXTRA_TOTAL_USAGE_SECONDS", manager.totalUsageSeconds);
                break;
            default:
                return null;
        }
        return result;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
