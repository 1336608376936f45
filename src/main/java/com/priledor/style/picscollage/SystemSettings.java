package com.priledor.style.picscollage;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.EnumMap;
import java.util.Map;

/**
 * Reads the device settings that the battery modes and the lock screen's status bar show, and
 * tells a listener when one of them changes. States are 1 for on and 0 for off; BRIGHTNESS is
 * 0-255 or -1 for automatic, SCREEN_TIMEOUT is in milliseconds, RINGMODE is the ringer mode
 * (0 silent, 1 vibrate, 2 normal). A state that can't be read is -1. From construction until
 * release() the object watches the settings.
 */
public final class SystemSettings {

    public enum SettingKey {
        BRIGHTNESS, SCREEN_TIMEOUT, VIBRATE, WIFI, BLUETOOTH, AUTO_SYNC, MOBILE_DATA,
        HAPTIC_FEEDBACK, AIRPLANE_MODE, RINGMODE
    }

    public interface OnChangeListener {
        void onSettingChanged(SettingKey key, int value);
    }

    private final Context context;
    private final Map<SettingKey, Integer> states = new EnumMap<>(SettingKey.class);
    private OnChangeListener listener;
    private final ContentObserver observer;
    private final BroadcastReceiver receiver;

    public SystemSettings(Context context) {
        this.context = context.getApplicationContext();
        for (SettingKey key : SettingKey.values()) {
            states.put(key, readState(key));
        }
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                refreshAll();
            }
        };
        ContentResolver resolver = this.context.getContentResolver();
        Uri[] uris = {
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE),
                Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT),
                Settings.System.getUriFor(Settings.System.VIBRATE_WHEN_RINGING),
                Settings.System.getUriFor(Settings.System.HAPTIC_FEEDBACK_ENABLED),
                Settings.Global.getUriFor("mobile_data"),
                Settings.Global.getUriFor(Settings.Global.AIRPLANE_MODE_ON)};
        for (Uri uri : uris) {
            resolver.registerContentObserver(uri, false, observer);
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshAll();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction("com.android.sync.SYNC_CONN_STATUS_CHANGED");
        this.context.registerReceiver(receiver, filter);
    }

    public void setListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public int getState(SettingKey key) {
        Integer state = states.get(key);
        return state == null ? -1 : state;
    }

    public void release() {
        listener = null;
        context.getContentResolver().unregisterContentObserver(observer);
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // already released
        }
    }

    // Reads every state again and reports the ones that changed.
    private void refreshAll() {
        for (SettingKey key : SettingKey.values()) {
            int value = readState(key);
            Integer old = states.put(key, value);
            if ((old == null || old != value) && listener != null) {
                listener.onSettingChanged(key, value);
            }
        }
    }

    private int readState(SettingKey key) {
        ContentResolver resolver = context.getContentResolver();
        try {
            switch (key) {
                case BRIGHTNESS:
                    if (Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                            == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                        return -1;
                    }
                    return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
                case SCREEN_TIMEOUT:
                    return Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT);
                case VIBRATE:
                    return Settings.System.getInt(resolver, Settings.System.VIBRATE_WHEN_RINGING, 0) == 1 ? 1 : 0;
                case HAPTIC_FEEDBACK:
                    return Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1 ? 1 : 0;
                case WIFI: {
                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    return wifi == null ? -1 : (wifi.isWifiEnabled() ? 1 : 0);
                }
                case BLUETOOTH: {
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    return adapter == null ? -1 : (adapter.isEnabled() ? 1 : 0);
                }
                case AUTO_SYNC:
                    return ContentResolver.getMasterSyncAutomatically() ? 1 : 0;
                case MOBILE_DATA:
                    return Settings.Global.getInt(resolver, "mobile_data", 0) == 1 ? 1 : 0;
                case AIRPLANE_MODE:
                    return Settings.Global.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 1 ? 1 : 0;
                case RINGMODE: {
                    AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    return audio == null ? -1 : audio.getRingerMode();
                }
                default:
                    return -1;
            }
        } catch (Settings.SettingNotFoundException | SecurityException e) {
            return -1;
        }
    }
}
