/*
 * Stand-in for the Autopilot SDK's content provider (net.vallara.autopilot.core.AutopilotProvider),
 * the maker's remote A/B-testing and event service, which is not served by any registry. Here no
 * Autopilot server is reachable: every call is answered with an empty reply, so a variation
 * request carries no value and the callers fall back to their defaults, and events are dropped.
 */
package net.vallara.autopilot.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class AutopilotProvider extends ContentProvider {

    /** The provider's address in this app: "content://PACKAGE.net.vallara.autopilot.AutopilotProvider". */
    public static Uri a(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".net.vallara.autopilot.AutopilotProvider");
    }

    /** The same provider, as the activity lifecycle calls address it. */
    public static Uri b(Context context) {
        return a(context);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        return new Bundle();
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
