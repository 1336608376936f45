/*
 * Holds the tasks that registered with it and tracks one state for the whole group. The first task
 * started calls launch, which runs onStart once. Each finished task is removed through
 * onTaskFinished, and removing the last one triggers stopAll. stop and fail end every remaining
 * task on the next Handler turn, using the runner timer.
 */
package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;

/**
 * Task Manager.
 * A task manager contains a set of tasks and controls their timing.
 */
public abstract class TaskManager {

    //任务列表
    public final List<Task2> tasks = new ArrayList<>();
    protected int state = TaskState.IDLE;
    protected HandlerTimer runner;
    public boolean stopRequested = false;

    /**
     * 启动 manager
     */
    protected final void launch() {
        // Only the move from IDLE runs onStart, so later task starts do not start the manager
        // again.
        if (state == TaskState.IDLE) {
            state = TaskState.RUNNING;
            onStart();
        }
    }

    protected abstract void onStart();

    protected void stopAll() {
        state = TaskState.CANCELLED;
        if (runner != null) {
            runner.cancel();
            runner = null;
        }
    }

    /**
     * 如果所有的任务都执行完了，就停止
     */
    final void onTaskFinished(Task2 task) {
        // When the last task goes, stopAll sets the state to CANCELLED, even if stop() had set
        // COMPLETED before.
        tasks.remove(task);
        if (tasks != null && tasks.isEmpty()) {
            stopAll();
        }
    }

    /**
     * Stop the executing tasks.
     */
    public final void stop() {
        stopRequested = true;
        state = TaskState.COMPLETED;
        // If a runner already exists from an earlier stop or fail, only the flag and the state
        // change here.
        if (runner == null) {
            runner = new HandlerTimer();
            runner.post(new Runnable() {
                @Override
                public void run() {
                    // Iterates over a copy because each complete() reaches onTaskFinished, which
                    // removes that task from tasks.
                    List<Task2> safeTasks = new ArrayList<>(tasks);
                    for (Task2 task : safeTasks) {
                        if (task != null) {
                            task.complete();
                        }
                    }
                }
            });
        }
    }

    public final void fail(ErrorInfo errorInfo) {
        final ErrorInfo error = errorInfo;
        state = TaskState.FAILED;
        if (runner == null) {
            runner = new HandlerTimer();
            runner.post(new Runnable() {
                @Override
                public void run() {
                    List<Task2> safeTasks = new ArrayList<>(tasks);
                    for (Task2 task : safeTasks) {
                        if (task != null) {
                            task.fail(error);
                        }
                    }
                }
            });
        }
    }

}
