/*
 * Tracks whether the user has reached the normal, unlocked screen. It uses one receiver,
 * registered when the singleton is first built, for screen on/off, user-present and
 * charging-screen create/destroy broadcasts. The three-valued userState holds the last reported
 * state, so listeners in mListeners get onUserPresent only on a change to present. When the
 * lock-screen policy applies, screen-on and user-present events are ignored unless a
 * charging-screen destroy found the device still locked and set pendingUnlock. All state changes
 * and isUnlocked run under this instance's monitor, which other classes also hold when editing
 * mListeners.
 */
package com.priledor.style.picscollage;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测用户是否已经解锁，并在解锁时通知监听者
 */
public class UserPresentMonitor {
    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile UserPresentMonitor instance;
    
    /**
     * Package-visible and not synchronized itself. Callers must hold this instance's monitor when
     * changing it, because the receiver iterates it under that lock.
     */
    final List<UserPresentListener> mListeners = new ArrayList<>();
    
    // 标记是否需要再次判断是否解锁成功。
    private boolean pendingUnlock = false;
    
    // 充电锁屏页是否正常销毁
    private boolean smartLockerNormalDestroy = true;
    
    // 记录上次上报的状态，以免消息重复上报
    // 0,用户在锁屏界面;1,用户在手机正常界面;-1,未知状态
    private int userState = -1;
    
