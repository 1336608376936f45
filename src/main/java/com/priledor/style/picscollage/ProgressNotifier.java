/*
 * Reports one finished app during a scan: while the scanner is running, each listener's
 * onProcessUpdate gets the count done, the total and that app's HSAppMemory, on the listener's
 * cookie handler.
 */
package com.priledor.style.picscollage;

import android.os.Handler;

import com.tormerio.device.clean.memory.HSAppMemory;

final class ProgressNotifier implements Runnable {
    final AppMemoryScanner scanner;
    /**
     * Read from the shared counter when posted, so it can already include other tasks that
     * finished in the meantime.
     */
    final int done;
    final int total;
    final HSAppMemory memory;

    ProgressNotifier(AppMemoryScanner scanner, int done, int total, HSAppMemory memory) {
        this.scanner = scanner;
        this.done = done;
        this.total = total;
        this.memory = memory;
    }

    @Override
    public final void run() {
        // Only reads running, unlike CompletionNotifier, so progress never ends the scan; it is
        // dropped once the scan has ended.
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
                                    listener.onProcessUpdate(ProgressNotifier.this.done, ProgressNotifier.this.total, ProgressNotifier.this.memory);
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
