/*
 * Tracks the first, previous and current app launch, each as a JSON-encoded LaunchInfo in
 * SharedPreferences, so code can tell first runs and version changes apart. initialize runs
 * loadLaunchInfo once per process, and setup only records the Application and channel.
 * loadLaunchInfo first copies the two stored records from an older preferences file, then fills in
 * whichever record is missing from the other, then builds the current record and writes it back as
 * the last launch. The getters return null until loadLaunchInfo has run.
 */
package com.priledor.style.picscollage;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class LaunchInfoManager
{
    private static String channel = "";
    private static boolean initialized = false;
    private static Application application;
    private static LaunchInfo firstLaunchInfo;
    private static LaunchInfo lastLaunchInfo;
    private static LaunchInfo currentLaunchInfo;

    public static final class LaunchInfo
    {
        private static String launchIdKey = "launchId";
        private static String appVersionCodeKey = "appVersionCode";
        private static String appVersionKey = "appVersion";
        private static String osVersionKey = "osVersion";
        public int launchId;
        public int appVersionCode;
        public String appVersion;
        public String osVersion;

        /**
         * Returns null for empty text, malformed JSON, or a missing launchId, appVersion or
         * osVersion, because getInt and getString throw; a missing appVersionCode becomes -1.
         */
        static LaunchInfo parse(String launchInfoJson)
        {
            LaunchInfo info = null;
            if (!TextUtils.isEmpty(launchInfoJson))
            {
                try
                {
                    JSONObject json = new JSONObject(launchInfoJson);
                    LaunchInfo parsed = new LaunchInfo();
                    parsed.launchId = json.getInt(launchIdKey);
                    parsed.appVersionCode = json.optInt(appVersionCodeKey, -1);
                    parsed.appVersion = json.getString(appVersionKey);
                    parsed.osVersion = json.getString(osVersionKey);
                    info = parsed;
                }
                catch (JSONException e)
                {
                }
            }

            return info;
        }

        @Override
        public final String toString()
        {
            // Returns an empty string if building the JSON fails; the output uses the same keys
            // that parse reads.
            String text = "";
            try
            {
                JSONObject json = new JSONObject();
                json.put(launchIdKey, this.launchId);
                json.put(appVersionCodeKey, this.appVersionCode);
                json.put(appVersionKey, this.appVersion);
                json.put(osVersionKey, this.osVersion);
                text = json.toString();
            }
            catch (JSONException e)
            {
            }
            return text;
        }
    }

    /**
     * 设置Application的实例以及Channel
     * @param app 你的Application的实例
     * @param chan Application所在的Channel
     */
    public static void setup(Application app, String chan)
    {
        channel = chan;
        application = app;
    }

    /**
     * 初始化LaunchInfo的属性
     * @param app 你的Application的实例
     */
    public static void initialize(Application app)
    {
        // Later calls return at once, even with a different Application.
        if (initialized)
            return;

        initialized = true;
        application = app;

        if (currentLaunchInfo == null)
            loadLaunchInfo(app);

    }

    public static Application getApplication()
    {
        return application;
    }

    public static String getChannel()
    {
        return channel;
    }

    public static LaunchInfo getCurrentLaunchInfo()
    {
        return currentLaunchInfo;
    }

    public static LaunchInfo getLastLaunchInfo()
    {
        return lastLaunchInfo;
    }

    public static LaunchInfo getFirstLaunchInfo()
    {
        return firstLaunchInfo;
    }

    public static void loadLaunchInfo(Application application)
    {
        LaunchInfoManager.application = application;
        SharedPreferences launchInfoPrefs = application.getSharedPreferences(KeyUtils.getKeyPrefix(application) + "_launch_info", Context.MODE_PRIVATE);
        String launchInfoUpdateFlag = "launchinfoupdateflag";
        // The flag file's presence means the old records were already copied; its absence triggers
        // a one-time copy from the older preferences file.
        File f = new File(application.getFilesDir() + launchInfoUpdateFlag);
        if (!f.exists())
        {
            SharedPreferences oldPrefs = application.getSharedPreferences(KeyUtils.getKeyPrefix(application) + "_preferences", Context.MODE_PRIVATE);
            SharedPreferences newPrefs = application.getSharedPreferences(KeyUtils.getKeyPrefix(application) + "_launch_info", Context.MODE_PRIVATE);
            // commit writes synchronously, so the copied values are stored before they are read
            // back through launchInfoPrefs below.
            newPrefs.edit().putString("hs.app.application.first_launch_info", oldPrefs.getString("hs.app.application.first_launch_info", null)).commit();
            newPrefs.edit().putString("hs.app.application.last_launch_info", oldPrefs.getString("hs.app.application.last_launch_info", null)).commit();
            try {
                f.createNewFile();
            } catch (Exception e) {}
        }
        firstLaunchInfo = LaunchInfo.parse(launchInfoPrefs.getString("hs.app.application.first_launch_info", null));
        lastLaunchInfo = LaunchInfo.parse(launchInfoPrefs.getString("hs.app.application.last_launch_info", null));
        // When only one record parses, it stands in for the other and is saved, so from here both
        // are null or both are set.
        if (firstLaunchInfo == null && lastLaunchInfo != null)
        {
            firstLaunchInfo = lastLaunchInfo;
            launchInfoPrefs.edit().putString("hs.app.application.first_launch_info", firstLaunchInfo.toString()).apply();
        }
        else if (firstLaunchInfo != null && lastLaunchInfo == null)
        {
            lastLaunchInfo = firstLaunchInfo;
            launchInfoPrefs.edit().putString("hs.app.application.last_launch_info", lastLaunchInfo.toString()).apply();
        }
        currentLaunchInfo = new LaunchInfo();
        currentLaunchInfo.appVersionCode = AppVersionInfo.getVersionCode(application);
        currentLaunchInfo.appVersion = AppVersionInfo.getVersionName(application);
        currentLaunchInfo.osVersion = Build.VERSION.RELEASE;
        // First launch ever: launchId is 1 and the current record is saved as both first and last,
        // so getLastLaunchInfo returns this launch.
        if (firstLaunchInfo == null && lastLaunchInfo == null)
        {
            currentLaunchInfo.launchId = 1;
            launchInfoPrefs.edit().putString("hs.app.application.last_launch_info", currentLaunchInfo.toString()).apply();
            firstLaunchInfo = currentLaunchInfo;
            launchInfoPrefs.edit().putString("hs.app.application.first_launch_info", firstLaunchInfo.toString()).apply();
            lastLaunchInfo = currentLaunchInfo;
        }
        else if (firstLaunchInfo != null && lastLaunchInfo != null)
        {
            currentLaunchInfo.launchId = lastLaunchInfo.launchId + 1;
            launchInfoPrefs.edit().putString("hs.app.application.last_launch_info", currentLaunchInfo.toString()).apply();
        }

    }
}
