package com.tormerio.device.monitor.usage.query;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.priledor.style.picscollage.PackageScores;
import com.priledor.style.picscollage.UsageDataHelper;

/**
 * Serves the collected app usage to the app's other processes: a query on the "query_app_usage"
 * path gives each package of the selection (a quoted, comma-separated package list) with its
 * scores, and the call "GET_MOBILE_USAGE_TOTAL" gives the mobile data used between the extras'
 * startTime and endTime. Its address is the package name followed by this class's name.
 */
public class AppUsageProvider extends ContentProvider {

    private static final String PATH_QUERY_APP_USAGE = "query_app_usage";
    private static final String METHOD_GET_MOBILE_USAGE_TOTAL = "GET_MOBILE_USAGE_TOTAL";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (PATH_QUERY_APP_USAGE.equals(uri.getLastPathSegment())) {
            return PackageScores.queryPackageScores(selection);
        }
        return null;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        if (METHOD_GET_MOBILE_USAGE_TOTAL.equals(method) && extras != null) {
            result.putLong(METHOD_GET_MOBILE_USAGE_TOTAL, UsageDataHelper.getInstance()
                    .queryMobileUsage(extras.getLong("startTime"), extras.getLong("endTime")));
        }
        return result;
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
