package com.priledor.style.picscollage;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/** The app lock's entries as a user reaches them, with Chat, Bank and Notes installed. */
final class AppLockRoute {
    static final String CHAT = "com.example.chat";
    static final String BANK = "com.example.bank";
    static final String NOTES = "com.example.notes";

    static void installApps(Application app) {
        opened.clear();
        AppContext.context = app;
        EventTracker.appContext = app;
        install(app, CHAT, "Chat");
        install(app, BANK, "Bank");
        install(app, NOTES, "Notes");
    }

    /**
     * Sets the lock up as a new user does: Tools -> App locker, the guide's Activate, Chat and Bank
     * chosen, the PIN typed twice, a security question answered; returns the lock home that follows.
     */
    static EntranceActivityA setUp(Application app, String pin) {
        return setUp(app, pin, null);
    }

    /** As above; with an email, the question is skipped and the email given for recovery instead; with no PIN, a pattern is drawn. */
    static EntranceActivityA setUp(Application app, String pin, String email) {
        installApps(app);
        Intent started = openAppLocker(app);
        AppLockGuideDoneActivity done = open(AppLockGuideDoneActivity.class, started);
        done.findViewById(R.id.notification_activate_button).performClick();
        return setUpFrom(app, shadowOf(app).getNextStartedActivity(), pin, email);
    }

    /** The set-up from its app picker on (as the guide or the push opens it). */
    static EntranceActivityA setUpFrom(Application app, Intent picker, String pin, String email) {
        GuideAppProtectedActivity guide = open(GuideAppProtectedActivity.class, picker);
        idle(1000);
        android.support.v7.widget.RecyclerView list = guide.findViewById(R.id.guide_app_protected_smart_recycler_view);
        tapRow(list, R.id.guide_app_protected_item_app_name, "Chat");
        tapRow(list, R.id.guide_app_protected_item_app_name, "Bank");
        guide.findViewById(R.id.guide_app_protected_next_button).performClick();
        PasswordSetActivity set = open(PasswordSetActivity.class, shadowOf(app).getNextStartedActivity());
        if (pin == null) { // the pattern the screen offers first, drawn twice
            drawPattern(set.findViewById(R.id.guide_password_set_lock_pattern_view));
            drawPattern(set.findViewById(R.id.guide_password_set_lock_pattern_view));
        } else {
            set.findViewById(R.id.guide_password_set_option_text).performClick();
            typePin(set.findViewById(R.id.guide_password_set_pin_unlock_view), pin);
            typePin(set.findViewById(R.id.guide_password_set_pin_unlock_view), pin);
        }
        SecurityQuestionActivity question = open(SecurityQuestionActivity.class, shadowOf(app).getNextStartedActivity());
        if (email == null) {
            ((android.widget.EditText) question.findViewById(R.id.security_questions_user_answer)).setText("Rex");
            question.findViewById(R.id.security_questions_save).performClick();
        } else {
            question.findViewById(R.id.security_questions_skip).performClick();
            EmailGuideActivity guideEmail = open(EmailGuideActivity.class, shadowOf(app).getNextStartedActivity());
            ((android.widget.EditText) guideEmail.findViewById(R.id.guide_email_edit_text)).setText(email);
            guideEmail.findViewById(R.id.guide_email_start_text).performClick();
        }
        EntranceActivityA home = open(EntranceActivityA.class, shadowOf(app).getNextStartedActivity());
        idle(1000);
        return home;
    }

