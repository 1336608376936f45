package com.priledor.style.picscollage;

/** The life of a task or task manager: idle until launched, then running until it ends one way. */
public final class TaskState {
    public static final int IDLE = 0;
    public static final int RUNNING = 1;
    public static final int COMPLETED = 2;
    public static final int CANCELLED = 3;
    public static final int FAILED = 4;
    public static final int FINISHED = 5;

    private TaskState() {
    }
}
