/*
 * Bound service that exposes the accessibility service to clients through a stub. Clients can
 * check availability, register listeners, unregister them by the integer id that register returns,
 * and trigger global actions. The binder is created in onCreate and cleared in onDestroy, and
 * onBind hands that single instance to every client.
 */
package com.tormerio.device.accessibility.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.tormerio.devicemonitor.accessibility.HSAccessibilityService;
import com.priledor.style.picscollage.AccEventListener;
import com.priledor.style.picscollage.AccService;

public class HSAccPartnerService extends Service {
    AccessibilityBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        this.binder = new AccessibilityBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.binder = null;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return this.binder;
    }

    public final class AccessibilityBinder extends AccService.AccServiceStub {
        @Override
        public final boolean isAccessibilityAvailable() {
            return HSAccessibilityService.isConnected();
        }

        @Override
        public final int registerListener(final AccEventListener accEventListener) {
            return HSAccessibilityService.register(accEventListener);
        }

        @Override
        public final void unregisterListener(final int n) {
            HSAccessibilityService.unregister(n);
        }

        /**
         * n is passed to performGlobalAction as a global action code, and that action's result is
         * returned. performGlobalAction exists from API 16, so older systems, or a null service
         * instance, yield false.
         */
        @Override
        public final boolean isListenerActive(final int n) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (HSAccessibilityService.getInstance() != null) {
                    return HSAccessibilityService.getInstance().performGlobalAction(n);
                }
                return false;
            }
            return false;
        }
    }
}
