package com.priledor.style.picscollage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds one service for the billing library and hands its binder to a callback. unbind may be
 * called more than once.
 */
public final class ServiceConnector {
    private ServiceConnection connection;

    public interface BinderCallback {
        void onServiceConnected(IBinder binder);

        void onServiceDisconnected();
    }

    /**
     * A service that can't be bound is reported as a disconnect.
     */
    public final void bind(Intent intent, final BinderCallback callback) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                callback.onServiceConnected(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                callback.onServiceDisconnected();
            }
        };
        boolean bound;
        try {
            bound = AppContext.getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            bound = false;
        }
        if (!bound) {
            connection = null;
            callback.onServiceDisconnected();
        }
    }

    public final void unbind() {
        if (connection != null) {
            try {
                AppContext.getContext().unbindService(connection);
            } catch (Exception ignored) {
            }
            connection = null;
        }
    }
}
