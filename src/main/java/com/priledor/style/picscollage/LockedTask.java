/*
 * Base for Runnables whose execute step runs while holding the zaak.c lock. A RuntimeException is
 * not rethrown here; it is sent as message 2 to the e handler of zaak.d(manager).
 */
package com.priledor.style.picscollage;

import android.os.Message;

import com.google.android.gms.common.api.internal.zaak;
import com.google.android.gms.common.api.internal.zabe;

abstract class LockedTask implements Runnable {
    private final zaak manager;

    private LockedTask(zaak outerThis) {
        this.manager = outerThis;
    }

    LockedTask(zaak manager, byte marker) {
        this(manager);
    }

    @Override
    public void run() {
        zaak.c(this.manager).lock();
        try {
            // Thread.interrupted also clears the flag, so a skipped run leaves the thread
            // uninterrupted.
            if (!Thread.interrupted()) {
                execute();
            }
        } catch (RuntimeException ex) {
            zabe managerTask = zaak.d(this.manager);
            Message msg = managerTask.e.obtainMessage(2, ex);
            managerTask.e.sendMessage(msg);
        } finally {
            zaak.c(this.manager).unlock();
        }
    }

    protected abstract void execute();
}
