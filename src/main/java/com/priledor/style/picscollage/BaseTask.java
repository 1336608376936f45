package com.priledor.style.picscollage;

/**
 * A queued unit of ad work that runs one AsyncJob. The job reports its end through stop (success)
 * or fail; either way, and on cancel, the task leaves its queue once.
 */
public abstract class BaseTask {
    public TaskQueue queue;
    private final AsyncJob task;
    private boolean finished;

    protected BaseTask(AsyncJob task) {
        this.task = task;
        task.owner = this;
    }

    public final AsyncJob getTask() {
        return task;
    }

    public final boolean isFinished() {
        return finished;
    }

    /**
     * Only an IDLE job starts.
     */
    public void start() {
        if (task.state == LoadState.IDLE) {
            task.state = LoadState.LOADING;
            task.start();
        }
    }

    public void stop() {
        task.stop();
        finish();
    }

    public void fail(AdError2 error) {
        task.stop();
        finish();
    }

    public void cancel() {
        task.stop();
        finish();
    }

    private void finish() {
        if (finished) {
            return;
        }
        finished = true;
        if (queue != null) {
            queue.enqueue(this);
        }
    }
}
