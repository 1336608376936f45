/*
 * Stores the app's feature switches and a few option values in a named settings store, and exposes
 * them to callers through ContentProvider.call, keyed by method-name strings. Static helpers on
 * the client side build a content URI from the package name plus ".setting". They send a method
 * name and a Bundle through Reply.call and read the answer from fixed Bundle keys. Inside call,
 * each request opens the "optimizer_setting" store and reads or writes a key or two. For some
 * switches it then notifies observers on a per-switch path URI, so listeners can re-read the
 * value. The cursor-style entry points carry no data; everything goes through call.
 */
package com.bridazo.test.module.setting;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.priledor.style.picscollage.AppContext;
import com.priledor.style.picscollage.ConfigManager;
import com.priledor.style.picscollage.Reply;
import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.SettingsStore;
import com.priledor.style.picscollage.RemoteConfig;

import java.util.Locale;

/**
 * Holds no instance state of its own. Every call rebuilds its SettingsStore from the
 * "optimizer_setting" name, so values live only in that store and nothing needs to be set up in
 * onCreate.
 */
public class SettingProvider extends ContentProvider {
    /**
     * PATH_ values are the last segment of the URIs that call passes to notifyChange after certain
     * writes. An observer must register on getUriForPath with the same string to hear about that
     * switch; switches without a PATH_ constant send no notification.
     */
    private static final String PATH_NOTIFICATION_TOGGLE_SWITCH = "PATH_NOTIFICATION_TOGGLE_SWITCH";
    public static final String PATH_SMART_CHARGING_SWITCH = "PATH_SMART_CHARGING_SWITCH";
    private static final String PATH_SMART_LOCK_SWITCH = "PATH_SMART_LOCK_SWITCH";
    public static final String PATH_CHARGING_REPORT_SWITCH = "PATH_CHARGING_REPORT_SWITCH";
    private static final String PATH_AUTO_BOOSTER_SWITCH = "PATH_AUTO_BOOSTER_SWITCH";
    private static final String PATH_WEATHER_TOGGLE_SWITCH = "PATH_WEATHER_TOGGLE_SWITCH";
    private static final String PATH_WEATHER_REMINDER_SWITCH = "PATH_WEATHER_REMINDER_SWITCH";
    /**
     * METHOD_ values are the method strings that call switches on. A caller must pass the exact
     * string; an unmatched method falls through the switch and gets back an empty Bundle with no
     * store access beyond opening it.
     */
    public static final String METHOD_GET_SMART_CHARGING_SWITCH = "METHOD_GET_SMART_CHARGING_SWITCH";
    public static final String METHOD_SET_SMART_CHARGING_SWITCH = "METHOD_SET_SMART_CHARGING_SWITCH";
    private static final String METHOD_GET_SMART_LOCKER_SWITCH = "METHOD_GET_SMART_LOCKER_SWITCH";
    private static final String METHOD_SET_SMART_LOCKER_SWITCH = "METHOD_SET_SMART_LOCKER_SWITCH";
    private static final String METHOD_GET_NOTIFICATION_TOGGLE_SWITCH = "METHOD_GET_NOTIFICATION_TOGGLE_SWITCH";
    private static final String METHOD_SET_NOTIFICATION_TOGGLE_SWITCH = "METHOD_SET_NOTIFICATION_TOGGLE_SWITCH";
    public static final String METHOD_GET_CHARGING_REPORT_SWITCH = "METHOD_GET_CHARGING_REPORT_SWITCH";
    public static final String METHOD_SET_CHARGING_REPORT_SWITCH = "METHOD_SET_CHARGING_REPORT_SWITCH";
    private static final String METHOD_GET_SMART_CHARGING_OPENED_BEFORE = "METHOD_GET_SMART_CHARGING_OPENED_BEFORE";
    private static final String METHOD_GET_SMART_LOCKER_OPENED_BEFORE = "METHOD_GET_SMART_LOCKER_OPENED_BEFORE";
    public static final String METHOD_GET_CHARGING_FULL_POWER_NOTICE_SWITCH = "METHOD_GET_CHARGING_FULL_POWER_NOTICE_SWITCH";
    private static final String METHOD_SET_CHARGING_FULL_POWER_NOTICE_SWITCH = "METHOD_SET_CHARGING_FULL_POWER_NOTICE_SWITCH";
    public static final String METHOD_GET_SMART_CHARGING_USER_CLOSED_BEFORE = "METHOD_GET_SMART_CHARGING_USER_CLOSED_BEFORE";
    public static final String METHOD_SET_SMART_CHARGING_USER_CLOSED_BEFORE = "METHOD_SET_SMART_CHARGING_USER_CLOSED_BEFORE";
    public static final String METHOD_GET_SCHEDULED_SCAN_FLAG = "METHOD_GET_SCHEDULED_SCAN_FLAG";
    public static final String METHOD_SET_SCHEDULED_SCAN_FLAG = "METHOD_SET_SCHEDULED_SCAN_FLAG";
    public static final String METHOD_GET_SMART_LOCKER_USER_CLOSED_BEFORE = "METHOD_GET_SMART_LOCKER_USER_CLOSED_BEFORE";
    public static final String METHOD_GET_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH = "METHOD_GET_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH";
    private static final String METHOD_SET_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH = "METHOD_SET_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH";
    public static final String METHOD_GET_SMART_CHARGING_SWITCH_LAST_SETTING_MODULE = "METHOD_GET_SMART_CHARGING_SWITCH_LAST_SETTING_MODULE";
    /**
     * Public so observers outside this class can register on the temperature-unit URI, which call
     * notifies after METHOD_SET_TEMPERATURE_UNIT_FLAG.
     */
    public static final String PATH_TEMPERATURE_UNIT_SWITCH = "PATH_TEMPERATURE_UNIT_SWITCH";
    public static final String METHOD_IS_CELSIUS_TEMPERATURE_UNIT = "METHOD_IS_CELSIUS_TEMPERATURE_UNIT";
    public static final String METHOD_SET_TEMPERATURE_UNIT_FLAG = "METHOD_SET_TEMPERATURE_UNIT_FLAG";
    public static final String METHOD_SET_NOTIFICATION_BOOST_SWITCH = "METHOD_SET_NOTIFICATION_BOOST_SWITCH";
    public static final String METHOD_GET_NOTIFICATION_BOOST_SWITCH = "METHOD_GET_NOTIFICATION_BOOST_SWITCH";
    public static final String METHOD_SET_NOTIFICATION_JUNK_SWITCH = "METHOD_SET_NOTIFICATION_JUNK_SWITCH";
    public static final String METHOD_GET_NOTIFICATION_JUNK_SWITCH = "METHOD_GET_NOTIFICATION_JUNK_SWITCH";
    public static final String METHOD_SET_NOTIFICATION_CPU_SWITCH = "METHOD_SET_NOTIFICATION_CPU_SWITCH";
    public static final String METHOD_GET_NOTIFICATION_CPU_SWITCH = "METHOD_GET_NOTIFICATION_CPU_SWITCH";
    public static final String METHOD_SET_NOTIFICATION_SECURITY_SWITCH = "METHOD_SET_NOTIFICATION_SECURITY_SWITCH";
    public static final String METHOD_GET_NOTIFICATION_SECURITY_SWITCH = "METHOD_GET_NOTIFICATION_SECURITY_SWITCH";
    public static final String METHOD_SET_NOTIFICATION_WIFI_BOOST_SWITCH = "METHOD_SET_NOTIFICATION_WIFI_BOOST_SWITCH";
    public static final String METHOD_GET_NOTIFICATION_WIFI_BOOST_SWITCH = "METHOD_GET_NOTIFICATION_WIFI_BOOST_SWITCH";
    public static final String METHOD_SET_NOTIFICATION_BROWSING_HISTORY_SWITCH = "METHOD_SET_NOTIFICATION_BROWSING_HISTORY_SWITCH";
    public static final String METHOD_GET_NOTIFICATION_BROWSING_HISTORY_SWITCH = "METHOD_GET_NOTIFICATION_BROWSING_HISTORY_SWITCH";
    public static final String METHOD_SET_NOTIFICATION_CLIP_BOARD_SWITCH = "METHOD_SET_NOTIFICATION_CLIP_BOARD_SWITCH";
    public static final String METHOD_GET_NOTIFICATION_CLIP_BOARD_SWITCH = "METHOD_GET_NOTIFICATION_CLIP_BOARD_SWITCH";
    public static final String METHOD_SET_NOTIFICATION_BATTERY_SWITCH = "METHOD_SET_NOTIFICATION_BATTERY_SWITCH";
    public static final String METHOD_GET_NOTIFICATION_BATTERY_SWITCH = "METHOD_GET_NOTIFICATION_BATTERY_SWITCH";
    public static final String METHOD_SET_NOTIFICATION_ABNORMAL_DATA_USAGE_SWITCH = "METHOD_SET_NOTIFICATION_ABNORMAL_DATA_USAGE_SWITCH";
    public static final String METHOD_GET_NOTIFICATION_ABNORMAL_DATA_USAGE_SWITCH = "METHOD_GET_NOTIFICATION_ABNORMAL_DATA_USAGE_SWITCH";
    public static final String METHOD_SET_NOTIFICATION_FULL_SCAN_SWITCH = "METHOD_SET_NOTIFICATION_FULL_SCAN_SWITCH";
    public static final String METHOD_GET_NOTIFICATION_FULL_SCAN_SWITCH = "METHOD_GET_NOTIFICATION_FULL_SCAN_SWITCH";
    public static final String METHOD_SET_NOTIFICATION_GAME_BOOSTER_SWITCH = "METHOD_SET_NOTIFICATION_GAME_BOOSTER_SWITCH";
    public static final String METHOD_GET_NOTIFICATION_GAME_BOOSTER_SWITCH = "METHOD_GET_NOTIFICATION_GAME_BOOSTER_SWITCH";
    public static final String METHOD_SET_CALL_REMINDER_SWITCH = "METHOD_SET_CALL_REMINDER_SWITCH";
    public static final String METHOD_GET_CALL_REMINDER_SWITCH = "METHOD_GET_CALL_REMINDER_SWITCH";
    public static final String METHOD_SET_SYSTEM_SHORTCUT_CENTER_SWITCH = "METHOD_SET_SYSTEM_SHORTCUT_CENTER_SWITCH";
    public static final String METHOD_GET_SYSTEM_SHORTCUT_CENTER_SWITCH = "METHOD_GET_SYSTEM_SHORTCUT_CENTER_SWITCH";
    public static final String METHOD_SET_BLOCKER_REMINDER_SWITCH = "METHOD_SET_BLOCKER_REMINDER_SWITCH";
    public static final String METHOD_GET_BLOCKER_REMINDER_SWITCH = "METHOD_GET_BLOCKER_REMINDER_SWITCH";
    public static final String METHOD_SET_MESSAGE_REMINDER_SWITCH = "METHOD_SET_MESSAGE_REMINDER_SWITCH";
    public static final String METHOD_GET_MESSAGE_REMINDER_SWITCH = "METHOD_GET_MESSAGE_REMINDER_SWITCH";
    public static final String METHOD_GET_APK_REMOVAL_SWITCH = "METHOD_GET_APK_REMOVAL_SWITCH";
    public static final String METHOD_SET_APK_REMOVAL_SWITCH = "METHOD_SET_APK_REMOVAL_SWITCH";
    public static final String METHOD_SET_RESIDUAL_JUNK_SWITCH = "METHOD_SET_RESIDUAL_JUNK_SWITCH";
    public static final String METHOD_GET_RESIDUAL_JUNK_SWITCH = "METHOD_GET_RESIDUAL_JUNK_SWITCH";
    public static final String METHOD_SET_WEATHER_TOGGLE_SWITCH = "METHOD_SET_WEATHER_TOGGLE_SWITCH";
    public static final String METHOD_GET_WEATHER_TOGGLE_SWITCH = "METHOD_GET_WEATHER_TOGGLE_SWITCH";
    public static final String METHOD_SET_WEATHER_REMINDER_SWITCH = "METHOD_SET_WEATHER_REMINDER_SWITCH";
    public static final String METHOD_GET_WEATHER_REMINDER_SWITCH = "METHOD_GET_WEATHER_REMINDER_SWITCH";
    /**
     * Used only as the notification path for METHOD_SET_SCHEDULED_SCAN_FLAG; being private,
     * outside observers must rebuild the URI from the same string value.
     */
    private static final String PATH_SECURITY_SCHEDULED_SCAN_UNIT_SWITCH = "PATH_SECURITY_SCHEDULED_SCAN_UNIT_SWITCH";
    /**
     * A storage key in the settings store, not a Bundle key. It holds the module type last sent
     * with METHOD_SET_SMART_CHARGING_SWITCH.
     */
    private static final String KEY_SMART_CHARGING_SWITCH_LAST_SETTING_MODULE = "PREF_KEY_CHARGING_SCREEN_SWITCH_LAST_SETTING_MODULE";
    /**
     * Bundle key for the scheduled-scan mode integer, used both in the request extras of the
     * setter and in the getter's reply.
     */
    public static final String KEY_SCHEDULED_MODE_TYPE = "KEY_SCHEDULED_MODE_TYPE";
    /**
     * Bundle key for an integer module type. It is read from the smart-charging setter's extras
     * and written into the reply of the last-setting-module getter.
     */
    private static final String KEY_MODULE_TYPE = "KEY_MODULE_TYPE";
    /**
     * Bundle key used only by the two OPENED_BEFORE getters. It carries the current stored switch
     * value rather than a separate history flag.
     */
    private static final String KEY_WAS_OPENED = "KEY_WAS_OPENED";
    /**
     * Bundle key carrying most boolean switch values both ways. The auto-booster "user closed
     * before" reply also uses it rather than KEY_IS_CLOSED, so callers of that method must read
     * KEY_IS_OPEN.
     */
    private static final String KEY_IS_OPEN = "KEY_IS_OPEN";
    /**
     * Bundle key for the temperature-unit flag; true means Celsius in both the setter's extras and
     * the getter's reply.
     */
    private static final String KEY_IS_CELSIUS = "KEY_IS_CELSIUS";
    /**
     * Bundle key for the two "user closed before" flags of smart charging and smart locker. Smart
     * charging can be set and read through it, but the smart-locker flag can only be read.
     */
    private static final String KEY_IS_CLOSED = "KEY_IS_CLOSED";

