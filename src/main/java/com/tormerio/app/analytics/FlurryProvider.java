package com.tormerio.app.analytics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.priledor.style.picscollage.FlurryHelper;
import com.priledor.style.picscollage.HSAnalytics;

import java.util.Map;

/**
 * Forwards Flurry session and event calls made through ContentProvider.call to the FlurryHelper
 * instance, after checking that analytics is enabled. The method string selects start, stop or
 * logEvent, and event data comes from the extras Bundle. call returns an empty Bundle in every
 * case, and the data methods are stubs.
 */
public class FlurryProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Return if disabled.
        if (!HSAnalytics.Delegate.getConfig().isEnabled()) {
            return new Bundle();
        }

        // Comparing from the constant side means a null method matches nothing and is ignored.
        if ("METHOD_START".equals(method)) {
            FlurryHelper.getInstance(getContext()).start();
        } else if ("METHOD_STOP".equals(method)) {
            FlurryHelper.getInstance(getContext()).stop();
        } else if ("METHOD_LOG_EVENT".equals(method)) {
            String eventId = extras.getString("EXTRA_EVENT_ID");
            // A raw Map cast; if the extra is absent, null is passed on to logEvent.
            Map eventValue = (Map) extras.getSerializable("EXTRA_EVENT_VALUE");
            FlurryHelper.getInstance(getContext()).logEvent(eventId, eventValue);
        }
        // An unknown method name falls through to here and does nothing.
        return new Bundle();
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
