/*
 * Runs tasks in groups. waitList holds groups not yet started and workList holds running groups,
 * with at most maxWorkCount groups running. advance moves groups from the head of waitList into
 * workList and starts each task in them. When a task finishes, Task2.finish removes it through
 * removeTask and posts advance again, so a group that becomes empty frees a slot for the next one.
 */
package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * note:此类为 Autopilot 内转化任务到队列所需要的类
 * <p/>
 * 做了 tasks 转化为 List 后，依次全部启动 task 的任务。
 * 所谓 工作/等待 队列 只是为了做逻辑的判断而需要的类
 */
public final class TaskDispatcher2 {

    public List<List<Task2>> workList;
    public List<List<Task2>> waitList;

    /**
     * 任务调度的 timer
     */
    HandlerTimer pendingTimer;
    private int maxWorkCount;
    private boolean autoStart;
    /**
     * 为 true 时暂停调度
     */
    private boolean paused;

    public TaskDispatcher2() {
        this(10);
    }

    public TaskDispatcher2(int maxWorkCount) {
        this.maxWorkCount = maxWorkCount;
        // The limit counts groups, not tasks; the capacity passed here only sizes the backing
        // array.
        this.workList = new ArrayList<>(this.maxWorkCount);
        this.waitList = new ArrayList<>();
        // Every instance built by these constructors has autoStart true, so startDispatch always
        // calls advance.
        autoStart = true;
    }

    /**
     * Start dispatch.
     */
    public final void startDispatch() {
        if (autoStart) {
            advance();//直接发
        }
    }

    protected final void advance() {
        // While paused, no group is moved and no task is started.
        if (paused) {
            return;
        }

        //工作中数据
        while (workList.size() < maxWorkCount) {
            //等待中数据
            if (waitList.size() > 0) {
                // With the default limit of 10, 2 running groups and 12 waiting, eight groups move
                // over and four stay waiting.
                List<Task2> list = waitList.get(0);
                waitList.remove(0);
                workList.add(list);
                // The loop walks a copy because starting a task can end it, and finish then
                // removes that task from this group during the loop.
                List<Task2> safeTasks = new ArrayList<>(list);
                for (Task2 task : safeTasks) {
                    task.start();
                    //debug
                    Logger3.info("Start task:" + task);
                }
            } else {
                break;
            }
        }

        //debug
        Logger3.info("Wait List:" + waitList.size() + "  Work List:" + workList.size());
    }


    /**
     * Removes the task from the first group that contains it and reports whether such a group was
     * found. A group that becomes empty is taken out of lists, which is what frees a running slot.
     */
    static boolean removeTask(Task2 task, List<List<Task2>> lists) {
        boolean ok = false;
        List<Task2> matchedList = null;
        Iterator<List<Task2>> iterator = lists.iterator();
        while (iterator.hasNext()) {
            List<Task2> list = iterator.next();
            if (list.contains(task)) {
                list.remove(task);
                ok = true;
                matchedList = list;
                break;
            }
        }
        if (ok) {
            if (matchedList.isEmpty()) {
                lists.remove(matchedList);
            }
        }
        return ok;
    }

    @SuppressWarnings("unused")
    public static int findFirstIndex(List<List<Task2>> lists) {
        // 只读取各列表的首个任务，始终返回 -1
        for (int index = 0; index < lists.size(); index++) {
            List<Task2> list = lists.get(index);
            if (!list.isEmpty()) {
                list.get(0);
            }
        }
        return -1;
    }

}