    private static Uri getBaseUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".setting" + "/");
    }

    public static Uri getUriForPath(Context context, String path) {
        return Uri.parse("content://" + context.getPackageName() + ".setting" + "/" + path);
    }

    /**
     * The literal "KEY_IS_OPEN" matches the value of KEY_IS_OPEN, which call reads for
     * METHOD_SET_NOTIFICATION_TOGGLE_SWITCH. That branch stores the flag and notifies the
     * PATH_NOTIFICATION_TOGGLE_SWITCH URI. Any Bundle returned by Reply.call is ignored here.
     */
    public static void setNotificationToggleOpened(Context context, boolean isOpen) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_IS_OPEN", isOpen);

        Reply.call(getBaseUri(context), METHOD_SET_NOTIFICATION_TOGGLE_SWITCH, bundle);
    }

    /**
     * Default for the notification toggle when the store has no saved value. Both sources must
     * agree: the local config path must be true (itself defaulting to true), and only then is the
     * remote flag consulted, again defaulting to true. If the local config is false, the
     * short-circuiting && skips the remote lookup and the result is false.
     */
    public static boolean isNotificationToggleDefaultEnabled() {
        return ConfigManager.getBoolean(true, new String[]{"Application", "Modules", "Toggle", "Enable"})
                && RemoteConfig.getBoolean("Toggle", "toggle_notification_default_enable", true);
    }

    /**
     * Reads the notification toggle through the provider. A null reply counts as off, so the
     * result is false whenever the call yields nothing. Otherwise it is the stored value, or
     * isNotificationToggleDefaultEnabled when nothing was saved yet.
     */
    public static boolean isNotificationToggleOpened2(Context context) {
        Bundle bundle = Reply.call(getBaseUri(context), METHOD_GET_NOTIFICATION_TOGGLE_SWITCH, null);
        Logger.debug("bundle_test", "isNotificationToggleOpened(), bundle = " + bundle);
        return bundle != null && bundle.getBoolean("KEY_IS_OPEN");
    }

    /**
     * A null reply counts as off. Otherwise the provider returns the stored smart-locker flag,
     * which defaults to false until a setter has run.
     */
    public static boolean isSmartLockerOpened(Context context) {
        Bundle bundle = Reply.call(getBaseUri(context), METHOD_GET_SMART_LOCKER_SWITCH, null);
        return bundle != null && bundle.getBoolean("KEY_IS_OPEN");
    }

    /**
     * Same shape as the notification toggle reader: a null reply is false. Otherwise the stored
     * smart-charging flag is returned, defaulting to false; the reply Bundle is logged under the
     * tag "bundle_test".
     */
    public static boolean isSmartChargingOpened2(Context context) {
        Bundle bundle = Reply.call(getBaseUri(context), METHOD_GET_SMART_CHARGING_SWITCH, null);
        Logger.debug("bundle_test", "isSmartChargingOpened(), bundle = " + bundle);
        return bundle != null && bundle.getBoolean("KEY_IS_OPEN");
    }

    /**
     * Unlike the switch readers, a null reply here counts as Celsius (true). With a reply, the
     * provider returns the saved unit. When none has been saved, it derives the unit from the
     * default locale, as traced in call.
     */
    public static boolean isCelsiusTemperatureUnit(Context context) {
        Bundle bundle = Reply.call(getBaseUri(context), METHOD_IS_CELSIUS_TEMPERATURE_UNIT, null);

        return bundle == null || bundle.getBoolean("KEY_IS_CELSIUS");
    }

    /**
     * Returns true with no setup, because each call opens its own SettingsStore from getContext
     * when it runs.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Data is exposed only through call; this and the other cursor-style entry points below return
     * null or 0, so a ContentResolver query, insert, update or delete on this authority gets
     * nothing back.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Getters fill this Bundle; setters leave it empty, so a setter's caller always receives
        // an empty, non-null Bundle.
        Bundle result = new Bundle();
        SettingsStore settings = SettingsStore.createWithName(getContext(), "optimizer_setting");
        // Setter branches read extras without a null check, so each setter needs a non-null extras
        // Bundle. A missing key reads as false for booleans and 0 for ints, the standard Bundle
        // defaults. A null method would throw from the string switch.
        switch (method) {
            case METHOD_GET_SMART_CHARGING_SWITCH:
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_CHARGING_SCREEN_SWITCH", false));
                break;
            case METHOD_SET_SMART_CHARGING_SWITCH:
                // The module type is written in the same step. When the caller leaves
                // KEY_MODULE_TYPE out, 0 is stored rather than the getter's -1 default.
                settings.putBoolean("PREF_KEY_CHARGING_SCREEN_SWITCH", extras.getBoolean(KEY_IS_OPEN));
                settings.putInt(KEY_SMART_CHARGING_SWITCH_LAST_SETTING_MODULE, extras.getInt(KEY_MODULE_TYPE));
                // Notifies through the application-wide content resolver with a null observer, so
                // every observer registered on this exact path URI is told to re-read.
                AppContext.getInstance().getContentResolver().notifyChange(getUriForPath(getContext(), PATH_SMART_CHARGING_SWITCH), null);
                break;
            case METHOD_GET_SMART_CHARGING_SWITCH_LAST_SETTING_MODULE:
                // A -1 answer means this setting was never written: the setter always stores an
                // int, defaulting to 0 when absent. So 0 and -1 can be told apart.
                result.putInt(KEY_MODULE_TYPE, settings.getInt(KEY_SMART_CHARGING_SWITCH_LAST_SETTING_MODULE, -1));
                break;
            case METHOD_GET_SMART_LOCKER_SWITCH:
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_SMART_LOCKER_SWITCH", false));
                break;
            case METHOD_SET_SMART_LOCKER_SWITCH:
                settings.putBoolean("PREF_KEY_SMART_LOCKER_SWITCH", extras.getBoolean(KEY_IS_OPEN));
                // Turning the locker off also sets a sticky "user closed before" flag. Turning it
                // back on never clears it, so the flag stays true after the first close.
                if (!extras.getBoolean(KEY_IS_OPEN)) {
                    settings.putBoolean("PREF_KEY_SMART_LOCKER_USER_CLOSED_BEFORE", true);
                }
                AppContext.getInstance().getContentResolver().notifyChange(getUriForPath(getContext(), PATH_SMART_LOCK_SWITCH), null);
                break;
            case METHOD_GET_NOTIFICATION_TOGGLE_SWITCH:
                // The default expression runs on every read, even when a stored value exists,
                // because Java evaluates the argument before getBoolean decides whether to use it.
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_NOTIFICATION_TOGGLE_SWITCH", isNotificationToggleDefaultEnabled()));
                break;
            case METHOD_SET_NOTIFICATION_TOGGLE_SWITCH:
                settings.putBoolean("PREF_KEY_NOTIFICATION_TOGGLE_SWITCH", extras.getBoolean(KEY_IS_OPEN));
                AppContext.getInstance().getContentResolver().notifyChange(getUriForPath(getContext(), PATH_NOTIFICATION_TOGGLE_SWITCH), null);
                break;
            // The three auto-booster methods have no constants; callers must pass these literal
            // strings exactly as written here, including their spelling.
            case "METHOD_SWITCH_AUTO_BOOSTER_USER_OP":
                settings.putBoolean("PREF_KEY_SWITCH_AUTO_BOOSTER", extras.getBoolean(KEY_IS_OPEN));
                // As with the smart locker, a close records a permanent "user closed before" flag
                // that a later open does not reset.
                if (!extras.getBoolean(KEY_IS_OPEN)) {
                    settings.putBoolean("PREF_KEY_IS_AUTO_BOOSTER_USER_CLOSED_BEFORE", true);
                }
                AppContext.getInstance().getContentResolver().notifyChange(getUriForPath(getContext(), PATH_AUTO_BOOSTER_SWITCH), null);
                break;
            case "METHOD_IS_AUTO_BOOSTER_OPENED_USER_OP":
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_SWITCH_AUTO_BOOSTER", false));
                break;
            // Answers under KEY_IS_OPEN even though the value is the "user closed before" flag.
            case "METHOD_IS_AUTO_BOOSTER_USER_CLOSED_BOFORE":
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_IS_AUTO_BOOSTER_USER_CLOSED_BEFORE", false));
                break;
            case METHOD_GET_SMART_CHARGING_OPENED_BEFORE:
                // Reads the live smart-charging switch through the one-argument getBoolean, so
                // "opened before" reflects the current value rather than a separate history
                // record. Its default comes from SettingsStore, not from this code.
                result.putBoolean(KEY_WAS_OPENED, settings.getBoolean("PREF_KEY_CHARGING_SCREEN_SWITCH"));
                break;
            case METHOD_GET_CHARGING_REPORT_SWITCH:
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_CHARGING_REPORT_SWITCH", false));
                break;
            case METHOD_SET_CHARGING_REPORT_SWITCH:
                settings.putBoolean("PREF_KEY_CHARGING_REPORT_SWITCH", extras.getBoolean(KEY_IS_OPEN));
                AppContext.getInstance().getContentResolver().notifyChange(getUriForPath(getContext(), PATH_CHARGING_REPORT_SWITCH), null);
                break;
            case METHOD_GET_SMART_LOCKER_OPENED_BEFORE:
                result.putBoolean(KEY_WAS_OPENED, settings.getBoolean("PREF_KEY_SMART_LOCKER_SWITCH"));
                break;
            case METHOD_GET_CHARGING_FULL_POWER_NOTICE_SWITCH:
                // Defaults to true when unset, unlike the smart switches; its setter below sends
                // no change notification.
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_CHARGING_FULL_POWER_NOTICE_SWITCH", true));
                break;
            case METHOD_SET_CHARGING_FULL_POWER_NOTICE_SWITCH:
                settings.putBoolean("PREF_KEY_CHARGING_FULL_POWER_NOTICE_SWITCH", extras.getBoolean(KEY_IS_OPEN));
                break;
            case METHOD_GET_SMART_CHARGING_USER_CLOSED_BEFORE:
                result.putBoolean(KEY_IS_CLOSED, settings.getBoolean("PREF_KEY_CHARGING_SCREEN_USER_CLOSED_BEFORE", false));
                break;
            case METHOD_SET_SMART_CHARGING_USER_CLOSED_BEFORE:
                // Unlike the smart locker and auto booster, this flag is written only by an
                // explicit call carrying KEY_IS_CLOSED; turning smart charging off does not set
                // it.
                settings.putBoolean("PREF_KEY_CHARGING_SCREEN_USER_CLOSED_BEFORE", extras.getBoolean(KEY_IS_CLOSED));
                break;
            case METHOD_SET_SCHEDULED_SCAN_FLAG:
                // Stores whatever integer the caller sends, 0 if the key is absent, with no range
                // check; the getter also defaults to 0 when unset.
                settings.putInt("PREF_KEY_SECURITY_SCHEDULED_SCAN_MODE", extras.getInt(KEY_SCHEDULED_MODE_TYPE));
                AppContext.getInstance().getContentResolver().notifyChange(getUriForPath(getContext(), PATH_SECURITY_SCHEDULED_SCAN_UNIT_SWITCH), null);
                break;
            case METHOD_GET_SCHEDULED_SCAN_FLAG:
                result.putInt(KEY_SCHEDULED_MODE_TYPE, settings.getInt("PREF_KEY_SECURITY_SCHEDULED_SCAN_MODE", 0));
                break;
            case METHOD_GET_SMART_LOCKER_USER_CLOSED_BEFORE:
                result.putBoolean(KEY_IS_CLOSED, settings.getBoolean("PREF_KEY_SMART_LOCKER_USER_CLOSED_BEFORE", false));
                break;
            case METHOD_GET_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH:
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH", true));
                break;
            case METHOD_SET_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH:
                settings.putBoolean("PREF_KEY_BATTERY_HIGH_TEMPERATURE_NOTICE_SWITCH", extras.getBoolean(KEY_IS_OPEN));
                break;
            case METHOD_IS_CELSIUS_TEMPERATURE_UNIT:
                // The default is Celsius for every default locale except one equal to Locale.US.
                // For example, en_US gives false (Fahrenheit), while en_GB or fr_FR give true. The
                // locale is read on each call, so the default can change until a value is stored.
                result.putBoolean(KEY_IS_CELSIUS, settings.getBoolean("PREF_KEY_TEMPERATURE_UNIT_IS_CELSIUS", !Locale.getDefault().equals(Locale.US)));
                break;
            case METHOD_SET_TEMPERATURE_UNIT_FLAG:
                settings.putBoolean("PREF_KEY_TEMPERATURE_UNIT_IS_CELSIUS", extras.getBoolean(KEY_IS_CELSIUS));
                AppContext.getInstance().getContentResolver().notifyChange(getUriForPath(getContext(), PATH_TEMPERATURE_UNIT_SWITCH), null);
                break;
            // The notification-feature switches from here on are plain stored booleans. None of
            // them sends a change notification, and their getters default to true when unset.
            case METHOD_SET_NOTIFICATION_BOOST_SWITCH:
                settings.putBoolean("PREF_KEY_NOTIFICATION_BOOST_SWITCH", extras.getBoolean(KEY_IS_OPEN));
                break;
            case METHOD_GET_NOTIFICATION_BOOST_SWITCH:
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_NOTIFICATION_BOOST_SWITCH", true));
                break;
            case METHOD_SET_NOTIFICATION_JUNK_SWITCH:
                settings.putBoolean("PREF_KEY_NOTIFICATION_JUNK_SWITCH", extras.getBoolean(KEY_IS_OPEN));
                break;
            case METHOD_GET_NOTIFICATION_JUNK_SWITCH:
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_NOTIFICATION_JUNK_SWITCH", true));
                break;
            case METHOD_SET_NOTIFICATION_CPU_SWITCH:
                settings.putBoolean("PREF_KEY_NOTIFICATION_CPU_SWITCH", extras.getBoolean(KEY_IS_OPEN));
                break;
            case METHOD_GET_NOTIFICATION_CPU_SWITCH:
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_NOTIFICATION_CPU_SWITCH", true));
                break;
            case METHOD_SET_NOTIFICATION_SECURITY_SWITCH:
                // The security switch is stored under the database-update key, not a key named
                // after security. Renaming that storage key would make previously saved choices
                // unreadable.
                settings.putBoolean("PREF_KEY_NOTIFICATION_DATABASE_UPDATE_SWITCH", extras.getBoolean(KEY_IS_OPEN));
                break;
            case METHOD_GET_NOTIFICATION_SECURITY_SWITCH:
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_NOTIFICATION_DATABASE_UPDATE_SWITCH", true));
                break;
            case METHOD_SET_NOTIFICATION_WIFI_BOOST_SWITCH:
                settings.putBoolean("PREF_KEY_NOTIFICATION_WIFI_BOOST_SWITCH", extras.getBoolean(KEY_IS_OPEN));
                break;
            case METHOD_GET_NOTIFICATION_WIFI_BOOST_SWITCH:
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_NOTIFICATION_WIFI_BOOST_SWITCH", true));
                break;
            case METHOD_SET_NOTIFICATION_BROWSING_HISTORY_SWITCH:
                settings.putBoolean("PREF_KEY_NOTIFICATION_BROWSING_HISTORY_SWITCH", extras.getBoolean(KEY_IS_OPEN));
                break;
            case METHOD_GET_NOTIFICATION_BROWSING_HISTORY_SWITCH:
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_NOTIFICATION_BROWSING_HISTORY_SWITCH", true));
                break;
            case METHOD_SET_NOTIFICATION_CLIP_BOARD_SWITCH:
                settings.putBoolean("PREF_KEY_NOTIFICATION_CLIP_BOARD_SWITCH", extras.getBoolean(KEY_IS_OPEN));
                break;
            case METHOD_GET_NOTIFICATION_CLIP_BOARD_SWITCH:
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_NOTIFICATION_CLIP_BOARD_SWITCH", true));
                break;
            case METHOD_SET_NOTIFICATION_BATTERY_SWITCH:
                settings.putBoolean("PREF_KEY_NOTIFICATION_BATTERY_SWITCH", extras.getBoolean(KEY_IS_OPEN));
                break;
            case METHOD_GET_NOTIFICATION_BATTERY_SWITCH:
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_NOTIFICATION_BATTERY_SWITCH", true));
                break;
            case METHOD_SET_NOTIFICATION_ABNORMAL_DATA_USAGE_SWITCH:
                settings.putBoolean("PREF_KEY_NOTIFICATION_ABNORMAL_DATA_USAGE_SWITCH", extras.getBoolean(KEY_IS_OPEN));
                break;
            case METHOD_GET_NOTIFICATION_ABNORMAL_DATA_USAGE_SWITCH:
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_NOTIFICATION_ABNORMAL_DATA_USAGE_SWITCH", true));
                break;
            case METHOD_SET_NOTIFICATION_FULL_SCAN_SWITCH:
                settings.putBoolean("PREF_KEY_NOTIFICATION_FULL_SCAN_SWITCH", extras.getBoolean(KEY_IS_OPEN));
                break;
            case METHOD_GET_NOTIFICATION_FULL_SCAN_SWITCH:
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_NOTIFICATION_FULL_SCAN_SWITCH", true));
                break;
            case METHOD_SET_NOTIFICATION_GAME_BOOSTER_SWITCH:
                settings.putBoolean("PREF_KEY_NOTIFICATION_GAME_BOOSTER_SWITCH", extras.getBoolean(KEY_IS_OPEN));
                break;
            case METHOD_GET_NOTIFICATION_GAME_BOOSTER_SWITCH:
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_NOTIFICATION_GAME_BOOSTER_SWITCH", true));
                break;
            // The reminder and shortcut-center switches default to false when unset, the opposite
            // of the notification-feature switches above.
            case METHOD_SET_CALL_REMINDER_SWITCH:
                settings.putBoolean("PREF_KEY_CALL_REMINDER_OPENED", extras.getBoolean(KEY_IS_OPEN));
                break;
            case METHOD_GET_CALL_REMINDER_SWITCH:
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_CALL_REMINDER_OPENED", false));
                break;
            case METHOD_SET_SYSTEM_SHORTCUT_CENTER_SWITCH:
                settings.putBoolean("PREF_KEY_SYSTEM_SHORTCUT_CENTER_OPENED",extras.getBoolean(KEY_IS_OPEN));
                break;
            case METHOD_GET_SYSTEM_SHORTCUT_CENTER_SWITCH:
                result.putBoolean(KEY_IS_OPEN,settings.getBoolean("PREF_KEY_SYSTEM_SHORTCUT_CENTER_OPENED",false));
                break;
            case METHOD_SET_BLOCKER_REMINDER_SWITCH:
                settings.putBoolean("PREF_KEY_BLOCKER_REMINDER_OPENED", extras.getBoolean(KEY_IS_OPEN));
                break;
            case METHOD_GET_BLOCKER_REMINDER_SWITCH:
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_BLOCKER_REMINDER_OPENED", false));
                break;
            case METHOD_SET_MESSAGE_REMINDER_SWITCH:
                settings.putBoolean("PREF_KEY_MESSAGE_REMINDER_OPENED", extras.getBoolean(KEY_IS_OPEN));
                break;
            case METHOD_GET_MESSAGE_REMINDER_SWITCH:
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_MESSAGE_REMINDER_OPENED", false));
                break;
            // APK removal and residual junk default to true when unset and send no notification
            // when written.
            case METHOD_GET_APK_REMOVAL_SWITCH:
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_APK_REMOVAL_SWITCH", true));
                break;
            case METHOD_SET_APK_REMOVAL_SWITCH:
                settings.putBoolean("PREF_KEY_APK_REMOVAL_SWITCH", extras.getBoolean(KEY_IS_OPEN));
                break;
            case METHOD_SET_RESIDUAL_JUNK_SWITCH:
                settings.putBoolean("PREF_KEY_RESIDUAL_JUNK_SWITCH", extras.getBoolean(KEY_IS_OPEN));
                break;
            case METHOD_GET_RESIDUAL_JUNK_SWITCH:
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_RESIDUAL_JUNK_SWITCH", true));
                break;
            case METHOD_SET_WEATHER_TOGGLE_SWITCH:
                settings.putBoolean("PREF_KEY_WEATHER_TOGGLE", extras.getBoolean(KEY_IS_OPEN));
                AppContext.getInstance().getContentResolver().notifyChange(getUriForPath(getContext(), PATH_WEATHER_TOGGLE_SWITCH), null);
                break;
            case METHOD_GET_WEATHER_TOGGLE_SWITCH:
                // When nothing is stored, the default comes from the config path ending in
                // "IfToggleSettingOpen", which itself falls back to false. A saved user choice
                // always wins over that config.
                result.putBoolean(KEY_IS_OPEN, settings.getBoolean("PREF_KEY_WEATHER_TOGGLE",ConfigManager.getBoolean(false, new String[]{"Application", "Modules", "Weather", "IfToggleSettingOpen"})));
                break;
            case METHOD_SET_WEATHER_REMINDER_SWITCH:
                settings.putBoolean("PREF_KEY_WEATHER_REMINDER", extras.getBoolean(KEY_IS_OPEN));
                AppContext.getInstance().getContentResolver().notifyChange(getUriForPath(getContext(), PATH_WEATHER_REMINDER_SWITCH), null);
                break;
            case METHOD_GET_WEATHER_REMINDER_SWITCH:
                // Same pattern as the weather toggle, but the fallback config path ends in
                // "IfNotificationSettingOpen".
                result.putBoolean(KEY_IS_OPEN,settings.getBoolean("PREF_KEY_WEATHER_REMINDER", ConfigManager.getBoolean(false, new String[]{"Application", "Modules", "Weather", "IfNotificationSettingOpen"})));
                break;
        }
        // Returned even for unrecognised methods, so an unknown or mistyped method name yields an
        // empty Bundle rather than an error.
        return result;
    }
}
