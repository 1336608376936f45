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

    /**
     * Returns null for null or empty input, malformed JSON, or a missing appVersion or osVersion.
     * A missing appVersionCode becomes -1 instead.
     */
    public static AppVersionInfo2 fromJson(String paramString)
    {
        if (!TextUtils.isEmpty(paramString))
        {
            try
            {
                JSONObject localJSONObject = new JSONObject(paramString);
                AppVersionInfo2 localAppVersionInfo2 = new AppVersionInfo2();
                localAppVersionInfo2.versionCode = localJSONObject.optInt(KEY_VERSION_CODE, -1);
                localAppVersionInfo2.appVersion = localJSONObject.getString(KEY_APP_VERSION);
                localAppVersionInfo2.osVersion = localJSONObject.getString(KEY_OS_VERSION);
                return localAppVersionInfo2;
            }
            catch (JSONException localJSONException) {}
        }
        return null;
    }

    @Override
    public final String toString()
    {
        try
        {
            JSONObject localJSONObject = new JSONObject();
            localJSONObject.put(KEY_VERSION_CODE, this.versionCode);
            localJSONObject.put(KEY_APP_VERSION, this.appVersion);
            localJSONObject.put(KEY_OS_VERSION, this.osVersion);
            String str = localJSONObject.toString();
            return str;
        }
        catch (JSONException localJSONException) {}
        return "";
    }
}
