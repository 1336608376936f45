package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.bridazo.test.module.batterysaver.BatterySaverScanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** With the charging screen chosen, the screen going off on the charger brings the improver; unplugging and unlocking brings the report. */
@RunWith(RobolectricTestRunner.class)
public class ChargingImproverReportTest {

    static Intent battery(int level, int plugged, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    static <T extends View> T shown(Class<T> type) {
        T found = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            found = type.isInstance(view) ? type.cast(view) : found;
        }
        return found;
    }

    /** Plugging in: with the charging screen off a notification offers it, whose Turn on brings it at screen off; with it on a push shows the level, stage and time left, and another when full. */
    @Test
    public void pluggingInOffersTheChargingScreenOrShowsTheChargingPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(battery(30, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));

        app.sendBroadcast(battery(31, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(19349);
        View shown = posted.contentView.apply(app, null);
        assertEquals(app.getString(R.string.charger_connected_title_disabled), ((TextView) shown.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(app.getString(R.string.charger_connected_title_disabled),
                ((TextView) shown(ChargingDisabledPlugView.class).findViewById(R.id.txt_title)).getText().toString());

        UserRoute.findText(shown, app.getString(R.string.charging_screen_turn_on)).performClick(); // the notification's Turn on
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ChargingScreenHelper.isEnabled());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF)); // on the charger: the charging screen
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChargingScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        app.sendBroadcast(battery(31, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        app.sendBroadcast(battery(31, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        ChargingPushView push = shown(ChargingPushView.class);
        assertEquals("31", ((TextView) push.findViewById(R.id.txt_battery_remaining_percent)).getText().toString());
        assertEquals(app.getString(R.string.charging_module_speed_charging_left_time_indicator),
                ((TextView) push.findViewById(R.id.txt_left_time_indicator)).getText().toString());
        assertEquals("2H18Min", ((TextView) push.findViewById(R.id.txt_charging_left_time)).getText().toString());
        assertEquals(null, shown(ChargingFullPushView.class));
        app.sendBroadcast(battery(100, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_FULL));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, shown(ChargingFullPushView.class) != null);
    }

    /**
     * Plugging in with the charging screen off offers it; the user takes it with the push's Turn on,
     * which switches it on, and the first screen-off on the charger shows it.
     */
    static void takeTheChargingScreenFromThePlugInPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app-usage scanner is process-wide: a scan an earlier test left running would hold this one.
        AppUsageScanner.ScannerHolder.getInstance().stopScan();
        app.sendStickyBroadcast(battery(20, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();

        UserRoute.findText(shown(ChargingDisabledPlugView.class), app.getString(R.string.charging_screen_turn_on)).performClick();
        assertTrue(ChargingScreenHelper.isEnabled());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent chargingScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargingScreenActivity.class.getName(), chargingScreen.getComponent().getClassName());
        Robolectric.buildActivity(ChargingScreenActivity.class, chargingScreen).setup();
    }

    /** A user who took the charging screen, after the app's process started again, gets it at the next screen-off on the charger. */
    @Test
    public void afterTheAppStartsAgainTheScreenGoingOffOnTheChargerShowsTheChargingScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        takeTheChargingScreenFromThePlugInPush();
        app.sendStickyBroadcast(battery(20, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        app.onCreate(); // a new process: the application starts again over the stored switch
        app.sendStickyBroadcast(battery(21, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shown(ChargingPushView.class));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChargingScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * With the app's accessibility service on, after the user took the charging screen the next
     * screen-off on the charger shows the (radical) improver, returned here.
     */
    static ActivityController<ChargingImproverRadicalActivity> openImproverFromTheChargingPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        turnOnTheAppsAccessibilityService(app);
        takeTheChargingScreenFromThePlugInPush();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent improverIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargingImproverRadicalActivity.class.getName(), improverIntent.getComponent().getClassName());
        return Robolectric.buildActivity(ChargingImproverRadicalActivity.class, improverIntent).setup();
    }

    /** The app's accessibility service on: the improver cleans by itself (radical) and the report has its own screen. */
    private static void turnOnTheAppsAccessibilityService(Application app) {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/com.tormerio.devicemonitor.accessibility.HSAccessibilityService");
    }

    /** After 40 minutes on the charger, unplugging at 60% and unlocking opens the report, which shows 40% charged (from 20%). */
    private static ActivityController<ChargingReportActivity> unplugAt60AfterFortyMinutesAndUnlockOpensTheReport(Application app) {
        // The session times are wall-clock times, which Robolectric does not advance.
        ChargingReportManager.SingletonHolder.getInstance().chargeSession.chargeStartTime -= 40 * 60 * 1000L;
        app.sendStickyBroadcast(battery(60, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        Intent reportIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargingReportActivity.class.getName(), reportIntent.getComponent().getClassName());
        ActivityController<ChargingReportActivity> report = Robolectric.buildActivity(ChargingReportActivity.class, reportIntent).setup();
        assertEquals("40%", ((TextView) report.get().findViewById(R.id.charging_report_battery_charged_content)).getText().toString());
        return report;
    }

    /** Switched off in More settings, the improver stays away when the screen goes off on the charger. */
    @Test
    public void theImproverSwitchedOffInMoreSettingsDoesNotComeAtScreenOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity settings = MoreSettingsTest.openSettings();
        MoreSettingsTest.tap(settings, settings.getString(R.string.auy));
        MoreSettingsTest.tap(settings, "charging_improver");
        shadowOf(app).clearNextStartedActivities();

        takeTheChargingScreenFromThePlugInPush();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Without the accessibility service the improver leaves the cleaning to the user: Improve opens battery saver's scan, Later just closes it. */
    @Test
    public void theManualImproversImproveOpensTheBatteryScanAndLaterClosesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        takeTheChargingScreenFromThePlugInPush();
        // Frames follow the clock, so the improver's scan is still running when the user taps.
        ShadowChoreographer.setPaused(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent improverIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargingImproverManualActivity.class.getName(), improverIntent.getComponent().getClassName());

        ChargingImproverManualActivity improver = Robolectric.buildActivity(ChargingImproverManualActivity.class, improverIntent).setup().get();
        View improve = improver.findViewById(R.id.btn_improve_container);
        assertNotNull(UserRoute.findText(improve, app.getString(R.string.av)));
        improve.performClick();
        Intent scan = shadowOf(improver).getNextStartedActivity();
        assertEquals(BatterySaverScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("charging_improver", scan.getStringExtra("EXTRA_KEY_ORIGIN"));
        assertTrue(improver.isFinishing());

        improver = Robolectric.buildActivity(ChargingImproverManualActivity.class, improverIntent).setup().get();
        UserRoute.findText(AppRoute.layOut(improver), app.getString(R.string.uv)).performClick();
        assertNull(shadowOf(improver).getNextStartedActivity());
        assertTrue(improver.isFinishing());
    }

    @Test
    public void screenOffOnTheChargerShowsTheImproverAndUnlockingAfterwardsShowsTheReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<ChargingImproverRadicalActivity> improver = openImproverFromTheChargingPush();
        // The scan of the running apps takes real time on a loaded machine.
        for (int i = 0; i < 200 && improver.get().findViewById(R.id.done_button).getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        assertEquals(View.VISIBLE, improver.get().findViewById(R.id.done_button).getVisibility());
        improver.get().findViewById(R.id.done_button).performClick();
        improver.pause().stop().destroy();
        ActivityController<ChargingReportActivity> report = unplugAt60AfterFortyMinutesAndUnlockOpensTheReport(app);
        assertEquals(app.getString(R.string.charging_report_status_good),
                ((TextView) report.get().findViewById(R.id.charging_report_status_text)).getText().toString());
        report.destroy();
    }

    /** A charge spent behind the charging screen, from plugging in at 20% to unplugging at 60%, is reported at the unlock after unplugging. */
    @Test
    public void aChargeSpentBehindTheChargingScreenIsReportedAtTheUnlockAfterUnplugging() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        turnOnTheAppsAccessibilityService(app);
        takeTheChargingScreenFromThePlugInPush();
        app.sendStickyBroadcast(battery(30, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<ChargingReportActivity> report = unplugAt60AfterFortyMinutesAndUnlockOpensTheReport(app);
        report.destroy();
    }

    /** Without the accessibility service the user cleans by hand: after the scan, no draining app leaves an OK that closes the improver; its "turn off" switches the charging screen off. */
    @Test
    public void withoutAccessibilityTheManualImproverScansAndOkClosesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        takeTheChargingScreenFromThePlugInPush();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent improverIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(ChargingImproverManualActivity.class.getName(), improverIntent.getComponent().getClassName());
        ActivityController<ChargingImproverManualActivity> improver =
                Robolectric.buildActivity(ChargingImproverManualActivity.class, improverIntent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(app.getString(R.string.no_battery_draining_apps),
                ((TextView) improver.get().findViewById(R.id.description)).getText().toString());
        improver.get().findViewById(R.id.ok_tv).performClick();
        assertEquals(true, improver.get().isFinishing());
        improver.destroy();

        // Its settings icon's "turn off", like the radical improver's, switches the charging screen off.
        improver = Robolectric.buildActivity(ChargingImproverManualActivity.class, improverIntent).setup();
        improver.get().findViewById(R.id.title_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The alert's "Turn off", as a finger taps its word.
        UserRoute.touch(UserRoute.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.charging_improver_turn_off)), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, ChargingScreenHelper.isEnabled());
        assertEquals(true, improver.get().isFinishing());
    }

    /** The report's verdict: 15 minutes past full is overcharging; under full, more than 3 minutes a percent is slow. */
    @Test
    public void theReportCallsALongStayPastFullOverchargedAndASlowGainSlow() {
        Application app = RuntimeEnvironment.getApplication();
        long start = System.currentTimeMillis() - 90 * 60 * 1000L;
        ChargeStats overcharged = new ChargeStats(start, 40, start + 90 * 60 * 1000L, 100, start + 60 * 60 * 1000L);
        ChargeStats slow = new ChargeStats(start, 40, start + 60 * 60 * 1000L, 50, 0);
        String[] verdicts = new String[2];
        ChargeStats[] reports = {overcharged, slow};
        for (int i = 0; i < 2; i++) {
            Intent intent = new Intent(app, ChargingReportActivity.class).putExtra("EXTRA_KEY_CHARGING_REPORT", reports[i]);
            ActivityController<ChargingReportActivity> report = Robolectric.buildActivity(ChargingReportActivity.class, intent).setup();
            verdicts[i] = ((TextView) report.get().findViewById(R.id.charging_report_status_text)).getText().toString();
            report.destroy();
        }
        assertEquals(app.getString(R.string.charging_report_status_overcharge), verdicts[0]);
        assertEquals(app.getString(R.string.charging_report_status_slow), verdicts[1]);
    }
}
