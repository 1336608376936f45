package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The lock screen's status bar hears the device settings it shows change. */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingsTest {

    @Test
    public void airplaneModeAndRingerChangesReachTheListenerOnce() {
        Application app = RuntimeEnvironment.getApplication();
        SystemSettings settings = new SystemSettings(app);
        final List<String> heard = new ArrayList<>();
        settings.setListener((key, value) -> heard.add(key + "=" + value));
        assertEquals(0, settings.getState(SystemSettings.SettingKey.AIRPLANE_MODE));

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, settings.getState(SystemSettings.SettingKey.AIRPLANE_MODE));
        assertEquals(1, heard.stream().filter(s -> s.equals("AIRPLANE_MODE=1")).count());

        ((AudioManager) app.getSystemService(Application.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioManager.RINGER_MODE_SILENT, settings.getState(SystemSettings.SettingKey.RINGMODE));

        // After release nothing more is reported.
        settings.release();
        int before = heard.size();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, heard.size());
    }
}
