/*
 * A TaskQueue that runs its tasks and signals a DispatchCallback when the batch is over. This
 * happens at once if the queue is empty, when the timeout expires (after cancelling the rest), or
 * at once after cancelling everything when the timeout is 0. A negative timeout sets no timer.
 * Each dispatch call replaces the callback and cancels the previous timer. An enqueue that leaves
 * the queue empty also fires the callback.
 */
package com.priledor.style.picscollage;

public final class TaskDispatcher extends TaskQueue {
    public TaskDispatcher(int bucketCount) {
        super(bucketCount, false);
    }

    private DispatchCallback callback;
    private TimeoutTimer timer;

    public final void dispatch(long timeout, DispatchCallback callback) {
        this.callback = callback;
        if (timer != null) {
            timer.cancel();
        }
        if (size() == 0) {
            fireCallback();
            return;
        }
        if (timeout > 0) {
            timer = new TimeoutTimer();
            timer.start(new Runnable() {
                @Override
                public void run() {
                    cancelAll();
                    fireCallback();
                }
            }, timeout);
        } else if (timeout == 0) {
            cancelAll();
            fireCallback();
        }
        process();
    }

    @Override
    public final void enqueue(BaseTask task) {
        super.enqueue(task);
        if (size() == 0) {
            fireCallback();
        }
    }

    final void fireCallback() {
        if (timer != null) {
            timer.cancel();
        }
        if (callback != null) {
            callback.onDispatched();
        }
    }

    public interface DispatchCallback {
        void onDispatched();
    }
}
