package com.bravoria.lucky.lucky;

/**
 * Holds the lucky draw's current task (null while there is none; nothing in the sources sets one).
 */
public final class TaskManager {
    private static final TaskManager INSTANCE = new TaskManager();

    public Task currentTask;

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return INSTANCE;
    }
}
