/*
 * Promotes waiting task groups of a TaskQueue, oldest first, until maxActive groups are active or
 * none are left waiting, and starts every task of each promoted group. While the queue is paused
 * it does nothing.
 */
package com.priledor.style.picscollage;

import java.util.ArrayList;
import java.util.List;

final class ActivateRunnable implements Runnable {
  final TaskQueue queue;
  ActivateRunnable(TaskQueue queue2){
    queue = queue2;
  }
  @Override
  public final void run() {
		TaskQueue queue1 = queue;
        if (queue1.paused) {
		} else {
			while (queue1.activeGroups.size() < queue1.maxActive && queue1.pendingGroups.size() > 0) {
				final List<BaseTask> group = queue1.pendingGroups.get(0);
				queue1.pendingGroups.remove(0);
				queue1.activeGroups.add(group);

				// Iterating over a copy keeps the loop intact if a task changes its group while
				// starting.
				for (BaseTask task : new ArrayList<>(group)) {
					task.start();
				}
			}
		}
	}
}
