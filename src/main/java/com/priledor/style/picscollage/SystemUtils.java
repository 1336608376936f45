/*
 * Static helpers for Android app and process state: whether the app is debuggable, whether the
 * network is up and which process is running. It also creates handlers, starts and stops services
 * with errors caught, and holds small value helpers. The methods are independent, except that
 * isMainProcess relies on getProcessName. The only shared state is the cached debuggable flag.
 */
package com.priledor.style.picscollage;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

/**
 * 工具类（内部含盖多个功能）
 */
public final class SystemUtils {

    /**
     * Null until the first isDebuggable call; after that the cached value is returned whatever
     * context is passed.
     */
    private static Boolean debuggable;

    @SuppressWarnings("unused")
    private static ServiceConnection emptyConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Do nothing
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Do nothing
        }
    };

    /**
     * 是否为调试版本
     *
     * @param context 上下文对象
     */
    public static boolean isDebuggable(Context context) {
        if (debuggable == null) {
            // Reads FLAG_DEBUGGABLE from the given context's ApplicationInfo once, so a different
            // context passed later cannot change the result.
            debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;//key 为 debug 版本
        } else {
            return debuggable.booleanValue();
        }
        return debuggable.booleanValue();
    }

    /**
     * 获取当前包的 FRAMEWORK_SECURITY 权限名
     *
     * @param context 上下文对象
     */
    @SuppressWarnings("unused")
    public static String getSecurityPermission(Context context) {
        // For a package named "a.b" this yields "a.b.permission.FRAMEWORK_SECURITY".
        return context.getPackageName() + ".permission.FRAMEWORK_SECURITY";
    }

    /**
     * 检查网络是否能访问
     */
    public static boolean isNetworkAvailable(final Context context) {
        if (context != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                // True only when an active network exists and reports isConnected. A null context
                // or any exception gives false.
                return (activeNetInfo != null && activeNetInfo.isConnected());
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
            return false;
        }
        return false;
    }

    /**
     * 使用当前线程的 looper 创建一个新的 handler，没有则使用 main looper
     */
    public static Handler newMainHandler() {
        if (Looper.myLooper() == null) {
            return new Handler(Looper.getMainLooper());
        } else {
            return new Handler(Looper.myLooper());
        }
    }

    /**
     * 安全地开启 intent 服务
     */
    public static void startServiceSafely(final Context context, final Intent intent) {
        if (context != null) {
            try {
                // Any Throwable from the system call is logged and swallowed, so callers cannot
                // tell whether the service started.
                context.getApplicationContext().startService(intent);
            } catch (Throwable throwable) {
                AutopilotLog.log("error-->" + throwable);
            }
        }
    }

    /**
     * 安全地关闭 intent 服务
     */
    public static void stopServiceSafely(final Context context, final Intent intent) {
        if (context != null) {
            try {
                context.getApplicationContext().stopService(intent);
            } catch (Throwable throwable) {
                AutopilotLog.log("error-->" + throwable);
            }
        }
    }

    /**
     * Try to release unnecessary resources to reduce memory usage.
     */
    @SuppressWarnings({"UnusedDeclaration", "unused"})
    public static void trySystemGc() {
        AutopilotLog.log("trySystemGC System.gc()");
        System.gc();
        System.runFinalization();
    }

    /**
     * 获取当前进程名称
     *
     * @return 当前进程名称
     */
    private static String getProcessName(Context context) {

        // try to get process name
        String processName = null;
        try {
            // trim() removes leading and trailing characters at or below U+0020, which include the
            // NUL characters that cmdline uses as terminators.
            File f = new File("/proc/" + android.os.Process.myPid() + "/" + "cmdline");
            BufferedReader reader = new BufferedReader(new FileReader(f));
            processName = reader.readLine().trim();
            reader.close();
        } catch (Exception e) {
            // A read failure, including a null line from an empty file, is printed and falls
            // through to the ActivityManager lookup below.
            e.printStackTrace();
        }

        // if failed, try the old way
        if (TextUtils.isEmpty(processName)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Scans the running processes for the entry whose pid matches ours; if the list is
            // null or nothing matches, the name stays null.
            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
            if (procInfos != null) {
                final int myPid = android.os.Process.myPid();
                for (final ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
                    if (procInfo.pid == myPid) {
                        processName = procInfo.processName;
                        break;
                    }
                }
            }
        }

        return processName;
    }

    /**
     * 是否为主进程
     *
     * @return 是否为主进程
     */
    public static boolean isMainProcess(final Context context) {
        final String processName = getProcessName(context);
        if (TextUtils.isEmpty(processName)) {
            // When no name can be found, the process is treated as the main one.
            return true;
        } else {
            // By default an app's main process is named after its package, so a process
            // "pkg:remote" compared with package "pkg" gives false.
            return TextUtils.equals(processName, context.getPackageName());
        }
    }

    @SuppressWarnings({"UnusedDeclaration", "unused"})
    public static boolean randomHit(float rate) {
        // Math.random() lies in [0, 1), so a rate of 0.3 returns true about 30% of the time, a
        // rate of 1 or more always does, and a negative rate never does.
        return Math.random() <= rate;
    }

    /**
     * Coalesce null value with default value.
     */
    @SuppressWarnings({"UnusedDeclaration", "unused"})
    public static <T> T coalesce(T value, T defaultValue) {
        return (value == null ? defaultValue : value);
    }
}