    private static void install(Application app, String packageName, String label) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The screens this route opened, as the system keeps them running until the user leaves. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    /** Starts a screen the way the system does (created, started, resumed) and keeps it running. */
    static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = org.robolectric.Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** The user presses home: the system says so, and every screen of the app stops. */
    static void leaveApp(Application app) {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop();
        }
        opened.clear();
        idle(100);
        shadowOf(app).clearNextStartedActivities(); // what the home key opens (its would-you-rather tip) is not the app's
    }

    /** Launcher home -> settings -> More settings -> Tools -> App locker: the screen that opens. */
    static Intent openAppLocker(Application app) {
        android.app.Activity home = open(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        home.findViewById(R.id.a8k).performClick();
        android.app.Activity settings = open(SettingsActivity.class, shadowOf(home).getNextStartedActivity());
        MoreSettingsTest.tap(settings, settings.getString(R.string.auy));
        MoreSettingsTest.tap(settings, "tools");
        android.app.Activity tools = open(ToolsActivity.class, shadowOf(settings).getNextStartedActivity());
        MoreSettingsTest.tap(tools, "app_locker");
        return shadowOf(tools).getNextStartedActivity();
    }

    /** Taps the digits of the PIN on a PIN keyboard (rows of 1-2-3, 4-5-6, 7-8-9, then 0 in the middle). */
    static void typePin(android.view.ViewGroup keyboard, String pin) {
        for (char c : pin.toCharArray()) {
            int d = c - '0';
            int row = d == 0 ? 3 : (d - 1) / 3;
            int column = d == 0 ? 1 : (d - 1) % 3;
            ((android.view.ViewGroup) keyboard.getChildAt(row)).getChildAt(column).performClick();
        }
        idle(1000);
    }

    /** A finger draws an L on a pattern pad: down the left column of dots, then along the bottom row. */
    static void drawPattern(android.view.View pad) {
        float third = pad.getWidth() / 3f;
        float[][] dots = {{0, 0}, {0, 1}, {0, 2}, {1, 2}, {2, 2}};
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, action, (dots[i][0] + 0.5f) * third, (dots[i][1] + 0.5f) * third, 0));
        }
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, 2.5f * third, 2.5f * third, 0));
        idle(1000);
    }

    /** Taps the row of the app with this label in a list. */
    static void tapRow(android.support.v7.widget.RecyclerView list, int nameId, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView name = list.getChildAt(i).findViewById(nameId);
            if (name != null && label.contentEquals(name.getText())) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** The app comes to the front, as the system's usage events report it; returns the screen the app lock starts over it. */
    static Intent bringToFront(Application app, String packageName) {
        android.app.usage.UsageStatsManager usm = (android.app.usage.UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(packageName, System.currentTimeMillis(), android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND);
        for (int i = 0; i < 30; i++) {
            idle(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    /** Taps the lock screen's settings corner, then the menu row with this id. */
    static void lockScreenMenu(LockAppActivity lock, int itemId) {
        lock.findViewById(R.id.right_upper_settings).performClick();
        try {
            java.lang.reflect.Field f = LockAppActivity.class.getDeclaredField("rightUpperMenu");
            f.setAccessible(true);
            android.support.v7.widget.PopupMenu menu = (android.support.v7.widget.PopupMenu) f.get(lock);
            if (!menu.getMenu().findItem(itemId).isVisible()) {
                throw new AssertionError("menu row not shown");
            }
            menu.getMenu().performIdentifierAction(itemId, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle(100);
    }

    /** A finger slides across the view from fromX to toX (screen x), as the system delivers the touches. */
    static void slide(android.view.View view, float fromX, float toX) {
        lift(view, press(view, fromX, toX), toX);
    }

    /** The finger that touched at down, pressed through a slide, lifts at toX. */
    static void lift(android.view.View view, long down, float toX) {
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 100, android.view.MotionEvent.ACTION_UP, toX, 10, 0));
    }

    /** The same slide, the finger still down at toX; answers when it touched. */
    static long press(android.view.View view, float fromX, float toX) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, fromX, 10, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 10, 0));
        }
        return t;
    }

    static void idle(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** The recommendation alarm MainApplication sets for the receiver goes off; the user taps the push it posts. */
    static Intent openFromPush(Application app, Class<?> receiver, int pushId) throws android.app.PendingIntent.CanceledException {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (fired.getComponent() != null && fired.getComponent().getClassName().equals(receiver.getName())) {
                alarm.operation.send();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification push = shadowOf(nm).getNotification(pushId);
        if (push == null) {
            return null;
        }
        push.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