    /**
     * 判断是否处于锁屏状态
     */
    private static boolean isKeyguardLocked() {
        // Defaults to false, so a missing keyguard service or a thrown exception reads as not
        // locked.
        boolean result = false;
        try {
            KeyguardManager keyguardManager = (KeyguardManager) AppContext.getContext().getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                // 判断设备是否在锁定模式下处于限制输入
                result = keyguardManager.inKeyguardRestrictedInputMode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    public interface UserPresentListener {
        void onUserPresent();
    }
    
    /**
     * Private and run once through getInstance. The receiver registered here on the application
     * context is never unregistered in this class.
     */
    private UserPresentMonitor() {
        // 监听亮屏、灭屏、解锁及充电锁屏页事件
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Custom actions from the charging lock page: its create marks the user absent, and its
        // destroy triggers an immediate unlock check.
        intentFilter.addAction("ACTION_CHARGING_SCREEN_ON_CREATE");
        intentFilter.addAction("ACTION_CHARGING_SCREEN_ON_DESTROY");
        AppContext.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Holds the same monitor as isUnlocked and as callers editing mListeners, so state
                // updates and listener iteration do not interleave with them.
                synchronized (UserPresentMonitor.this) {
                    String action = intent.getAction();
                    // A null or empty action is dropped here, before the string switch, which
                    // would throw on null.
                    if (TextUtils.isEmpty(action)) {
                        return;
                    }
                    switch (action) {
                        case "ACTION_CHARGING_SCREEN_ON_DESTROY":
                            // Defaults to true when the extra is absent. The value is only logged,
                            // and it is reset to true once the user is judged present.
                            smartLockerNormalDestroy = intent.getBooleanExtra("EXTRA_CHARGING_SCREEN_ON_DESTROY_NORMAL", true);//锁屏onDestroy，直接判断一次是否在锁屏页面。
                            // The lock page is gone, so check at once. If the keyguard is cleared
                            // and the screen is on, the user is present; otherwise pendingUnlock
                            // waits for the next screen-on or user-present event.
                            if (!isKeyguardLocked() && DeviceUtils.isScreenOn2()) {
                                // A userState of 1 means present was already reported. For
                                // example, if a destroy and then a USER_PRESENT both pass their
                                // checks, listeners are called once and the second event only logs
                                // a duplicate.
                                if (userState != 1) {
                                    Logger.debug("UserPresentMonitor", "notifyUserPresent" + ", smartLockerNormalDestroy = " + smartLockerNormalDestroy);
                                    for (UserPresentListener listener : mListeners) {
                                        listener.onUserPresent();
                                    }
                                    userState = 1;
                                } else {
                                    if (Logger.isDebuggable()) {
                                        Logger.debug("UserPresentMonitor", "duplicate notifyUserPresent");
                                    }
                                }
                                pendingUnlock = false;
                                smartLockerNormalDestroy = true;
                            } else {
                                pendingUnlock = true;//没有解锁，等待下次亮屏或解锁事件
                            }
                            break;
                        case Intent.ACTION_USER_PRESENT:
                            // With the lock-page policy on, a system unlock alone is not enough
                            // unless an earlier destroy left pendingUnlock set. With the policy
                            // off, any unlock on a lit screen counts.
                            if (pendingUnlock || !LockScreenPolicy.isScreenLockEnabled(AppContext.getContext())) {
                                if (DeviceUtils.isScreenOn2()) {
                                    if (userState != 1) {
                                        Logger.debug("UserPresentMonitor", "notifyUserPresent" + ", smartLockerNormalDestroy = " + smartLockerNormalDestroy);
                                        for (UserPresentListener listener : mListeners) {
                                            listener.onUserPresent();
                                        }
                                        userState = 1;
                                    } else {
                                        if (Logger.isDebuggable()) {
                                            Logger.debug("UserPresentMonitor", "duplicate notifyUserPresent");
                                        }
                                    }
                                    pendingUnlock = false;
                                    smartLockerNormalDestroy = true;
                                }
                            }
                            break;
                        case Intent.ACTION_SCREEN_OFF:
                            // Moving to state 0 lets the next qualifying present event notify
                            // again. pendingUnlock is cleared because a new lock cycle starts.
                            if (userState != 0) {
                                Logger.debug("UserPresentMonitor", "notifyUserAbsent");
                                for (UserPresentListener listener : mListeners) {
                                }
                                userState = 0;
                            }
                            pendingUnlock = false;
                            smartLockerNormalDestroy = true;
                            break;
                        case Intent.ACTION_SCREEN_ON:
                            // Screen-on counts as present only when no keyguard is showing; under
                            // the lock-page policy it also needs pendingUnlock.
                            if (pendingUnlock || !LockScreenPolicy.isScreenLockEnabled(AppContext.getContext())) {
                                if (!isKeyguardLocked()) {
                                    if (userState != 1) {
                                        Logger.debug("UserPresentMonitor", "notifyUserPresent" + ", smartLockerNormalDestroy = " + smartLockerNormalDestroy);
                                        for (UserPresentListener listener : mListeners) {
                                            listener.onUserPresent();
                                        }
                                        userState = 1;
                                    } else {
                                        if (Logger.isDebuggable()) {
                                            Logger.debug("UserPresentMonitor", "duplicate notifyUserPresent");
                                        }
                                    }
                                    pendingUnlock = false;
                                    smartLockerNormalDestroy = true;
                                }
                            }
                            // Logged for every screen-on, whether or not a present notification
                            // was sent.
                            EventLogger.logEvent("PhoneScreen_On");
                            break;
                        case "ACTION_CHARGING_SCREEN_ON_CREATE":
                            // Opening the charging lock page counts as leaving the normal screen,
                            // like screen-off, so a later present event notifies again.
                            if (userState != 0) {
                                Logger.debug("UserPresentMonitor", "notifyUserAbsent");
                                for (UserPresentListener listener : mListeners) {
                                }
                                userState = 0;
                            }
                            pendingUnlock = false;
                            smartLockerNormalDestroy = true;
                            break;
                        default:
                            break;
                    }
                }
            }
        }, intentFilter);
    }

    public static UserPresentMonitor getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists. The
        // inner check stops two racing threads from each building an instance and registering a
        // second receiver.
        if (instance == null) {
            synchronized (UserPresentMonitor.class) {
                if (instance == null) {
                    instance = new UserPresentMonitor();
                }
            }
        }

        return instance;
    }

    /**
     * 判断是否已经解锁
     *
     * @return true，判定已经解锁；false，未解锁
     */
    public boolean isUnlocked() {
        // Uses the last reported state when one is known. Only while it is still -1, before any
        // broadcast set it, does it query the keyguard and the screen directly.
        synchronized (this) {
            switch (userState) {
                case 0:
                    return false;
                case 1:
                    return true;
                case -1:
                default:
                    return !isKeyguardLocked() && DeviceUtils.isScreenOn2();
            }
        }
    }
}
