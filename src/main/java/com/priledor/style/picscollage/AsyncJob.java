package com.priledor.style.picscollage;

/**
 * The work of one BaseTask. It ends once, through complete or fail, which tell the owning task.
 */
public abstract class AsyncJob {
    BaseTask owner;
    int state = LoadState.IDLE;

    public abstract void start();

    public void stop() {
        state = LoadState.FINISHED;
    }

    public final int getState() {
        return state;
    }

    protected final void complete() {
        if (state == LoadState.FINISHED) {
            return;
        }
        state = LoadState.FINISHED;
        if (owner != null) {
            owner.stop();
        }
    }

    protected final void fail(AdError2 error) {
        if (state == LoadState.FINISHED) {
            return;
        }
        state = LoadState.FINISHED;
        if (owner != null) {
            owner.fail(error);
        }
    }
}
