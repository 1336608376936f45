package com.priledor.style.picscollage;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

/**
 * The app's Application base. It keeps the process-wide context, the process name, the debug flag
 * and the launch records, all set in onCreate before the subclass goes on with its own setup.
 */
public class AppContext extends Application {

    /** The application context, set when the application is created. */
    public static Context context;
    /** True when the app is built debuggable. */
    public static boolean debuggable;
    /** Version of the running build. */
    public static AppVersionInfo2 versionInfo;

    private static AppContext instance;
    private static String processName;

    /** The first launch of this install. */
    protected LaunchInfoManager.LaunchInfo buildInfo;
    /** This launch. */
    protected LaunchInfoManager.LaunchInfo launchInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = this;
        debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        processName = KeyUtils.getProcessName(this);

        versionInfo = new AppVersionInfo2();
        versionInfo.versionCode = AppVersionInfo.getVersionCode(this);
        versionInfo.appVersion = AppVersionInfo.getVersionName(this);
        versionInfo.osVersion = Build.VERSION.RELEASE;

        LaunchInfoManager.initialize(this);
        buildInfo = LaunchInfoManager.getFirstLaunchInfo();
        launchInfo = LaunchInfoManager.getCurrentLaunchInfo();
        // The subclass reads the consent state right after this returns.
        GdprManager.initialize();
    }

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static AppContext getInstance() {
        return instance;
    }

    /** The name of the process this runs in, e.g. the package name or "package:work". */
    public static String getProcessName() {
        return processName;
    }

    public String getCurrentProcessName() {
        return processName;
    }

    /** The main process is the one named as the package. */
    public static boolean isMainProcess() {
        return context != null && TextUtils.equals(processName, context.getPackageName());
    }
}
