/*
 * Converts an app version record (version code, app version string and OS version string) to and
 * from a JSON string. fromJson returns null for empty or malformed input, and toString writes the
 * same three keys that fromJson reads.
 */
package com.priledor.style.picscollage;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppVersionInfo2
{
    private static String KEY_APP_VERSION = "appVersion";
    private static String KEY_OS_VERSION = "osVersion";
    private static String KEY_VERSION_CODE = "appVersionCode";
    public String appVersion;
    public String osVersion;
    public int versionCode;

    public static AppVersionInfo2 fromJson(String jsonString)
    {
        if (!TextUtils.isEmpty(jsonString))
        {
            try
            {
                JSONObject json = new JSONObject(jsonString);
                AppVersionInfo2 info = new AppVersionInfo2();
                // A missing or non-numeric version code falls back to -1, while a missing app or
                // OS version throws and the method returns null.
                info.versionCode = json.optInt(KEY_VERSION_CODE, -1);
                info.appVersion = json.getString(KEY_APP_VERSION);
                info.osVersion = json.getString(KEY_OS_VERSION);
                return info;
            }
            catch (JSONException e) {}
        }
        return null;
    }

    @Override
    public final String toString()
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put(KEY_VERSION_CODE, this.versionCode);
            json.put(KEY_APP_VERSION, this.appVersion);
            json.put(KEY_OS_VERSION, this.osVersion);
            return json.toString();
        }
        catch (JSONException e) {}
        // Reached only if building the JSON fails, so callers get an empty string instead of an
        // exception.
        return "";
    }
}
