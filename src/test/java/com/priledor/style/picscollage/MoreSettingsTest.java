package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Home -> settings -> More settings: the switches the config offers, each doing what it says. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingsTest {

    static Activity openSettings() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The settings button's word, as a finger taps it.
        UserRoute.touch(UserRoute.findText(AppRoute.layOut(home), home.getString(R.string.menu_item_settings)), 0);
        ShadowLooper.idleMainLooper();
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Taps the row of the given key in the page's list, as a user does. */
    static void tap(Activity settings, String key) {
        ShadowLooper.idleMainLooper();
        Fragment page = settings.getFragmentManager().findFragmentById(android.R.id.content);
        ListView list = page.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    @Test
    public void moreSettingsSwitchesTheChargingReportAndOpensTheTools() {
        Activity settings = openSettings();
        tap(settings, settings.getString(R.string.auy));
        PreferenceFragment more = (PreferenceFragment) settings.getFragmentManager().findFragmentByTag("more");
        SwitchPreference report = (SwitchPreference) more.findPreference("charging_protector");
        assertTrue(report.isChecked());
        tap(settings, "charging_protector");
        assertFalse(report.isChecked());
        assertFalse(ChargingScreenHelper.isChargingProtectorEnabled());

        tap(settings, "tools");
        assertEquals(ToolsActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
