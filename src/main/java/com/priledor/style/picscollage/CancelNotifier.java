/*
 * Announces that a scan has begun: while the scanner is running, onProcessStarted is called on
 * each listener through that listener's cookie handler.
 */
package com.priledor.style.picscollage;

import android.os.Handler;

public final class CancelNotifier implements Runnable {
    final AppMemoryScanner scanner;

    public CancelNotifier(AppMemoryScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void run() {
        // Once the scan has ended this does nothing, so a late post cannot announce a start after
        // the finish; exceptions from a listener are only logged.
        if (scanner.running.get()) {
            int i = 0;
            final int N = scanner.callbacks.beginBroadcast();
            while (i < N) {
                Handler h = (Handler) scanner.callbacks.getBroadcastCookie(i);
                if (h != null) {
                    final AppMemoryProcessListener listener = scanner.callbacks.getBroadcastItem(i);
                    h.post(new Runnable() {
                        @Override public final void run() {
                            if (listener != null) {
                                try {
                                    listener.onProcessStarted();
                                } catch (Exception e) {
                                    Logger.debug("libDevice", "exception:" + e.getMessage());
                                }
                            }
                        }
                    });
                }
                i++;
            }
            scanner.callbacks.finishBroadcast();
        }
    }
}
