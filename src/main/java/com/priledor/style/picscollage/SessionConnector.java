/*
 * Wraps a SessionService binder and its ComponentName, turning a RemoteException from either
 * remote call into a plain failure value: false from warmUp, null from newSession. A session is
 * created by registering a fresh CallbackBinder.Stub with the service. On success it is returned
 * as a CustomSession holding the service, that same stub and the component name, so the stub's
 * callbacks belong to that session.
 */
package com.priledor.style.picscollage;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class SessionConnector {
    private final ComponentName componentName;
    private final SessionService service;

    /**
     * Package-private, so instances are made only from within this package.
     */
    SessionConnector(SessionService service, ComponentName componentName) {
        this.service = service;
        this.componentName = componentName;
    }

    public final boolean warmUp() {
        try {
            // Passes 0L to the service's a method and returns its boolean answer.
            return this.service.a(0L);
        } catch (RemoteException e) {
            return false;
        }
    }

    public final CustomSession newSession() {
        return newSession(null);
    }

    // Events are only forwarded when a listener is given; newSession() passes none.
    private CustomSession newSession(final AdSettings2 listener) {
        // The anonymous stub captures listener, which the language requires to be final; each of
        // its five methods checks it before touching the Handler.
        CallbackBinder.Stub callback = new CallbackBinder.Stub() {
            // Created when the stub is constructed; Looper.getMainLooper makes every posted
            // Runnable run on the main thread.
            private Handler mainHandler = new Handler(Looper.getMainLooper());

            @Override
            public final void postNavigationEvent(int navigationEvent, Bundle extras) {
                if (listener == null) {
                    return;
                }
                this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                    }
                });
            }

            @Override
            public final void postExtraCallback(String callbackName, Bundle extraArgs) {
                if (listener == null) {
                    return;
                }
                this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                    }
                });
            }

            @Override
            public final void postChannelReady(Bundle extras) {
                if (listener == null) {
                    return;
                }
                this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                    }
                });
            }

            @Override
            public final void postMessage(String message, Bundle extras) {
                if (listener == null) {
                    return;
                }
                this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                    }
                });
            }

            @Override
            public final void postRelationshipResult(int relation, Uri requestedUri, boolean onlyRequestedOrigin, Bundle extras) {
                if (listener == null) {
                    return;
                }
                this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                    }
                });
            }
        };
        try {
            // A false answer from registration yields null, the same as a RemoteException does, so
            // callers must check for null.
            if (!this.service.a(callback)) {
                return null;
            }
            return new CustomSession(this.service, callback, this.componentName);
        } catch (RemoteException e) {
            return null;
        }
    }
}
