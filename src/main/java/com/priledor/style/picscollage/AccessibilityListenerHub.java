package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.tormerio.device.accessibility.service.AccessibilityProvider;
import com.tormerio.device.accessibility.service.HSAccPartnerService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shares one registration with HSAccPartnerService among all listeners, and delivers to each one
 * on its own Handler.
 */
public final class AccessibilityListenerHub {

    public interface AccessibilityListener {
        void onReady();

        void onEvent(AccessibilityEvent event);

        void onError(int errorCode, String errorMessage);
    }

    public static final class InstanceHolder {
        private static final AccessibilityListenerHub INSTANCE = new AccessibilityListenerHub();

        public static AccessibilityListenerHub getInstance() {
            return INSTANCE;
        }
    }

    public static boolean isAccessibilityAvailable() {
        try {
            // A null bundle counts as false. Debug builds rethrow any exception so it surfaces,
            // and release builds report false.
            Bundle bundle = Reply.call(ProviderUris.buildProviderUri(AccessibilityProvider.class), "ACCESSIBILITY_AVAILABLE", null);
            return bundle != null && bundle.getBoolean("ACCESSIBILITY_AVAILABLE");
        } catch (Exception e) {
            if (Logger.isDebugging()) {
                throw e;
            }
            return false;
        }
    }

    /**
     * True only when the global setting equals 1 and this package name appears,
     * case-insensitively, in the enabled services list. A missing setting counts as 0.
     */
    public static boolean isAccessibilityEnabled() {
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(AppContext.getContext().getContentResolver(), "accessibility_enabled");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(AppContext.getContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                accessibilityEnabled = settingValue.toLowerCase().contains(AppContext.getContext().getPackageName().toLowerCase())?1:0;
                return accessibilityEnabled!=0;
            }

        }
        return false;
    }

    /**
     * ConcurrentHashMap lets binder callbacks iterate the keys while other threads add or remove
     * listeners.
     */
    final Map<AccessibilityListener, Handler> listeners = new ConcurrentHashMap<AccessibilityListener, Handler>();
    /**
     * True from the first registration until the last listener is removed. Callbacks check it
     * before delivering anything.
     */
    final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Stays -1 until the service returns a key. Unregistering skips the remote call while it is
     * negative.
     */
    int listenerKey = -1;

    private AccessibilityListenerHub() {
        // Debug builds fail fast when either required string equals "1234567890".
        if (Logger.isDebugging()) {
            String appName = AppContext.getContext().getString(AppResources2.StringResources.app_name);
            Logger.debug("libDevice", "appName:" + appName);
            if (TextUtils.equals(appName, "1234567890")) {
                throw new AssertionError("Accessibility Service need app_name in string.xml");
            }

            String accDescription = AppContext.getContext().getString(AppResources2.StringResources.accessibility_service_description);
            Logger.debug("libDevice", "accDescription:" + accDescription);
            if (TextUtils.equals(accDescription, "1234567890")) {
                throw new AssertionError("Accessibility Service need accessibility_service_description in string.xml");
            }

        }
    }

    public synchronized void registerListener(AccessibilityListener listener) {
        listeners.put(listener, DeviceUtils.orMainLooperHandler(null));
        if (!isAccessibilityEnabled()) {
            notifyError(2, "No Accessibility Permission");
        }
        // Only the first registration starts a bind. Later listeners just join the map and share
        // that binding.
        if (!running.compareAndSet(false, true)) {
            return;
        }

        final ServiceBinder2 binder = new ServiceBinder2();
        Intent serviceIntent = new Intent(AppContext.getContext(), HSAccPartnerService.class);
        binder.bind(serviceIntent, new ServiceBinder2.ConnectionCallback() {
            @Override
            public final void onConnected(IBinder binderService) {
                // Everyone unregistered before the connection arrived, so the binding is dropped
                // without registering.
                if (!running.get()) {
                    binder.unbind();
                    return;
                }
                try {
                    AccService service = AccService.AccServiceStub.asInterface(binderService);
                    AccEventListener eventListener = new AccEventListener.AccEventListenerStub() {
                        @Override
                        public void onReady() {
                            if (running.get()) {
                                // Each callback is posted to the listener's handler, so listeners
                                // never run on the binder thread.
                                for (final AccessibilityListener listener : listeners.keySet()) {
                                    Handler handler = listeners.get(listener);
                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onReady();
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        @Override
                        public void onEvent(final AccessibilityEvent event) {
                            if (running.get()) {
                                for (final AccessibilityListener listener : listeners.keySet()) {
                                    Handler handler = listeners.get(listener);
                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onEvent(event);
                                            }
                                        });
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // Codes from the service pass through unchanged. This class itself
                            // sends 2 (no permission), 4 (registration threw) and 5
                            // (disconnected).
                            notifyError(errorCode, errorMessage);
                            binder.unbind();
                        }
                    };
                    // The key is kept so a later, separate binding can unregister it.
                    listenerKey = service.registerListener(eventListener);
                    Logger.debug("libDevice", "registerAccessibilityEvent result iListenerKey:" + listenerKey);
                } catch (Exception e) {
                    notifyError(4, e.getMessage());
                    binder.unbind();
                }
            }

            @Override
            public final void onDisconnected() {
                notifyError(5, "Service Disconnected");
                binder.unbind();
            }
        });
    }

    public synchronized void unregisterListener(AccessibilityListener listener) {
        listeners.remove(listener);
        // Acts only on the last removal, while running, with a valid key. It opens a short-lived
        // binding solely to send unregisterListener.
        if (listeners.isEmpty() && running.compareAndSet(true, false) && listenerKey >= 0) {
            final ServiceBinder2 binder = new ServiceBinder2();
            Intent serviceIntent = new Intent(AppContext.getContext(), HSAccPartnerService.class);
            binder.bind(serviceIntent, new ServiceBinder2.ConnectionCallback() {
                @Override
                public final void onConnected(IBinder binderService) {
                    try {
                        AccService service = AccService.AccServiceStub.asInterface(binderService);
                        service.unregisterListener(listenerKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    binder.unbind();
                }

                @Override
                public final void onDisconnected() {
                    binder.unbind();
                }
            });
        }
    }

    final void notifyError(final int errorCode, final String errorMessage) {
        // Silent while not running, so errors raised after the last unregister reach no one.
        if (running.get()) {
            for (final AccessibilityListener listener : listeners.keySet()) {
                Handler handler = listeners.get(listener);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(errorCode, errorMessage);
                        }
                    });
                }
            }
        }
    }
}
