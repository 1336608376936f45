package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs tasks in groups: at most maxActive groups at once, the rest wait in pendingGroups, oldest
 * first. A task leaves the queue when it finishes.
 */
public class TaskQueue {
  List<List<BaseTask>> pendingGroups;
  List<List<BaseTask>> activeGroups;
  int maxActive;
  RepeatingTask2 timer;
  boolean paused;

  public TaskQueue(int maxActive, boolean paused) {
    this.maxActive = maxActive;
    this.paused = paused;
    this.pendingGroups = new ArrayList<>();
    this.activeGroups = new ArrayList<>();
  }

  /**
   * Adds the task as a group of its own and starts waiting groups as slots allow.
   */
  public final void add(BaseTask task) {
    task.queue = this;
    List<BaseTask> group = new ArrayList<>();
    group.add(task);
    pendingGroups.add(group);
    process();
  }

  /**
   * A finished task is dropped from its group, which frees a slot; any other task is added.
   */
  public void enqueue(BaseTask task) {
    if (task.isFinished()) {
      if (!removeTask(task, activeGroups)) {
        removeTask(task, pendingGroups);
      }
      process();
    } else {
      add(task);
    }
  }

  public final int size() {
    int count = 0;
    for (List<BaseTask> group : activeGroups) {
      count += group.size();
    }
    for (List<BaseTask> group : pendingGroups) {
      count += group.size();
    }
    return count;
  }

  /**
   * Starts waiting groups on a later turn of the main looper.
   */
  public final void process() {
    if (timer != null) {
      timer.cancel();
    }
    timer = new RepeatingTask2();
    timer.schedule(new ActivateRunnable(this));
  }

  /**
   * Cancels every task, waiting ones first, and empties the queue.
   */
  public final void cancelAll() {
    List<BaseTask> all = new ArrayList<>();
    for (List<BaseTask> group : pendingGroups) {
      all.addAll(group);
    }
    for (List<BaseTask> group : activeGroups) {
      all.addAll(group);
    }
    pendingGroups.clear();
    activeGroups.clear();
    // The tasks leave the queue here, so their ends are not reported back to it.
    for (BaseTask task : all) {
      task.queue = null;
      task.cancel();
    }
  }

  /**
   * Removes the task from the first group that holds it, and drops that group once it is empty.
   * Returns whether the task was found.
   */
  static boolean removeTask(BaseTask task, List<List<BaseTask>> queue) {
		List<BaseTask> group = null;
		boolean found = false;
		for (List<BaseTask> g : queue) {
			if (g.contains(task)) {
				g.remove(task);
				group = g;
				found = true;
				break;
			}
		}

		if (found && group.isEmpty()) {
			queue.remove(group);
		}

		return found;
	}
}
