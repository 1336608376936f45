package com.priledor.style.picscollage;

import com.google.android.gms.common.api.internal.zabd;
import com.google.android.gms.common.api.internal.zabe;

/**
 * A subclass's execute is called only from dispatch, with the state manager's lock held.
 */
public abstract class ManagerTask {
    private final zabd owner;

    protected ManagerTask(zabd owner) {
        this.owner = owner;
    }

    protected abstract void execute();

    // Runs the task only while the state manager is still in the owning state.
    public final void dispatch(zabe stateManager) {
        zabe.a(stateManager).lock();
        try {
            // Identity comparison: a task queued for an earlier state is dropped silently.
            if (zabe.b(stateManager) == this.owner) {
                execute();
            }
        } finally {
            zabe.a(stateManager).unlock();
        }
    }
}
