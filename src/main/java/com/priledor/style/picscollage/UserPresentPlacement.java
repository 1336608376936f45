/*
 * Queues dynamic content to show when the user unlocks, keeping at most five entries, newest
 * first, with one entry per id. On construction it adds a listener to UserPresentMonitor. On each
 * present event the listener shows only the newest entry, and only if that entry is permanent or
 * under 60 seconds old. It then clears the whole queue, whether or not anything was shown.
 * addContent, removeContent and the listener all run under one private lock.
 */
package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bridazo.test.module.userpresent.IUserPresentDynamicContent;

import java.util.LinkedList;
import java.util.List;

/**
 * 保存待展示的动态内容，用户解锁后展示最新的一条。
 * <p>
 * 后加入的内容盖住前面的；超过 60s 且非常驻的内容不再展示。
 */
public class UserPresentPlacement {
    
    private static volatile UserPresentPlacement instance;

    private ContentCreatorRegistry<IUserPresentDynamicContent> contentStore;
    /**
     * Guards recentContents between callers of addContent/removeContent and the present listener,
     * which runs on the receiver's callback.
     */
    private final Object lock = new Object();
    
    /**
     * 最近的5条内容，最新的在最前面。
     */
    private List<ContentEntry> recentContents = new LinkedList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    final class ContentEntry {
        IUserPresentDynamicContent content;
        /**
         * Set at construction and compared against the 60-second limit when the user becomes
         * present.
         */
        long addedTime;
        boolean permanent; // 不被60s删除打断
        
        ContentEntry(IUserPresentDynamicContent content, boolean permanent) {
            this.content = content;
            this.addedTime = System.currentTimeMillis();
            this.permanent = permanent;
        }
    }
    
    private UserPresentPlacement() {
        contentStore = new ContentCreatorRegistry<>();
        UserPresentMonitor monitor = UserPresentMonitor.getInstance();
        UserPresentMonitor.UserPresentListener listener = new UserPresentMonitor.UserPresentListener() {
            @Override
            public void onUserPresent() {
                synchronized (lock) {
                    if (recentContents != null && !recentContents.isEmpty()) {
                        // Only the head is considered. For example, if the newest entry is
                        // non-permanent and was added 61 s ago, nothing shows, even if a permanent
                        // entry sits behind it.
                        ContentEntry e = recentContents.get(0);
                        if (e.content != null && (e.permanent || System.currentTimeMillis() - e.addedTime <= 60 * 1000L)) {
                            Logger.debug("EXTERNAL_RR_PLACEMENT", "UserPresentPlacement call onUserPresent on dynamic content: " + e.content.getId());
                            e.content.show();
                            recentContents.clear();
                            return;
                        }
                        recentContents.clear();
                    }
                }
            }
        };
        // Synchronizes on the monitor because its receiver iterates mListeners under that same
        // lock.
        synchronized (monitor) {
            if (!monitor.mListeners.contains(listener)) {
                monitor.mListeners.add(listener);
            }
        }
    }
    
    public static UserPresentPlacement getInstance() {
        if (instance == null) {
            synchronized (UserPresentPlacement.class) {
                if (instance == null) {
                    instance = new UserPresentPlacement();
                }
            }
        }
        
        return instance;
    }

    /**
     * 添加到待办事项列表，将在用户解锁手机后看到
     */
    public boolean addContent(IUserPresentDynamicContent content, boolean permanent) {
        synchronized (lock) {
            // 用新推送覆盖老的同名推送
            for (int i = 0; i < recentContents.size(); i++) {
                // An entry with the same id is replaced: the old one is removed, so re-adding
                // moves it to the front with a fresh timestamp. Ids are compared null-safely with
                // TextUtils.equals.
                if (TextUtils.equals(content.getId(), recentContents.get(i).content.getId())) {
                    recentContents.remove(i);
                    break;
                }
            }
            
            recentContents.add(0, new ContentEntry(content, permanent));
            // One removal is enough because each call adds one entry. For example, six entries
            // after the insert drops index 5, the oldest.
            if (recentContents.size() > 5) {
                recentContents.remove(5);
            }
            return true;
        }
    }
    
    public boolean removeContent(IUserPresentDynamicContent content) {
        synchronized (lock) {
            for (int i = 0; i < recentContents.size(); i++) {
                // Removes only the first match; addContent keeps ids unique, so there is at most
                // one.
                if (TextUtils.equals(content.getId(), recentContents.get(i).content.getId())) {
                    recentContents.remove(i);
                    return true;
                }
            }
            return false;
        }
    }
}
