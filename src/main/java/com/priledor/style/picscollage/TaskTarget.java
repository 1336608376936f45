package com.priledor.style.picscollage;

/**
 * A target touched by a task; the task releases it when it ends.
 */
public interface TaskTarget {
}
