package com.priledor.style.picscollage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * The acb_ads_common provider (SessionUris.getSessionUri): the activities' starts and stops
 * (SessionUtils2), the delayed session end (SessionManager2) and the placements' session query
 * (AdPlacementController) reach SessionManager2 here.
 */
public class AdsCommonSessionProvider extends ContentProvider {

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        SessionManager2 manager = SessionManager2.getInstance();
        Bundle result = new Bundle();
        switch (method) {
            case "METHOD_ON_ACTIVITY_START":
                manager.onActivityStart4();
                break;
            case "METHOD_ON_ACTIVITY_STOP":
                manager.onActivityStop4(extras != null && extras.getBoolean("EXTRA_IS_BACK_PRESSED"));
                break;
            case "METHOD_FORCE_END_SESSION":
                manager.forceEndSession3();
                break;
            case "METHOD_IS_SESSION_START":
                result.putBoolean("EXTRA_IS_SESSION_START", manager.sessionStarted);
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
