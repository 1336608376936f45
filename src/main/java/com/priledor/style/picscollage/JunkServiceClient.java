package com.priledor.style.picscollage;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.tormerio.device.clean.junk.service.JunkService;

/**
 * Binds JunkService for one request and hands its interface to the request. Callbacks of the
 * service are brought back to the main thread with post.
 */
final class JunkServiceClient {

    static final int FAIL_DISCONNECTED = 3;

    interface Request {
        void run(JunkService2 service) throws Exception;

        /** The service could not be reached, or went away before the request was sent. */
        void onFailed(int failCode, String failMsg);
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private JunkServiceClient() {
    }

    static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    static void send(final Request request) {
        final ServiceBinder2 binder = new ServiceBinder2();
        binder.bind(new Intent(AppContext.getContext(), JunkService.class), new ServiceBinder2.ConnectionCallback() {
            private boolean sent;

            @Override
            public void onConnected(IBinder service) {
                sent = true;
                try {
                    request.run(JunkService2.Stub.asInterface(service));
                } catch (Exception e) {
                    request.onFailed(JunkServiceImpl.FAIL_EXCEPTION, String.valueOf(e));
                }
            }

            @Override
            public void onDisconnected() {
                if (!sent) {
                    request.onFailed(FAIL_DISCONNECTED, "JunkService not connected");
                }
            }
        });
    }
}
