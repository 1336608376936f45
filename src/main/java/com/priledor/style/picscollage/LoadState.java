package com.priledor.style.picscollage;

/**
 * States of an ad load: an adapter's load and a task's job.
 */
public final class LoadState {
    public static final int IDLE = 0;
    public static final int LOADING = 1;
    public static final int SUCCEEDED = 2;
    public static final int FAILED = 3;
    public static final int CANCELED = 4;
    public static final int FINISHED = 5;

    private LoadState() {
    }
}
