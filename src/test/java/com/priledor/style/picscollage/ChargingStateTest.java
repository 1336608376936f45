package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The charging screen's stage and time left follow the system's battery broadcast. */
@RunWith(RobolectricTestRunner.class)
public class ChargingStateTest {

    private static Intent battery(int level, int plugged, int status) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, 312);
        return intent;
    }

    @Test
    public void pluggingInShowsTheStageAndTimeLeftAndFollowsTheCharge() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                battery(50, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
        ShadowLooper.idleMainLooper();
        BatteryMonitor monitor = BatteryMonitor.getInstance();

        assertEquals(BatteryMonitor.ChargingState.STATE_CHARGING_SPEED, monitor.getChargingState());
        assertEquals(100, monitor.getRemainingMinutes());
        assertEquals(31.2f, monitor.temperature, 0.001f);

        final List<String> events = new ArrayList<>();
        monitor.addListener(new BatteryMonitor.Listener() {
            @Override
            public void onStateChanged(BatteryMonitor.ChargingState oldState, BatteryMonitor.ChargingState newState) {
                events.add(oldState + ">" + newState);
            }

            @Override
            public void onRemainingMinutesChanged(int minutes) {
                events.add("min " + minutes);
            }

            @Override
            public void onBatteryLevelChanged(int percent, int scale) {
                events.add("level " + percent);
            }
        });

        // Past 80 % the charge goes on continuously; a full battery has no time left.
        RuntimeEnvironment.getApplication().sendBroadcast(
                battery(85, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING));
        ShadowLooper.idleMainLooper();
        assertEquals(BatteryMonitor.ChargingState.STATE_CHARGING_CONTINUOUS, monitor.getChargingState());
        assertEquals(30, monitor.getRemainingMinutes());

        RuntimeEnvironment.getApplication().sendBroadcast(
                battery(100, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_FULL));
        ShadowLooper.idleMainLooper();
        assertEquals(BatteryMonitor.ChargingState.STATE_CHARGING_FULL, monitor.getChargingState());
        assertEquals(0, monitor.getRemainingMinutes());

        // Unplugging ends the charge.
        RuntimeEnvironment.getApplication().sendBroadcast(
                battery(100, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ShadowLooper.idleMainLooper();
        assertEquals(BatteryMonitor.ChargingState.STATE_DISCHARGING, monitor.getChargingState());
        assertEquals(false, monitor.isPlugged());

        assertEquals("STATE_CHARGING_SPEED>STATE_CHARGING_CONTINUOUS", events.get(0));
        assertEquals("level 85", events.get(1));
        assertEquals("min 30", events.get(2));
        assertEquals("STATE_CHARGING_CONTINUOUS>STATE_CHARGING_FULL", events.get(3));
        assertEquals("STATE_CHARGING_FULL>STATE_DISCHARGING", events.get(6));
    }

    @Test
    public void tappingTheChargingNotificationSwitchesTheChargingScreenOn() {
        ChargingScreenHelper.setEnabled(false);
        Intent tap = new Intent("com.quatatro.charging.ac").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        RuntimeEnvironment.getApplication().sendBroadcast(tap);
        ShadowLooper.idleMainLooper();

        assertEquals(true, ChargingScreenHelper.isEnabled());
        assertEquals(true, ChargingScreenHelper.isChargingScreenEverEnabled());
    }
}
