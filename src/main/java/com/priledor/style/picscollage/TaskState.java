package com.priledor.style.picscollage;

/**
 * States of a task or task group.
 */
public final class TaskState {
    public static final int IDLE = 0;
    public static final int RUNNING = 1;
    public static final int COMPLETED = 2;
    public static final int FINISHED = 3;
    public static final int CANCELLED = 4;
    public static final int FAILED = 5;

    private TaskState() {
    }
}
