/*
 * Exposes a bound TaskService interface that forwards cleaning requests to the shared
 * CleanController instance. Batch processing and cancellation are posted as runnables to the
 * controller's message handler, so they run in posting order on that handler's thread.
 * forceStopApp and finishSettingDetail act on the controller directly on the calling thread.
 */
package com.tormerio.device.clean.accessibility;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.priledor.style.picscollage.AccessibilityProcessListener;
import com.priledor.style.picscollage.CancelRunnable;
import com.priledor.style.picscollage.CleanController;
import com.priledor.style.picscollage.ManualCallbackAdapter;
import com.priledor.style.picscollage.StartCleanRunnable;
import com.priledor.style.picscollage.ManualClearCacheTask;
import com.priledor.style.picscollage.ManualForceStopTask;
import com.priledor.style.picscollage.ManualListener;
import com.priledor.style.picscollage.TaskService;

import java.util.List;

public class AccessibilityTaskService extends Service {
    public IBinder onBind(final Intent intent) {
        // A new stub is built for each bind, but every stub works on the same controller state.
        return new TaskService.Stub() {
            @Override
            public final void processPackages(final int action, final List<String> packages, final int timeout, final AccessibilityProcessListener accessibilityProcessListener) {
                final CleanController instance = CleanController.Holder.getInstance();
                instance.messageHandler.post(new StartCleanRunnable(instance, accessibilityProcessListener, action, packages, timeout));
            }

            @Override
            public final void cancelTask() {
                final CleanController instance = CleanController.Holder.getInstance();
                instance.messageHandler.post(new CancelRunnable(instance));
            }

            @Override
            public final void forceStopApp(final int action, final String packageName, final int maxTimeoutSeconds, final ManualListener manualListener) {
                final CleanController instance = CleanController.Holder.getInstance();
                // 16 selects a force-stop task and 32 a cache-clearing task. Any other value
                // leaves whatever cleaner the controller already held.
                switch (action) {
                    case 16: {
                        instance.cleaner = new ManualForceStopTask();
                        break;
                    }
                    case 32: {
                        instance.cleaner = new ManualClearCacheTask();
                        break;
                    }
                }
                // The timeout is given in seconds and is set before start, so the task begins with
                // it applied.
                instance.cleaner.setTimeoutSeconds(maxTimeoutSeconds);
                instance.cleaner.start(packageName, new ManualCallbackAdapter(instance, manualListener));
            }

            @Override
            public final void finishSettingDetail() {
                final CleanController instance = CleanController.Holder.getInstance();
                if (instance.cleaner != null) {
                    instance.cleaner.cancel();
                    instance.cleaner = null;
                }
                // compareAndSet turns running from true to false only once, so only the caller
                // that sees true clears the handler. Passing null removes every pending runnable
                // and message.
                if (instance.running.compareAndSet(true, false)) {
                    instance.messageHandler.removeCallbacksAndMessages(null);
                }
            }
        };
    }
}
