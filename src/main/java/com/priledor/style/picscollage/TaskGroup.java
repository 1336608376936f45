/*
 * Abstract group of BaseTasks whose state goes from IDLE to RUNNING on start, then to FINISHED,
 * CANCELLED or FAILED. Removing the last child finishes the group. cancel and failChildren change
 * the state at once but reach the children on a later looper turn through a RepeatingTask2. finish
 * cancels that timer, so a finish before that turn stops the fan-out.
 */
package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;

public abstract class TaskGroup {
    public final List<BaseTask> tasks = new ArrayList<>();
    protected int state = TaskState.IDLE;
    public boolean cancelled = false;
    protected RepeatingTask2 timer;
    /**
     * Only an IDLE group starts, so a second call, or a call after cancel, does not run onStart
     * again.
     */
    protected final void start() {
        if (state == TaskState.IDLE) {
            state = TaskState.RUNNING;
            onStart();
        }
    }
    protected abstract void onStart();
    protected void finish() {
        state = TaskState.FINISHED;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
    final void removeChild(BaseTask task) {
        tasks.remove(task);

        if (tasks != null && tasks.isEmpty()) {
            finish();
        }
    }
    public final void cancel() {
        cancelled = true;
        state = TaskState.CANCELLED;

        if (timer == null) {
            timer = new RepeatingTask2();
            timer.schedule(new Runnable() {
                @Override
                public final void run() {
                    // Iterating over a copy keeps the loop intact if a child's cancel changes
                    // tasks.
                    for (BaseTask task : new ArrayList<>(tasks)) {
                        if (task != null) task.cancel();
                    }
                }
            });
        }
    }

    public final void failChildren(final AdError2 error) {
        state = TaskState.FAILED;

        // An existing timer, such as one left by cancel, means no failure is sent to the children.
        if (timer == null) {
            timer = new RepeatingTask2();
            timer.schedule(new Runnable() {
                @Override
                public final void run() {
                    for (BaseTask task : new ArrayList<>(tasks)) {
                        if (task != null) task.fail(error);
                    }
                }
            });
        }
    }
}
