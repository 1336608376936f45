package com.priledor.style.picscollage;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The push library's manager: it keeps the push token and passes push events to the observers of
 * its notification center ("hs.app.push.MSG_RECEIVED" with the message intent under MSG_INTENT,
 * "hs.app.push.DELETED_MSG_RECEIVED").
 */
public final class HSPushMgr {
    private static final HSPushMgr INSTANCE = new HSPushMgr();
    public final NotificationCenter notificationCenter = new NotificationCenter();

    public static HSPushMgr getInstance() {
        return INSTANCE;
    }

    /**
     * The uninstall token goes to attribution once the app config asks for it.
     */
    public static boolean shouldReportUninstallToken() {
        return ConfigManager.getBoolean(false, "libPush", "ReportUninstallToken");
    }

    public final void updateToken(String token) {
        AppContext.getContext().getSharedPreferences("hs_push", Context.MODE_PRIVATE).edit()
                .putString("push_token", token).apply();
    }

    public static final class NotificationCenter {
        public interface Observer {
            void onReceive(String name, EventBundle bundle);
        }

        private final Map<String, List<Observer>> observers = new HashMap<>();

        public final synchronized void addObserver(String name, Observer observer) {
            List<Observer> list = observers.get(name);
            if (list == null) {
                list = new ArrayList<>();
                observers.put(name, list);
            }
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }

        public final synchronized void removeObserver(String name, Observer observer) {
            List<Observer> list = observers.get(name);
            if (list != null) {
                list.remove(observer);
            }
        }

        public final void sendNotification(String name, EventBundle bundle) {
            List<Observer> list;
            synchronized (this) {
                List<Observer> registered = observers.get(name);
                list = registered == null ? new ArrayList<Observer>() : new ArrayList<>(registered);
            }
            for (Observer observer : list) {
                observer.onReceive(name, bundle);
            }
        }
    }

    private HSPushMgr() {
    }
}
