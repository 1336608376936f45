/*
 * A unit of work owned by a TaskManager and optionally tracked by a TaskDispatcher2. Construction
 * registers the task with its manager, and start() moves it from IDLE to RUNNING and launches the
 * manager. cancel, complete and fail each set a final state and call finish. finish tells the
 * manager, removes the task from the dispatcher's lists and schedules the dispatcher to advance on
 * the next Handler turn.
 */
package com.priledor.style.picscollage;

/**
 * 此类代表 Task Dispatcher 调度的任务
 */
public abstract class Task2 {

    /**
     * 此任务的调度者
     */
    public TaskDispatcher2 dispatcher;

    /**
     * 此任务的管理者
     */
    protected TaskManager manager;

    protected int state = TaskState.IDLE;

    private TaskTarget owner;

    private HandlerTimer timer;

    /**
     * 将此任务加到管理者的 tasks 列表中（提交任务）
     *
     * @param taskManager 此任务的管理者
     */
    protected Task2(TaskManager taskManager) {
        // The contains check keeps a task from being listed twice in its manager's tasks.
        this.manager = taskManager;
        if (!manager.tasks.contains(this)) {
            manager.tasks.add(this);
        }
    }

    public final void start() {
        // A second start, or a start after the task has ended, does nothing; manager.launch runs
        // onStart only the first time.
        if (state == TaskState.IDLE) {
            state = TaskState.RUNNING;
            manager.launch();
        }
    }

    /**
     * 任务结束（取消 / 完成 / 失败 时调用）
     */
    private void finish() {
        this.owner = null;
        manager.onTaskFinished(this);

        //设置安排 dispatcher start timer
        if (dispatcher != null) {
            TaskDispatcher2 dispatcher = this.dispatcher;
            // The task is searched for in the running groups first, then in the waiting ones, and
            // a group left empty is dropped from its list.
            boolean ok = TaskDispatcher2.removeTask(this, dispatcher.workList);
            if (!ok) {
                ok = TaskDispatcher2.removeTask(this, dispatcher.waitList);
            }
            //debug
            if (dispatcher.workList.isEmpty() && dispatcher.waitList.isEmpty()) {
                Logger3.info("Task dispatcher becomes empty.");
            }

            //安排任务开始的 timer
            final TaskDispatcher2 current = dispatcher;
            // Because any earlier pending timer is cancelled, several tasks finishing before the
            // Handler runs lead to one advance call, from the last timer posted.
            if (current.pendingTimer != null) {
                current.pendingTimer.cancel();
            }
            current.pendingTimer = new HandlerTimer();
            current.pendingTimer.post(new Runnable() {
                @Override
                public void run() {
                    current.advance();
                }
            });
        }
        //取消此 task 中的 timer
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 取消此任务（状态机）
     */
    public void cancel() {
        state = TaskState.CANCELLED;
        finish();
    }


    protected void complete() {
        state = TaskState.COMPLETED;
        finish();
    }

    protected void fail(ErrorInfo error) {
        state = TaskState.FAILED;
        finish();
    }

}
