/*
 * Keeps a registry that maps each broadcast name to a list of Receivers and delivers Broadcast
 * parameters to every Receiver registered under that name. addReceiver creates a name's list on
 * first use, and the removal methods drop a list once it has no receivers left, so the map never
 * keeps an empty entry. dispatch finds the list under the map lock and then notifies a snapshot of
 * it outside that lock. dispatchOnMainThread sends the same dispatch to the main looper and blocks
 * the caller until every receiver has run.
 */
package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Sends/Receives broadcasts.
 * 每个BroadcastRegistry维护一个通知名字的集合，每个通知名字对应一个Receiver列表。
 * 通知名字统一用字符串表示。
 * 注册该通知的Receiver，当收到通知时，会得到通知的详细信息。
 */
public final class BroadcastRegistry {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the receivers of one name in the order they were added, guarded by its own monitor
     * rather than by the registry's map lock.
     */
    final class ReceiverList {
        private final List<Receiver> listeners;

        private ReceiverList() {
            this.listeners = new ArrayList();
        }

        final boolean isEmpty() {
            return this.listeners.isEmpty();
        }

        /**
         * A null listener is ignored, and so is a duplicate (compared with equals), so a receiver
         * registered twice under one name is called once per dispatch.
         */
        final void addListener(Receiver listener) {
            synchronized (this) {
                if (listener != null && !this.listeners.contains(listener)) {
                    this.listeners.add(listener);
                }
            }
        }

        /**
         * Removes the first equal entry and reports whether one was found; the registry's callers
         * ignore the result.
         */
        final boolean removeListener(Receiver listener) {
            boolean remove;
            synchronized (this) {
                remove = this.listeners.remove(listener);
            }
            return remove;
        }

        final void notifyListeners(String name, Broadcast arguments) {
            Receiver[] dup;
            // The list is copied under the lock and then called outside it, so a receiver may add
            // or remove receivers during delivery without a ConcurrentModificationException. The
            // copy fixes who is called: with [A, B], if A removes B in onReceive, B is still
            // called for this dispatch.
            synchronized (this) {
                dup = new Receiver[this.listeners.size()];
                this.listeners.toArray(dup);
            }
            for (Receiver listener : dup) {
                listener.onReceive(name, arguments);
            }
        }
    }

    /**
     * Broadcast name to its receivers; both the lookups and the changes to this map synchronize on
     * the map itself.
     */
    private final HashMap<String, ReceiverList> receivers = new HashMap();

    // 返回 true 表示容器为空
    public final boolean isEmpty() {
        boolean isEmpty;
        synchronized (this.receivers) {
            isEmpty = this.receivers.isEmpty();
        }
        return isEmpty;
    }

    /**
     * 监听通知。
     *
     * @param receiverName 通知名。同一个Receiver对同一通知只注册一次。
     * @param listener     给定的通知Receiver
     */
    public final void addReceiver(String receiverName, Receiver listener) {
        if (listener != null) {
            synchronized (this.receivers) {
                // The lookup and the lazy creation share one lock, so two threads adding under a
                // new name end up with a single shared list.
                ReceiverList targetListeners = (ReceiverList) this.receivers.get(receiverName);
                if (targetListeners == null) {
                    targetListeners = new ReceiverList();
                    this.receivers.put(receiverName, targetListeners);
                }
                targetListeners.addListener(listener);
            }
        }
    }

    /**
     * 取消监听通知。
     *
     * @param receiverName 对应于注册该Receiver时的 receiverName
     * @param listener     要反注册的Receiver
     */
    public final void removeReceiver(String receiverName, Receiver listener) {
        synchronized (this.receivers) {
            ReceiverList targetListeners = (ReceiverList) this.receivers.get(receiverName);
            if (targetListeners != null) {
                targetListeners.removeListener(listener);
                // Dropping the emptied list keeps isEmpty accurate and stops the map from growing
                // with names that no longer have receivers.
                if (targetListeners.isEmpty()) {
                    this.receivers.remove(receiverName);
                }
            }
        }
    }

    /**
     * Removes given listener from all receivers without specifying notification name.
     *
     * @param listener the Receiver to remove.
     */
    public final void removeReceiverFromAll(Receiver listener) {
        synchronized (this.receivers) {
            // Entries are deleted through the iterator, because removing them from the map during
            // this loop would throw ConcurrentModificationException.
            Iterator<Map.Entry<String, ReceiverList>> iterator = this.receivers.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ReceiverList> entry = iterator.next();
                ReceiverList targetListeners = (ReceiverList) entry.getValue();
                targetListeners.removeListener(listener);
                if (targetListeners.isEmpty()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 触发通知。
     *
     * @param name      通知名
     * @param arguments 通知的参数
     */
    public final void dispatch(final String name, final Broadcast arguments) {
        Logger.debug(new StringBuilder().append(name).append(" ").append(arguments).toString());
        ReceiverList targetListeners;
        // Only the lookup happens under the map lock. Delivery runs outside it, so a slow receiver
        // does not block other threads that register or dispatch.
        synchronized (this.receivers) {
            targetListeners = (ReceiverList) this.receivers.get(name);
        }
        // A name with no receivers is logged and nothing else happens.
        if (targetListeners != null) {
            targetListeners.notifyListeners(name, arguments);
        }
    }

    /**
     * 触发通知(在UI线程上)。
     *
     * @param notificationName 通知名
     * @param arguments        通知的参数
     */
    public final void dispatchOnMainThread(final String notificationName, final Broadcast arguments) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dispatch(notificationName, arguments);
            }
        });
    }

    private void runOnMainThread(final Runnable cmd) {
        // On the main thread the command runs inline. Posting it and then waiting here would hang,
        // because the main looper could never reach the posted task.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            cmd.run();
            return;
        }

        final Object lock = new Object();
        // The lock is held from before the post until wait releases it. The posted task must take
        // the same lock to notify, so its notify cannot run before the caller is waiting.
        synchronized (lock) {
            try {
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        cmd.run();
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                });
                lock.wait();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
