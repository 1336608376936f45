package com.priledor.style.picscollage;

import java.util.List;

public final class TaskQueue {
  List<List<Task3>> pendingGroups;
  List<List<Task3>> activeGroups;
  int maxActive;
  RepeatingTask2 timer;
  boolean paused;
  /**
   * Removes the task from the first group that holds it, and drops that group once it is empty.
   * Returns whether the task was found.
   */
  static boolean removeTask(Task3 task, List<List<Task3>> queue) {
		List<Task3> group = null;
		boolean found = false;
		for (List<Task3> g : queue) {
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
