/*
 * Wraps bindService so a caller receives one onConnected and one onDisconnected per connection,
 * delivered on the looper of a handler obtained from DeviceUtils in bind. The connected flag gates
 * both notifications with compareAndSet, so repeated disconnect signals from
 * onServiceDisconnected, binder death and unbind collapse into one callback. A death recipient is
 * linked when the service connects and unlinked on disconnect, and the held binder is cleared at
 * the same time. Calling unbind before bind produces no callback because the flag is still false.
 */
package com.priledor.style.picscollage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ServiceBinder2 {

    /**
     * True between a delivered connect notice and the next disconnect notice; it changes only
     * through compareAndSet in the notify methods, except for the reset in bind.
     */
    private AtomicBoolean connected = new AtomicBoolean(false);
    IBinder serviceBinder;
    ConnectionCallback callback;
    private Handler handler;
    IBinder.DeathRecipient deathRecipient;

    public ServiceBinder2() {
        deathRecipient = new IBinder.DeathRecipient() {
            @Override
            public void binderDied() {
                Logger.info("libDevice", "service died, thread:" + Thread.currentThread().getName());
                notifyDisconnected();
            }
        };
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            try {
                // Linking happens before the binder is stored, so a binder that is already dead
                // throws here, is logged, and never reaches the callback.
                service.linkToDeath(deathRecipient, 0);
                serviceBinder = service;
                notifyConnected();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.info("libDevice", "err:" + e);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.info("libDevice", "ComponentName:" + componentName + " thread:" + Thread.currentThread().getName());
            notifyDisconnected();
        }
    };

    public void bind(final Intent intent, final ConnectionCallback callback) {
        this.callback = callback;
        this.handler = DeviceUtils.orMainLooperHandler(null);
        // Reuses a live connection: clearing the flag lets the compareAndSet in notifyConnected
        // succeed, so the new callback receives the existing binder without a rebind.
        if (connected.get() && serviceBinder != null) {
            connected.set(false);
            notifyConnected();
            return;
        }
        if (AppContext.getContext() != null) {
            try {
                AppContext.getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Throwable e) {
                Logger.info("libDevice", "error-->" + e);
                // Produces a callback only if an earlier connection is still marked connected;
                // otherwise a failed bind is silent.
                notifyDisconnected();
            }
        }
    }

    /**
     * unbindService is called whether or not a binder is held, and the disconnect notice in finally
     * runs in every case.
     */
    public void unbind() {
        try {
            if (serviceConnection != null) {
                if (AppContext.getContext() != null) {
                    AppContext.getContext().unbindService(serviceConnection);
                }
            }
        } catch (Throwable e) {
            Logger.info("libDevice", "error-->" + e);
        } finally {
            notifyDisconnected();
        }
    }

    final void notifyConnected() {
        if (connected.compareAndSet(false, true)) {
            // The posted runnable reads serviceBinder and callback when it runs, not when it is
            // posted.
            if (handler.getLooper() == Looper.myLooper()) {
                // Already on the handler's thread
                if (callback != null) {
                    callback.onConnected(serviceBinder);
                }
            } else {
                // Post to the handler's thread
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onConnected(serviceBinder);
                        }
                    }
                });
            }
        }
    }

    final void notifyDisconnected() {
        if (connected.compareAndSet(true, false)) {
            try {
                // Any exception from unlinking is ignored, so the binder is still cleared and the
                // callback still fires.
                serviceBinder.unlinkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                //Do nothing
            }
            serviceBinder = null;
            if (handler.getLooper() == Looper.myLooper()) {
                // Already on the handler's thread
                if (callback != null) {
                    callback.onDisconnected();
                }
            } else {
                // Post to the handler's thread
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onDisconnected();
                        }
                    }
                });
            }
        }
    }

    public interface ConnectionCallback {
        void onConnected(final IBinder serviceBinder);
        void onDisconnected();
    }
}
