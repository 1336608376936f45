/*
 * Delivers the end of a successful scan: the sorted results and the summed size go to each
 * listener's onFinished on its cookie handler, and then the scanner is released.
 */
package com.priledor.style.picscollage;

import android.os.Handler;

import java.util.List;

final class CompletionNotifier implements Runnable {
    final AppMemoryScanner scanner;
    final List results;
    final long totalSize;

    CompletionNotifier(AppMemoryScanner scanner, List list, long totalSize) {
        this.scanner = scanner;
        this.results = list;
        this.totalSize = totalSize;
    }

    @Override public final void run() {
        // Only one of this and broadcastStatus can report the end; if an error or cancel has
        // already cleared running, these results are dropped.
        if (this.scanner.running.compareAndSet(true, false)) {
            int i = 0;
            int N = this.scanner.callbacks.beginBroadcast();
            while (i < N) {
                Handler h = (Handler) this.scanner.callbacks.getBroadcastCookie(i);
                if (h != null) {
                    final AppMemoryProcessListener listener = this.scanner.callbacks.getBroadcastItem(i);
                    h.post(new Runnable() {
                        @Override public final void run() {
                            if (listener != null) {
                                try {
                                    listener.onFinished(CompletionNotifier.this.results, CompletionNotifier.this.totalSize);
                                } catch (Exception e) {
                                    Logger.debug("libDevice", "exception:" + e.getMessage());
                                }
                            }
                        }
                    });
                }
                i++;
            }
            this.scanner.callbacks.finishBroadcast();
            // Called after finishBroadcast; once the list is killed, later notifiers for this
            // scanner reach no listener.
            this.scanner.release();
        }
    }
}
