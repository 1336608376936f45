package com.priledor.style.picscollage;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the ad placements when the app comes to the foreground (its first started activity) and
 * when connectivity changes.
 */
public final class AppStateMonitor {
    public interface ForegroundListener {
        void onForeground();
    }

    public interface NetworkChangeListener {
        void onNetworkChanged();
    }

    private static AppStateMonitor instance;
    private final List<ForegroundListener> foregroundListeners = new ArrayList<>();
    private final List<NetworkChangeListener> networkListeners = new ArrayList<>();
    private int startedActivities;

    public static synchronized AppStateMonitor getInstance() {
        if (instance == null) {
            instance = new AppStateMonitor(AppContext2.getContext());
        }
        return instance;
    }

    private AppStateMonitor(Context context) {
        Context appContext = context.getApplicationContext();
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                for (NetworkChangeListener listener : copyNetworkListeners()) {
                    listener.onNetworkChanged();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (appContext instanceof Application) {
            ((Application) appContext).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                public void onActivityStarted(Activity activity) {
                    if (startedActivities++ == 0) {
                        for (ForegroundListener listener : copyForegroundListeners()) {
                            listener.onForeground();
                        }
                    }
                }

                public void onActivityResumed(Activity activity) {
                }

                public void onActivityPaused(Activity activity) {
                }

                public void onActivityStopped(Activity activity) {
                    if (startedActivities > 0) {
                        startedActivities--;
                    }
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
    }

    public final synchronized void addForegroundListener(ForegroundListener listener) {
        if (!foregroundListeners.contains(listener)) {
            foregroundListeners.add(listener);
        }
    }

    public final synchronized void addNetworkChangeListener(NetworkChangeListener listener) {
        if (!networkListeners.contains(listener)) {
            networkListeners.add(listener);
        }
    }

    private synchronized List<ForegroundListener> copyForegroundListeners() {
        return new ArrayList<>(foregroundListeners);
    }

    private synchronized List<NetworkChangeListener> copyNetworkListeners() {
        return new ArrayList<>(networkListeners);
    }
}
