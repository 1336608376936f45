package net.vallara;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * The ad SDK's provider for state every process must share. METHOD_WRITE_IAB_GDPR_PREFERENCE
 * stores the GDPR state where ad networks read it, as the IAB consent framework keys in the
 * app's default preferences.
 */
public class AcbAdsProvider extends ContentProvider {
    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".acbads/");
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"METHOD_WRITE_IAB_GDPR_PREFERENCE".equals(method) || extras == null) {
            return null;
        }
        boolean gdprUser = extras.getBoolean("isGdprUser");
        boolean granted = extras.getBoolean("isGdprConsentGranted");
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit()
                .putString("IABConsent_SubjectToGDPR", gdprUser ? "1" : "0")
                .putBoolean("IABConsent_CMPPresent", true)
                .putString("IABConsent_ParsedPurposeConsents", granted ? "11111" : "00000")
                .apply();
        return new Bundle();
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
