package com.priledor.style.picscollage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormerio.device.clean.memory.MemoryService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.function.Predicate;

/** The app as a user starts it, and the toggle notification's buttons pressed as the status bar presses them. */
public final class UserRoute {

    private UserRoute() {
    }

    /** Robolectric creates no service on bindService: the cleaner's binds get the binder MemoryService returns, as the system hands it. */
    public static void bindMemoryService(Application app) {
        Intent bind = new Intent(app, MemoryService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MemoryService.class),
                Robolectric.buildService(MemoryService.class, bind).create().get().onBind(bind));
    }

    /** An installed app with a running process, as the activity manager lists it. */
    public static ActivityManager.RunningAppProcessInfo running(Application app, String packageName, int pid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        return new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[]{packageName});
    }

    /** The first view, in the tree's order, that is wanted. */
    public static View find(View root, Predicate<View> wanted) {
        if (wanted.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text view that reads so. */
    public static View findText(View root, String text) {
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** The launcher intent the manifest declares opens the first screen. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(launch.getComponent().getClassName()), launch).setup().get();
    }

    /**
     * Lets time pass, drawing the shown screen's frames as the display would, until the app opens
     * a screen of the given class; returns that screen's intent.
     */
    public static Intent waitForScreen(Activity shown, String className) throws InterruptedException {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        for (int i = 0; i < 4000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (shown != null) {
                View root = AppRoute.layOut(shown);
                root.draw(new Canvas());
                stepAnimations(root);
            }
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent().getClassName().endsWith(className)) {
                return started;
            }
            if (i % 10 == 0) {
                Thread.sleep(5);
            }
        }
        throw new AssertionError(className + " never opened");
    }

    /** Steps the view animations of views the display would not draw (no size yet), as their frames pass. */
    private static void stepAnimations(View view) {
        if (view.getAnimation() != null) {
            view.getAnimation().getTransformation(SystemClock.uptimeMillis(), new Transformation());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            stepAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Lets the given time pass on the shown screen, a frame every 16 ms, and lays it out for a 1080x1920 display. */
    public static View play(Activity shown, long millis) {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        View root = shown.getWindow().getDecorView();
        for (long passed = 0; passed <= millis; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            AppRoute.layOut(shown).draw(new Canvas());
        }
        return root;
    }

    /** Taps a button of the toggle notification (posted 20 s after the start): its own PendingIntent goes out. */
    public static void tapToggle(int buttonId) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        Notification toggle = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(103912);
        View bar = toggle.contentView.apply(context, new FrameLayout(context));
        bar.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger touches the middle of the view and lifts dy pixels lower (0: a tap), as the screen delivers the touches. */
    public static void touch(View view, int dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View screen = view.getRootView();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4 && dy != 0; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4f, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Where the view stands on the screen. */
    public static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
