package com.tormerio.device.clean.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.priledor.style.picscollage.AccessibilityProcessListener;
import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.TaskService;
import com.tormerio.device.accessibility.service.HSAccPartnerService;
import com.tormerio.device.clean.accessibility.task.SettingLaunchpad;
import com.tormerio.devicemonitor.accessibility.HSAccessibilityService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stopping apps through the accessibility service: the task service opens each app's settings
 * page and clicks "Force stop" and "OK" there as the accessibility events show them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class AccessibilityTaskServiceTest {

    static final class Recorder extends AccessibilityProcessListener.AccessibilityProcessListenerStub {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onStart() {
            calls.add("start");
        }

        @Override
        public void onEvent(int done, int total, String packageName) {
            calls.add("event " + done + "/" + total + " " + packageName);
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            calls.add("error " + errorCode);
        }

        @Override
        public void onEnd() {
            calls.add("end");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    private HSAccessibilityService accessibilityService;

    /** The user has switched the app's accessibility service on, and it is running. */
    @Before
    public void switchAccessibilityOn() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putInt(app.getContentResolver(), "accessibility_enabled", 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + HSAccessibilityService.class.getName());
        IBinder partner = Robolectric.setupService(HSAccPartnerService.class).onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HSAccPartnerService.class), partner);
        accessibilityService = Robolectric.setupService(HSAccessibilityService.class);
        ReflectionHelpers.callInstanceMethod(accessibilityService, "onServiceConnected");
    }

    private static TaskService bindTaskService() {
        AccessibilityTaskService service = Robolectric.setupService(AccessibilityTaskService.class);
        return TaskService.Stub.asInterface(service.onBind(new Intent()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Settings shows a page holding one button; the accessibility service hears of it. */
    private AccessibilityNodeInfo showSettingsButton(String viewId, String text, boolean enabled) {
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        AccessibilityNodeInfo button = AccessibilityNodeInfo.obtain();
        button.setViewIdResourceName(viewId);
        button.setText(text);
        button.setEnabled(enabled);
        button.setClickable(true);
        shadowOf(root).addChild(button);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.android.settings");
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(root);
        accessibilityService.onAccessibilityEvent(event);
        idle();
        return button;
    }

    @Test
    public void forceStopsTheChosenAppOnItsSettingsPage() throws Exception {
        Recorder recorder = new Recorder();
        bindTaskService().processPackages(1, Collections.singletonList("com.example.game"), 10, recorder);
        idle();

        Intent launchpad = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingLaunchpad.class.getName(), launchpad.getComponent().getClassName());
        Intent details = launchpad.getParcelableExtra("EXTRA_ACTION_INTENT");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.game", details.getDataString());

        AccessibilityNodeInfo forceStop = showSettingsButton("com.android.settings:id/force_stop_button", "Force stop", true);
        assertTrue(shadowOf(forceStop).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        AccessibilityNodeInfo ok = showSettingsButton("android:id/button1", "OK", true);
        assertTrue(shadowOf(ok).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));

        assertEquals(Arrays.asList("start", "event 1/1 com.example.game", "end"), recorder.calls);
    }

    @Test
    public void runRules_emptyListRefused_stoppedAppSkipped_secondRunRefused_cancelEnds() throws Exception {
        TaskService taskService = bindTaskService();

        Recorder empty = new Recorder();
        taskService.processPackages(1, Collections.<String>emptyList(), 10, empty);
        idle();
        assertEquals(Collections.singletonList("error 3"), empty.calls);

        // An app already stopped (its button disabled) counts as done and the run goes on.
        Recorder run = new Recorder();
        taskService.processPackages(1, Arrays.asList("com.example.stopped", "com.example.chat"), 10, run);
        idle();
        showSettingsButton("com.android.settings:id/force_stop_button", "Force stop", false);
        assertEquals(Arrays.asList("start", "event 1/2 com.example.stopped"), run.calls);

        Recorder second = new Recorder();
        taskService.processPackages(1, Collections.singletonList("com.example.other"), 10, second);
        idle();
        assertEquals(Collections.singletonList("error 2"), second.calls);

        taskService.cancelTask();
        idle();
        assertEquals(Arrays.asList("start", "event 1/2 com.example.stopped", "error 1"), run.calls);
    }
}
