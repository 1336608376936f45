/*
 * Keeps one lazily created ServiceBinder that holds a connection to a remote service. isConnected
 * is false while no connection object is set. Otherwise it asks the remote isEnabled on every call
 * and caches the answer in the connection's flag.
 */
package com.priledor.style.picscollage;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public final class ServiceBinder {
    private static ServiceBinder instance;
    private RemoteServiceConnection connection;
    public boolean connected = true;
    public boolean bound = false;
    private int reconnectAttempts = 0;

    public static ServiceBinder getInstance() {
        if (instance == null)
            instance = new ServiceBinder();
        return instance;
    }


    public final boolean isConnected() {
        return connection != null && connection.queryConnected();
    }

    final class RemoteServiceConnection implements ServiceConnection {
        private CustomizeInterface remoteService;
        private boolean connected;

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The flag starts from the service's own isEnabled answer. A RemoteException leaves
            // the flag as it was.
            remoteService = CustomizeInterface.Stub.asInterface(service);
            try {
                connected = remoteService.isEnabled();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName className) {
            connected = false;
        }

        private boolean queryConnected() {
            try {
                // A missing remote service counts as not connected. A RemoteException returns
                // false without updating the cached flag.
                connected = remoteService != null && remoteService.isEnabled();
                return connected;
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        }
    }
}
