/*
 * Process-wide singleton holding per-session flags. It is created lazily with double-checked
 * locking on a volatile field. A SESSION_END event, subscribed once in the constructor, resets
 * active and flag to false.
 */
package com.priledor.style.picscollage;

public class SessionFlags {
    private static volatile SessionFlags instance;

    public boolean active = false;
    public boolean flag = false;
    public int count = 0;  // shouldShow 被调用的次数
    public int limit = 0;  // 大于0时，前limit次调用shouldShow返回false；0为不限制

    private SessionFlags() {
        EventBus.subscribe("hs.app.session.SESSION_END", (event, broadcastReceiver) -> onSessionEnd(event));
    }

    private void onSessionEnd(String e) {
        Logger.debug("reset local variable when " + e);
        this.active = false;
        this.flag = false;
    }

    public static SessionFlags getInstance() {
        if (null == instance) {
            synchronized (SessionFlags.class) {
                if (null == instance) {
                    instance = new SessionFlags();
                }
            }
        }
        return instance;
    }

    public final boolean shouldShow() {
        if (limit > 0) {
            count++;
            // With limit 2, calls 1 and 2 return false and later calls return active. count is not
            // reset when a session ends.
            return count > limit && active;
        }

        return active;
    }
}
