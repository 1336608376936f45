package com.priledor.style.picscollage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.tormerio.device.permanent.PermanentService;

/**
 * Process-wide singleton that holds one binding to PermanentService on Android O and later.
 */
final class PermanentServiceKeeper {

    boolean pendingRefresh;
    ServiceConnection connection;
    PermanentServiceInterface service;

    static final class Holder {
        static final PermanentServiceKeeper INSTANCE = new PermanentServiceKeeper();
    }

    private PermanentServiceKeeper() {
    }

    synchronized void keepAlive() {
        // Below O, nothing is bound.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // A non-null connection means a bind is in place or pending, so repeated calls do not bind
        // twice.
        if (connection != null) {
			Logger.debug("OreoPermanentManager_LWJLog", "is keepingAlive, skip");
            return;
        }

        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Logger.debug("OreoPermanentManager_LWJLog", "onServiceConnected pendingRefreshNotification = " + pendingRefresh);
                synchronized (PermanentServiceKeeper.this) {
                    service = PermanentServiceInterface.Stub.asInterface(binder);
                    // When set, keepAlive is called once as soon as the connection comes up, and
                    // the flag is cleared.
                    if (pendingRefresh) {
                        pendingRefresh = false;
                        try {
                            service.keepAlive();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.debug("OreoPermanentManager_LWJLog", "onServiceDisconnected");

                synchronized (PermanentServiceKeeper.this) {
                    // Unbinds and clears both fields so the next keepAlive() binds afresh.
                    if (connection != null) {
                        AppContext.getContext().unbindService(connection);
                        connection = null;
                        service = null;
                    }
                }
            }
        };

        // BIND_AUTO_CREATE creates the service if it is not already running.
        AppContext.getContext().bindService(new Intent(AppContext.getContext(), PermanentService.class), connection,
                Context.BIND_AUTO_CREATE);

		Logger.debug("OreoPermanentManager_LWJLog", "keepAlive by binding permanent service");
    }
}
