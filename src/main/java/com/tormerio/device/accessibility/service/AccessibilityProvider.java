/*
 * Answers one call method, "ACCESSIBILITY_AVAILABLE", with a bundle that stores under that same
 * key whether the accessibility service reports itself connected. Any other method name gets an
 * empty bundle. Query, insert, getType, update and delete return null or zero.
 */
package com.tormerio.device.accessibility.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tormerio.devicemonitor.accessibility.HSAccessibilityService;

public class AccessibilityProvider extends ContentProvider {
    @Override
    public Bundle call(final String method, final String arg, final Bundle extras) {
        final Bundle result = new Bundle();
        // A string switch throws NullPointerException when method is null.
        switch (method) {
            case "ACCESSIBILITY_AVAILABLE":
                result.putBoolean(method, HSAccessibilityService.isConnected());
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public String getType(final Uri uri) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Returning false reports that the provider did not load. Nothing in call depends on setup
        // done here.
        return false;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues contentValues) {
        return null;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
        return null;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(final Uri uri, final ContentValues contentValues, final String selection, final String[] selectionArgs) {
        return 0;
    }
}
