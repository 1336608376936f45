/*
 * Keeps the main thread running after certain known framework throwables by running the main
 * Looper inside a loop that catches them. install posts a runnable at the front of the main queue,
 * and that runnable calls Looper.loop() repeatedly, so a throwable from message dispatch lands in
 * its catch. Throwables that isIgnorableError accepts by class and message are logged and reported
 * to CrashReporter, and the loop restarts. Any other throwable has the runnable's own frame
 * removed by stripGuardFrames and is rethrown.
 */
package com.priledor.style.picscollage;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class CrashGuard {
    private static boolean installed;

    /**
     * The synchronized flag check makes a repeat call return without posting a second loop.
     */
    public synchronized static void install() {
        if (installed) {
            return;
        }
        installed = true;
        new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
            @Override
            public final void run() {
                while (true) {
                    try {
                        // Runs the main queue nested inside this message, so throwables from every
                        // later message surface in the catch below.
                        Looper.loop();
                    } catch (Throwable t) {
                        if (!isIgnorableError(t)) {
                            stripGuardFrames(t, this);
                            throw t;
                        }
                        Logger.error("CrashGuard", "Main thread Throwable ignored: " + t);
                        try {
                            stripGuardFrames(t, this);
                            t.printStackTrace();
                            CrashReporter.getInstance().logException(t);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        });
    }

    private static void stripGuardFrames(Throwable t, Object guard) {
        if (t == null) {
            return;
        }
        // The self-reference checks here and on suppressed entries stop recursion when a throwable
        // lists itself.
        if (t.getCause() != null && t.getCause() != t) {
            stripGuardFrames(t.getCause(), guard);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Throwable[] suppressed = t.getSuppressed();
            int count = suppressed.length;

            for (int i = 0; i < count; ++i) {
                Throwable throwable = suppressed[i];
                if (throwable != null && throwable != t) {
                    stripGuardFrames(throwable, guard);
                }
            }
        }

        List<StackTraceElement> oldElements = new ArrayList<>(Arrays.asList(t.getStackTrace()));
        Iterator<StackTraceElement> iterator = oldElements.iterator();

        // Only the first frame whose class name equals the guard runnable's class is removed. The
        // break right after remove keeps the iterator from being advanced over the modified list.
        while (iterator.hasNext()) {
            StackTraceElement element = iterator.next();
            Logger.debug("TraceLog", "element.getClassName() = " + element.getClassName());
            if (TextUtils.equals(guard.getClass().getName(), element.getClassName())) {
                oldElements.remove(element);
                break;
            }
        }
        t.setStackTrace(oldElements.toArray(new StackTraceElement[oldElements.size()]));
    }

    private static boolean isIgnorableError(Throwable t) {
        if(t.getClass() == null) {
            return false;
        } else {
            String crashMsg;
            if("RemoteServiceException".equals(t.getClass().getSimpleName())) {
                crashMsg = t.getMessage();
                return crashMsg != null && crashMsg.contains("Bad notification posted from package");
            } else if("android.view.WindowManager$BadTokenException".equals(t.getClass().getName())) {
                crashMsg = t.getMessage();
                return crashMsg != null && crashMsg.contains("Unable to add window -- token android.os.BinderProxy");
            } else {
                crashMsg = t.getMessage();
                // && binds tighter than ||, so a message containing can't deliver broadcast
                // qualifies on its own, while not attached to window manager also needs the
                // DecorView text.
                return crashMsg != null && (crashMsg.contains("can\'t deliver broadcast") || crashMsg.contains("not attached to window manager") && crashMsg.contains("View=com.android.internal.policy.PhoneWindow$DecorView"));
            }
        }
    }
}
