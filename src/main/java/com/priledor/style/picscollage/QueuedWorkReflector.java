package com.priledor.style.picscollage;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Reaches android.app.QueuedWork's list of pending SharedPreferences finishers, which the
 * platform waits on when an activity pauses or a service stops. The application swaps it for a
 * list that takes nothing, so apply() writes never hold up those steps (and never cause an ANR).
 * From Android O the list is a LinkedList, before it a ConcurrentLinkedQueue.
 */
public final class QueuedWorkReflector {
    static Class<?> queuedWorkClass;
    public static Field finishersField;

    public static void loadQueuedWorkClass() throws ClassNotFoundException {
        queuedWorkClass = Class.forName("android.app.QueuedWork");
    }

    public static void patchFinishersAccess() throws NoSuchFieldException {
        finishersField = queuedWorkClass.getDeclaredField("sFinishers");
        finishersField.setAccessible(true);
    }

    /** A finisher list for Android O and later that drops every finisher added. */
    public static final class NoOpLinkedList extends LinkedList<Runnable> {
        @Override
        public boolean add(Runnable runnable) {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }
    }

    /** A finisher queue for Android N and earlier that drops every finisher added. */
    public static final class NoOpConcurrentQueue extends ConcurrentLinkedQueue<Runnable> {
        @Override
        public boolean add(Runnable runnable) {
            return false;
        }

        @Override
        public boolean offer(Runnable runnable) {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }
    }
}
