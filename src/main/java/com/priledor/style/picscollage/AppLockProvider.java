/*
 * Gives the app's other processes one channel to read and change app-lock settings, through the
 * call method of a ContentProvider. Each static helper packs its argument into a Bundle under an
 * EXTRA_ key and sends it with a METHOD_ name to this provider's authority through Reply.call. It
 * then unpacks the reply, and most helpers fall back to a default when the reply is null. Inside
 * the provider, call switches on the method name and reads or writes the "optimizer_app_lock"
 * SettingsStore, or forwards to the AppLockController and AppLockConfig singletons. Locked apps
 * are kept as a JSON array of package name and lock time, and disguised apps as a ";"-joined
 * string, each rewritten whole under appLockedLock.
 */
package com.priledor.style.picscollage;

import static com.priledor.style.picscollage.SettingsStore.createWithName;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Descrition 为锁子进程提供跨进程通信提供通道，Uri可以是多样化的
 */
public class AppLockProvider extends ContentProvider {


    // Method names and bundle keys used with {@link #call(String, String, Bundle)}.
    public static final String EXTRA_APP_PACKAGE_NAME = "EXTRA_APP_PACKAGE_NAME";

    /**
     * Carries a String ArrayList in both directions: the packages to lock for
     * METHOD_ADD_LOCKED_APP_LIST, and the reply of the all-locked and all-disguised list requests.
     */
    public static final String EXTRA_APP_PACKAGE_NAME_LIST = "EXTRA_APP_PACKAGE_NAME_LIST";

    /**
     * Boolean reply of METHOD_IS_APP_LOCKED; isAppLocked reads a null reply as false.
     */
    public static final String EXTRA_APP_IS_LOCKED = "EXTRA_APP_IS_LOCKED";

    /**
     * Int reply of METHOD_GET_ALL_LOCKED_APP_COUNT, which counts only packages that are still
     * installed.
     */
    public static final String EXTRA_LOCKED_APP_COUNT = "EXTRA_LOCKED_APP_COUNT";

    /**
     * Serializable reply holding the HashMap from package name to lock time in milliseconds.
     */
    public static final String EXTRA_APP_LOCKED_MAP = "EXTRA_APP_LOCKED_MAP";

    public static final String EXTRA_APP_IS_DISGUISED = "EXTRA_APP_IS_DISGUISED";

    /**
     * Sent as true by setHaveActivatedDisguiseFeature and returned by the getter, where the
     * provider answers false when nothing is stored.
     */
    public static final String EXTRA_HAVE_ACTIVATED_DISGUISE_VALUE = "EXTRA_HAVE_ACTIVATED_DISGUISE_VALUE";

    public static final String EXTRA_IS_PASSWORD_ALREADY_SET = "EXTRA_IS_PASSWORD_ALREADY_SET";

    /**
     * Boolean reply that is true when either the gesture or the pin password is still an empty
     * string.
     */
    public static final String EXTRA_IS_ANY_PASSWORD_NOT_SET = "EXTRA_IS_ANY_PASSWORD_NOT_SET";

    /**
     * Int key for the lock style in both directions; any value other than 101 or 102 is read back
     * as 101.
     */
    public static final String EXTRA_LOCK_STYLE = "EXTRA_LOCK_STYLE";

    public static final String EXTRA_SECURITY_QUESTION_CONFIGED = "EXTRA_SECURITY_QUESTION_CONFIGED";

    public static final String EXTRA_SECURITY_QUESTION_QUESTION = "EXTRA_SECURITY_QUESTION_QUESTION";

    public static final String EXTRA_SECURITY_QUESTION_ANSWER = "EXTRA_SECURITY_QUESTION_ANSWER";

    /**
     * Gesture and pin passwords travel as strings under these keys and are stored under
     * PREF_KEY_GESTURE_PASSWORD and PREF_KEY_PIN_PASSWORD.
     */
    public static final String EXTRA_UNLOCK_GESTURE = "EXTRA_UNLOCK_GESTURE";

    public static final String EXTRA_UNLOCK_PIN = "EXTRA_UNLOCK_PIN";

    public static final String EXTRA_UNLOCK_LINE_HIDE_VALUE = "EXTRA_UNLOCK_LINE_HIDE_VALUE";

    /**
     * Long key for the turn-on time, used by both time helpers; the on/off flag travels separately
     * under EXTRA_IS_TURN_ON_APP_LOCKER.
     */
    public static final String EXTRA_TURN_ON_APP_LOCKER = "EXTRA_TURN_ON_APP_LOCKER";

    public static final String EXTRA_IS_TURN_ON_APP_LOCKER = "EXTRA_IS_TURN_ON_APP_LOCKER";

    /**
     * Int key for the re-lock type; getRelockType maps anything other than 1 or 2 to 1.
     */
    public static final String EXTRA_RELOCK_TYPE = "EXTRA_RELOCK_TYPE";

    public static final String EXTRA_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE = "EXTRA_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE";

    public static final String EXTRA_HAVE_POP_LOCK_SETTING_ALERT = "EXTRA_HAVE_POP_LOCK_SETTING_ALERT";

    /**
     * Single package the controller skips once; it is one field value, so each new call replaces
     * the previous package.
     */
    public static final String EXTRA_ONCE_IGNORE_APP_PACKAGE_NAME = "EXTRA_ONCE_IGNORE_APP_PACKAGE_NAME";

    /**
     * Package added to or removed from the controller's ignoredPackages by the start and stop
     * ignore methods.
     */
    public static final String EXTRA_IGNORE_LOCK_ON_APP_PACKAGE_NAME = "EXTRA_IGNORE_LOCK_ON_APP_PACKAGE_NAME";

    public static final String EXTRA_LAST_UNLOCK_SUCCESS_PACKAGE_NAME = "EXTRA_LAST_UNLOCK_SUCCESS_PACKAGE_NAME";

    public static final String EXTRA_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE = "EXTRA_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE";

    /**
     * Boolean reply of METHOD_HAVE_APP_LOCK_TURN_ON, taken from the controller's inited flag
     * rather than from the stored setting.
     */
    public static final String EXTRA_APP_LOCK_TURN_ON = "EXTRA_APP_LOCK_TURN_ON";

    public static final String EXTRA_INTRUDER_SELFIE_ENABLED_VALUE = "EXTRA_INTRUDER_SELFIE_ENABLED_VALUE";

    /**
     * The first three method names drive AppLockController directly and carry no arguments; their
     * replies are empty bundles.
     */
    public static final String METHOD_INIT_APP_LOCK_CONTROLLER = "METHOD_INIT_APP_LOCK_CONTROLLER";

    public static final String METHOD_DESTROY_APP_LOCK_CONTROLLER = "METHOD_DESTROY_APP_LOCK_CONTROLLER";

    public static final String METHOD_MONITOR_USAGE_ACCESS_PERMISSION = "METHOD_MONITOR_USAGE_ACCESS_PERMISSION";

    // Returns whether the lock controller is turned on.
    public static final String METHOD_HAVE_APP_LOCK_TURN_ON = "METHOD_HAVE_APP_LOCK_TURN_ON";

    /**
     * Every locked-app method below runs under appLockedLock in call, and each write replaces the
     * whole stored JSON array.
     */
    public static final String METHOD_ADD_LOCKED_APP = "METHOD_ADD_LOCKED_APP";

    public static final String METHOD_ADD_LOCKED_APP_LIST = "METHOD_ADD_LOCKED_APP_LIST";

    public static final String METHOD_REMOVE_LOCKED_APP = "METHOD_REMOVE_LOCKED_APP";

    public static final String METHOD_REMOVE_ALL_LOCKED_APP = "METHOD_REMOVE_ALL_LOCKED_APP";

    public static final String METHOD_IS_APP_LOCKED = "METHOD_IS_APP_LOCKED";

    public static final String METHOD_GET_ALL_LOCKED_APP_COUNT = "METHOD_GET_ALL_LOCKED_APP_COUNT";

    public static final String METHOD_GET_ALL_LOCKED_APP_LIST = "METHOD_GET_ALL_LOCKED_APP_LIST";

    public static final String METHOD_GET_ALL_LOCKED_APP_MAP = "METHOD_GET_ALL_LOCKED_APP_MAP";

    /**
     * The disguise methods share appLockedLock with the locked-app methods, so in call a disguise
     * update and a locked-list update do not run at the same time.
     */
    public static final String METHOD_INIT_DISGUISE_FUNCTION = "METHOD_INIT_DISGUISE_FUNCTION";

    public static final String METHOD_ADD_DISGUISED_APP = "METHOD_ADD_DISGUISED_APP";

    public static final String METHOD_REMOVE_DISGUISED_APP = "METHOD_REMOVE_DISGUISED_APP";

    public static final String METHOD_IS_APP_DISGUISED = "METHOD_IS_APP_DISGUISED";

    public static final String METHOD_GET_ALL_DISGUISED_APP = "METHOD_GET_ALL_DISGUISED_APP";

    public static final String METHOD_SET_HAVE_ACTIVATED_DISGUISE_FEATURE_VALUE = "METHOD_SET_HAVE_ACTIVATED_DISGUISE_FEATURE_VALUE";

    public static final String METHOD_GET_HAVE_ACTIVATED_DISGUISE_FEATURE_VALUE = "METHOD_GET_HAVE_ACTIVATED_DISGUISE_FEATURE_VALUE";

    /**
     * The answer depends on the stored lock style: only the password of that style is checked.
     */
    public static final String METHOD_IS_PASSWORD_ALREADY_SET = "METHOD_IS_PASSWORD_ALREADY_SET";

    public static final String METHOD_IS_ANY_PASSWORD_NOT_SET = "METHOD_IS_ANY_PASSWORD_NOT_SET";

    /**
     * Setting and getting the lock style are sent on the lock_style_changed uri rather than the
     * base uri.
     */
    public static final String METHOD_SET_LOCK_STYLE = "METHOD_SET_LOCK_STYLE";

    public static final String METHOD_GET_LOCK_STYLE = "METHOD_GET_LOCK_STYLE";

    public static final String METHOD_SET_SECURITY_QUESTION_CONFIGED = "METHOD_SET_SECURITY_QUESTION_CONFIGED";

    public static final String METHOD_GET_SECURITY_QUESTION_CONFIGED = "METHOD_GET_SECURITY_QUESTION_CONFIGED";

    public static final String METHOD_SET_SECURITY_QUESTION_QUESTION = "METHOD_SET_SECURITY_QUESTION_QUESTION";

    public static final String METHOD_GET_SECURITY_QUESTION_QUESTION = "METHOD_GET_SECURITY_QUESTION_QUESTION";

    public static final String METHOD_SET_SECURITY_QUESTION_ANSWER = "METHOD_SET_SECURITY_QUESTION_ANSWER";

    public static final String METHOD_GET_SECURITY_QUESTION_ANSWER = "METHOD_GET_SECURITY_QUESTION_ANSWER";

    public static final String METHOD_SET_UNLOCK_GESTURE = "METHOD_SET_UNLOCK_GESTURE";

    public static final String METHOD_GET_UNLOCK_GESTURE = "METHOD_GET_UNLOCK_GESTURE";

    public static final String METHOD_SET_UNLOCK_PIN = "METHOD_SET_UNLOCK_PIN";

    public static final String METHOD_GET_UNLOCK_PIN = "METHOD_GET_UNLOCK_PIN";

    public static final String METHOD_SET_UNLOCK_LINE_HIDE_VALUE = "METHOD_SET_UNLOCK_LINE_HIDE_VALUE";

    public static final String METHOD_IS_UNLOCK_LINE_HIDE = "METHOD_IS_UNLOCK_LINE_HIDE";

    /**
     * Setting the re-lock type also forwards the value to AppLockController.setLockType, but only
     * when it is 1 or 2.
     */
    public static final String METHOD_SET_RELOCK_TYPE = "METHOD_SET_RELOCK_TYPE";

    public static final String METHOD_GET_RELOCK_TYPE = "METHOD_GET_RELOCK_TYPE";

    public static final String METHOD_SET_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE = "METHOD_SET_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE";

    public static final String METHOD_GET_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE = "METHOD_GET_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE";

    public static final String METHOD_SET_POP_LOCK_SETTING_ALERT_VALUE = "METHOD_SET_POP_LOCK_SETTING_ALERT_VALUE";

    public static final String METHOD_HAVE_POP_LOCK_SETTING_ALERT = "METHOD_HAVE_POP_LOCK_SETTING_ALERT";

    public static final String METHOD_SET_ONCE_IGNORE_APP_PACKAGE_NAME = "METHOD_SET_ONCE_IGNORE_APP_PACKAGE_NAME";

    /**
     * Start and stop change the controller's ignoredPackages while holding both prefsLock and the
     * ignoredPackages object itself.
     */
    public static final String METHOD_START_IGNORE_LOCK_ON_APP = "METHOD_START_IGNORE_LOCK_ON_APP";

    public static final String METHOD_STOP_IGNORE_LOCK_ON_APP = "METHOD_STOP_IGNORE_LOCK_ON_APP";

    /**
     * METHOD_ACHIEVE_UNLOCK_SUCCESS and METHOD_SET_LAST_UNLOCK_SUCCESS_PACKAGE_NAME both end in
     * AppLockConfig.onUnlockSuccess. The first reads the package from EXTRA_APP_PACKAGE_NAME and
     * the second from EXTRA_LAST_UNLOCK_SUCCESS_PACKAGE_NAME.
     */
    public static final String METHOD_ACHIEVE_UNLOCK_SUCCESS = "METHOD_ACHIEVE_UNLOCK_SUCCESS";

    public static final String METHOD_SET_LAST_UNLOCK_SUCCESS_PACKAGE_NAME = "METHOD_SET_LAST_UNLOCK_SUCCESS_PACKAGE_NAME";

    public static final String METHOD_SET_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE = "METHOD_SET_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE";

    public static final String METHOD_GET_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE = "METHOD_GET_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE";

    /**
     * All intruder writes run under intruderLock; when nothing is stored, the enabled flag
     * defaults to ConfigManager's SwitchIntruderOn entry.
     */
    public static final String METHOD_SET_INTRUDER_SELFIE_ENABLED_VALUE = "METHOD_SET_INTRUDER_SELFIE_ENABLED_VALUE";

    public static final String METHOD_GET_INTRUDER_SELFIE_ENABLED_VALUE = "METHOD_GET_INTRUDER_SELFIE_ENABLED_VALUE";

    public static final String METHOD_SET_NEED_HINT_INTRUDER_VALUE = "METHOD_SET_NEED_HINT_INTRUDER_VALUE";

    /**
     * Reads the intruder hint flag, which stays true until a false is stored.
     */
    public static final String METHOD_NEED_HINT_INTRUDER_VALUE = "METHOD_NEED_HINT_INTRUDER_VALUE";

    public static final String EXTRA_NEED_HINT_INTRUDER_VALUE = "EXTRA_NEED_HINT_INTRUDER_VALUE";

    public static final String METHOD_SET_NEW_INTRUDER_PHOTO = "METHOD_SET_NEW_INTRUDER_PHOTO";

    public static final String METHOD_HAVE_NEW_INTRUDER_PHOTO = "METHOD_HAVE_NEW_INTRUDER_PHOTO";

    public static final String EXTRA_HAVE_NEW_INTRUDER_PHOTO = "EXTRA_HAVE_NEW_INTRUDER_PHOTO";

    public static final String METHOD_SET_INTRUDER_SELFIE_TRIGGER_COUNT = "METHOD_SET_INTRUDER_SELFIE_TRIGGER_COUNT";

    public static final String EXTRA_INTRUDER_SELFIE_TRIGGER_COUNT = "EXTRA_INTRUDER_SELFIE_TRIGGER_COUNT";

    public static final String METHOD_GET_INTRUDER_SELFIE_TRIGGER_COUNT = "METHOD_GET_INTRUDER_SELFIE_TRIGGER_COUNT";

    /**
     * The verify type is an int, and -1 means not set, both as the store default and as the client
     * fallback.
     */
    public static final String METHOD_SET_FORGET_PASSWORD_VERIFY_TYPE = "METHOD_SET_FORGET_PASSWORD_VERIFY_TYPE";

    public static final String EXTRA_FORGET_PASSWORD_VERIFY_TYPE_VALUE = "EXTRA_FORGET_PASSWORD_VERIFY_TYPE_VALUE";

    public static final String METHOD_GET_FORGET_PASSWORD_VERIFY_TYPE = "METHOD_GET_FORGET_PASSWORD_VERIFY_TYPE";

    public static final String METHOD_SET_FORGET_PASSWORD_USER_EMAIL = "METHOD_SET_FORGET_PASSWORD_USER_EMAIL";

    public static final String EXTRA_FORGET_PASSWORD_USER_EMAIL = "EXTRA_FORGET_PASSWORD_USER_EMAIL";

    public static final String METHOD_GET_FORGET_PASSWORD_USER_EMAIL = "METHOD_GET_FORGET_PASSWORD_USER_EMAIL";

    /**
     * This case takes no provider lock; it sets the controller's settingsRedirectPending flag and,
     * for true, also posts a delayed task.
     */
    public static final String METHOD_SET_REQUEST_USAGE_ACCESS_VALIDITY = "METHOD_SET_REQUEST_USAGE_ACCESS_VALIDITY";

    public static final String EXTRA_IS_VALIDITY = "EXTRA_IS_VALIDITY";

    /**
     * The fingerprint choice is a boolean that defaults to false in the store.
     */
    public static final String METHOD_SET_WHETHER_USER_AGREE_USE_FINGERPRINT_VALUE = "METHOD_SET_WHETHER_USER_AGREE_USE_FINGERPRINT_VALUE";

    public static final String METHOD_GET_WHETHER_USER_AGREE_USE_FINGERPRINT_VALUE = "METHOD_GET_WHETHER_USER_AGREE_USE_FINGERPRINT_VALUE";

    public static final String EXTRA_WHETHER_USER_AGREE_USE_FINGERPRINT = "EXTRA_WHETHER_USER_AGREE_USE_FINGERPRINT";

    /**
     * The time helpers store a long under PREF_KEY_TURN_ON_APP_LOCKER_TIME, with 0 as the default.
     */
    public static final String METHOD_GET_TURN_ON_APP_LOCKER_TIME = "METHOD_GET_TURN_ON_APP_LOCKER_TIME";

    public static final String METHOD_SET_TURN_ON_APP_LOCKER_TIME = "METHOD_SET_TURN_ON_APP_LOCKER_TIME";

    /**
     * Stored on/off flag of the locker, separate from the controller's inited state that
     * METHOD_HAVE_APP_LOCK_TURN_ON reads.
     */
    public static final String METHOD_SET_IS_TURN_ON_APP_LOCKER = "METHOD_SET_IS_TURN_ON_APP_LOCKER";

    public static final String METHOD_GET_IS_TURN_ON_APP_LOCKER = "METHOD_GET_IS_TURN_ON_APP_LOCKER";

    // Preference keys in the "optimizer_app_lock" store.
    private static final String PREF_KEY_LOCKED_APP = "PREF_KEY_LOCKED_APP";
    private static final String PREF_KEY_DISGUISED_APP = "PREF_KEY_DISGUISED_APP";
    private static final String PREF_KEY_HAVE_ACTIVATED_DISGUISE_FEATURE = "PREF_KEY_HAVE_ACTIVATED_DISGUISE_FEATURE";
    private static final String PREF_KEY_PASSWORD_STYLE = "PREF_KEY_PASSWORD_STYLE";
    private static final String PREF_KEY_GESTURE_PASSWORD = "PREF_KEY_GESTURE_PASSWORD";
    private static final String PREF_KEY_PIN_PASSWORD = "PREF_KEY_PIN_PASSWORD";
    private static final String PREF_KEY_SECURITY_QUESTION_CONFIGED = "PREF_KEY_SECURITY_QUESTION_CONFIGED";
    private static final String PREF_KEY_SECURITY_QUESTION_QUESTION = "PREF_KEY_SECURITY_QUESTION_QUESTION";
    private static final String PREF_KEY_SECURITY_QUESTION_ANSWER = "PREF_KEY_SECURITY_QUESTION_ANSWER";
    /**
     * Backs the unlock-line-hidden setting, which defaults to false.
     */
    private static final String PREF_KEY_ENABLE_GESTURE_HIDING = "PREF_KEY_ENABLE_GESTURE_HIDING";
    private static final String PREF_KEY_RE_LOCK_TYPE = "PREF_KEY_RE_LOCK_TYPE";
    /**
     * Flag that METHOD_GET_RELOCK_TYPE reads to choose between the ConfigManager value and the
     * fixed 2 when no re-lock type is stored.
     */
    private static final String PREF_KEY_IS_AFTER_RE_LOCK_TYPE_OPTIMIZE_MOMENT_VALUE = "PREF_KEY_IS_AFTER_RE_LOCK_TYPE_OPTIMIZE_MOMENT_VALUE";
    private static final String PREF_KEY_NEED_HINT_RELOCK_AFTER_SCREEN_OFF = "PREF_KEY_NEED_HINT_RELOCK_AFTER_SCREEN_OFF";
    private static final String PREF_KEY_HAVE_POP_LOCK_SETTING_ALERT = "PREF_KEY_HAVE_POP_LOCK_SETTING_ALERT";
    private static final String PREF_KEY_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION = "PREF_KEY_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION";
    private static final String PREF_KEY_INTRUDER_SELFIE_ENABLED = "PREF_KEY_INTRUDER_SELFIE_ENABLED";
    private static final String PREF_KEY_NEED_HINT_INTRUDER = "PREF_KEY_NEED_HINT_INTRUDER";
    private static final String PREF_KEY_HAVE_NEW_INTRUDER_PHOTO = "PREF_KEY_HAVE_NEW_INTRUDER_PHOTO";
    /**
     * Intruder trigger count, read with 3 as its default.
     */
    private static final String PREF_KEY_INTRUDER_SELFIE_TRIGGER_COUNT = "PREF_KEY_INTRUDER_SELFIE_TRIGGER_COUNT";
    private static final String PREF_KEY_FORGET_PASSWORD_VERIFY_TYPE = "PREF_KEY_FORGET_PASSWORD_VERIFY_TYPE";
    private static final String PREF_KEY_FORGET_PASSWORD_USER_EMAIL = "PREF_KEY_FORGET_PASSWORD_USER_EMAIL";
    private static final String PREF_KEY_WHETHER_USER_AGREE_USE_FINGERPRINT = "PREF_KEY_WHETHER_USER_AGREE_USE_FINGERPRINT";
    private static final String PREF_KEY_TURN_ON_APP_LOCKER_TIME = "PREF_KEY_TURN_ON_APP_LOCKER_TIME";
    private static final String PREF_KEY_IS_TURN_ON_APP_LOCKER = "PREF_KEY_IS_TURN_ON_APP_LOCKER";

    // Keys of the JSON objects stored under PREF_KEY_LOCKED_APP.
    private static final String JSON_KEY_APP_PACKAGE_NAME = "JSON_KEY_APP_PACKAGE_NAME";
    /**
     * Lock time in milliseconds from System.currentTimeMillis; it is read with optLong, so a
     * missing stamp comes back as 0.
     */
    private static final String JSON_KEY_APP_LOCK_TIME_STAMP = "JSON_KEY_APP_LOCK_TIME_STAMP";

    /**
     * Path that getUriForPath appends to build the uri notified when the fingerprint choice
     * changes.
     */
    private static final String PATH_FINGER_SWITCH = "PATH_FINGER_SWITCH";

    // Lock style values: 101 uses the gesture password, 102 the pin password.
    private static final int GESTURE_LOCK_STYLE = 101;
    private static final int PIN_LOCK_STYLE = 102;

    /**
     * @return Common base uri of this provider.
     */
    private static Uri getBaseUri() {
        return Uri.parse("content://" + AppContext.get().getPackageName() + ".app_lock/");
    }

    /**
     * @return The uri notified when an app is added to or removed from the locked list.
     */
    private static Uri getProtectedPathUri() {
        return Uri.parse("content://" + AppContext.get().getPackageName() + ".app_lock/protected_path");
    }

    /**
     * @return The uri notified when the lock style changes between gesture password and pin code.
     */
    public static Uri getLockStyleChangedUri() {
        // Public so that observers can register on it; setLockStyle notifies this uri, and the
        // style requests are sent to it.
        return Uri.parse("content://" + AppContext.get().getPackageName() + ".app_lock/lock_style_changed");
    }

    /**
     * @return uri of this provider for the given path
     *
     * @param context context used to get the package name
     * @param path    path appended to the base uri
     */
    public static Uri getUriForPath(Context context, String path) {
        return Uri.parse("content://" + context.getPackageName() + ".app_lock/" + path);
    }

    /**
     * Asks the provider to start the app lock controller.
     */
    public static void initAppLockController() {
        // No extras are sent; the matching case in call only calls turnOnAppLock2 on the
        // controller.
        Reply.call(getBaseUri(), METHOD_INIT_APP_LOCK_CONTROLLER, null);
    }

    /**
     * Turn off app locker controller.
     */
    public static void destroyAppLockController() {
        // The matching case calls turnOffAppLock2 and reads no extras.
        Reply.call(getBaseUri(), METHOD_DESTROY_APP_LOCK_CONTROLLER, null);
    }

    /**
     * Start monitoring the usage access permission.
     */
    public static void monitorUsageAccessPermission() {
        // The provider forwards this to AppLockController.monitorUsageAccessPermission.
        Reply.call(getBaseUri(), METHOD_MONITOR_USAGE_ACCESS_PERMISSION, null);
    }

    /**
     * Lock the app along with the {@code packageName}.
     *
     * @param packageName package name of the app you want to add to lock list.
     */
    public static void addLockedApp(String packageName) {
        // Null or empty names are dropped here, so this helper never sends a blank package to the
        // provider.
        if (TextUtils.isEmpty(packageName))
            return;

        Bundle args = new Bundle();
        args.putString(EXTRA_APP_PACKAGE_NAME, packageName);
        Reply.call(getBaseUri(), METHOD_ADD_LOCKED_APP, args);
    }

    /**
     * Lock the apps along with {@code packageNameList}.
     *
     * @param packageNameList A list of package names which you want to add to lock list
     */
    public static void addLockedApps(ArrayList<String> packageNameList) {
        // Unlike addLockedApp there is no null check, so the list must not be null; an empty list
        // sends nothing.
        if (packageNameList.isEmpty()) {
            return;
        }

        Bundle args = new Bundle();
        // The provider stamps every package in the list with the current time and sends one change
        // notification for the whole batch.
        args.putStringArrayList(EXTRA_APP_PACKAGE_NAME_LIST, packageNameList);
        Reply.call(getBaseUri(), METHOD_ADD_LOCKED_APP_LIST, args);
    }

    /**
     * Remove locked app from locked list.
     *
     * @param packageName package name of the app you want to remove
     */
    public static void removeLockedApp(String packageName) {

        // A blank name returns without a request, so removing nothing sends no notification.
        if (TextUtils.isEmpty(packageName))
            return;

        Bundle args = new Bundle();
        args.putString(EXTRA_APP_PACKAGE_NAME, packageName);
        Reply.call(getBaseUri(), METHOD_REMOVE_LOCKED_APP, args);
    }

    /**
     * @return is the app identified by {@code packageName} is locked.
     *
     * @param packageName package name of the app you want to check.
     */
    public static boolean isAppLocked(String packageName) {
        // A blank name answers false without a round trip to the provider.
        if (TextUtils.isEmpty(packageName))
            return false;

        Bundle args = new Bundle();
        args.putString(EXTRA_APP_PACKAGE_NAME, packageName);
        Bundle bundle = Reply.call(getBaseUri(), METHOD_IS_APP_LOCKED, args);
        // A null reply counts as not locked. The provider tests the raw stored JSON text, so an
        // uninstalled package still in the store can read as locked here while getAllLockedApps
        // leaves it out.
        return bundle != null && bundle.getBoolean(EXTRA_APP_IS_LOCKED);
    }

    /**
     * @return how many apps user already locked in the lock list.
     */
    public static int getLockedAppCount() {
        // A null reply gives 0. Otherwise the count includes only installed packages.
        Bundle bundle = Reply.call(getBaseUri(), METHOD_GET_ALL_LOCKED_APP_COUNT, null);
        if (bundle == null) {
            return 0;
        } else {
            return bundle.getInt(EXTRA_LOCKED_APP_COUNT);
        }
    }

    /**
     * @return which apps user already locked in the lock list.
     */
    public static List<String> getAllLockedApps() {
        // On a null reply a new, mutable, empty ArrayList is returned.
        Bundle bundle = Reply.call(getBaseUri(), METHOD_GET_ALL_LOCKED_APP_LIST, null);
        if (bundle == null) {
            return new ArrayList<>();
        } else {
            return bundle.getStringArrayList(EXTRA_APP_PACKAGE_NAME_LIST);
        }
    }

    /**
     * Returns the provider's map from package to lock time, or an empty HashMap when the reply is
     * null. The cast is unchecked, so the reply must hold a Map<String, Long> under
     * EXTRA_APP_LOCKED_MAP.
     */
    public static Map<String, Long> getLockedAppMap() {
        Bundle bundle = Reply.call(getBaseUri(), METHOD_GET_ALL_LOCKED_APP_MAP, null);
        if (bundle == null) {
            return new HashMap<>();
        }
        return (Map<String, Long>) bundle.getSerializable(EXTRA_APP_LOCKED_MAP);
    }

    /**
     * Asks the provider to initialize the disguise feature.
     */
    public static void initDisguiseFunction() {
        // The provider calls AppLockConfig.initDisguisedFunction while holding appLockedLock.
        Reply.call(getBaseUri(), METHOD_INIT_DISGUISE_FUNCTION, null);
    }

    /**
     * Add the app along with {@code packageName} to disguised app list.
     *
     * @param packageName package name of the app you want to add to disguised app list.
     */
    public static void addDisguisedApp(String packageName) {
        // Blank names are not sent; the provider adds the name only when it is not already in the
        // disguised list.
        if (TextUtils.isEmpty(packageName))
            return;

        Bundle args = new Bundle();
        args.putString(EXTRA_APP_PACKAGE_NAME, packageName);
        Reply.call(getBaseUri(), METHOD_ADD_DISGUISED_APP, args);
    }

    /**
     * Remove disguise app along with {@code packageName} from disguised app list.
     *
     * @param packageName package name of the app you want to remove disguise.
     */
    public static void removeDisguisedApp(String packageName) {
        // The provider removes every copy of the name from the stored list.
        if (TextUtils.isEmpty(packageName))
            return;

        Bundle args = new Bundle();
        args.putString(EXTRA_APP_PACKAGE_NAME, packageName);
        Reply.call(getBaseUri(), METHOD_REMOVE_DISGUISED_APP, args);
    }

    /**
     * @return if app along with {@code packageName} have disguised.
     *
     * @param packageName package name of the app you want to check.
     */
    public static boolean isAppDisguised(String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;

        Bundle args = new Bundle();
        args.putString(EXTRA_APP_PACKAGE_NAME, packageName);
        Bundle bundle = Reply.call(getBaseUri(), METHOD_IS_APP_DISGUISED, args);
        // False is passed as the explicit default, so a reply without the key counts the same as
        // no reply.
        return bundle != null && bundle.getBoolean(EXTRA_APP_IS_DISGUISED, false);
    }

    /**
     * @return which apps are in the disguised app list.
     */
    public static List<String> getAllDisguisedApps() {
        Bundle bundle = Reply.call(getBaseUri(), METHOD_GET_ALL_DISGUISED_APP, null);
        if (bundle == null) {
            return new ArrayList<>();
        } else {
            return bundle.getStringArrayList(EXTRA_APP_PACKAGE_NAME_LIST);
        }
    }

    /**
     * Invoke to check whether user has activated disguise app feature.
     */
    public static boolean haveActivatedDisguiseFeature() {
        Bundle bundle = Reply.call(getBaseUri(), METHOD_GET_HAVE_ACTIVATED_DISGUISE_FEATURE_VALUE, null);
        // The provider answers false when the flag was never stored, and a null reply also gives
        // false.
        return bundle != null && bundle.getBoolean(EXTRA_HAVE_ACTIVATED_DISGUISE_VALUE);
    }

    /**
     * Invoke when user turned on disguise feature.
     */
    public static void setHaveActivatedDisguiseFeature() {
        Bundle bundle = new Bundle();
        // Only true is ever sent; no helper in this class turns the flag off again.
        bundle.putBoolean(EXTRA_HAVE_ACTIVATED_DISGUISE_VALUE, true);
        Reply.call(getBaseUri(), METHOD_SET_HAVE_ACTIVATED_DISGUISE_FEATURE_VALUE, bundle);
    }

    /**
     * Invoke to check whether the password of the selected lock style (gesture or pin) is set.
     */
    public static boolean isPasswordAlreadySet() {
        // True only when the stored style is 101 or 102 and that style's password string is
        // non-empty.
        Bundle bundle = Reply.call(getBaseUri(), METHOD_IS_PASSWORD_ALREADY_SET, null);
        return bundle != null && bundle.getBoolean(EXTRA_IS_PASSWORD_ALREADY_SET);
    }

    /**
     * Invoke to get lock style if user select gesture or pin code to lock app, style value
     * can be {@link #GESTURE_LOCK_STYLE} and {@link #PIN_LOCK_STYLE}
     */
    public static int getLockStyle() {
        // The request goes to the lock_style_changed uri. Both a null reply and any value other
        // than 101 or 102 fall back to 101, the gesture style.
        Bundle bundle = Reply.call(getLockStyleChangedUri(), METHOD_GET_LOCK_STYLE, null);
        if (bundle == null) {
            return GESTURE_LOCK_STYLE;
        }

        // A reply without the key yields 0, which the default branch maps to 101.
        int style = bundle.getInt(EXTRA_LOCK_STYLE);
        switch (style) {
            case GESTURE_LOCK_STYLE:
                return GESTURE_LOCK_STYLE;
            case PIN_LOCK_STYLE:
                return PIN_LOCK_STYLE;
            default:
                return GESTURE_LOCK_STYLE;
        }
    }

    /**
     * Store the lock style and notify that the lock style changed.
     */
    public static void setLockStyle(int lockStyle) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_LOCK_STYLE, lockStyle);
        Reply.call(getLockStyleChangedUri(), METHOD_SET_LOCK_STYLE, bundle);
        // The style is sent first and notifyChange follows, so observers of lock_style_changed are
        // told only after the store request was made.
        AppContext.get().getContentResolver().notifyChange(getLockStyleChangedUri(), null);
    }

    /**
     * Invoke to check weather user has already configured security question.
     */
    public static boolean isSecurityQuestionConfigured() {
        // Any exception from the call is swallowed and treated as not configured, which guards
        // this read more than most helpers here.
        try {
            Bundle bundle = Reply.call(getBaseUri(), METHOD_GET_SECURITY_QUESTION_CONFIGED, null);
            return bundle != null && bundle.getBoolean(EXTRA_SECURITY_QUESTION_CONFIGED, false);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Invoke to store that user completed configure security question.
     */
    public static void setSecurityQuestionConfigured() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_SECURITY_QUESTION_CONFIGED, true);
        Reply.call(getBaseUri(), METHOD_SET_SECURITY_QUESTION_CONFIGED, bundle);
    }

    /**
     * @return the question user configured.
     */
    public static String getSecurityQuestionQuestion() {
        try {
            Bundle bundle = Reply.call(getBaseUri(), METHOD_GET_SECURITY_QUESTION_QUESTION, null);
            // A null reply gives an empty string; the provider itself answers "" when no question
            // is stored.
            if (bundle == null)
                return "";
            return bundle.getString(EXTRA_SECURITY_QUESTION_QUESTION);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Invoke to configure security question question.
     *
     * @param question security question
     */
    public static void setSecurityQuestionQuestion(String question) {
        // Blank questions are not sent, so this helper cannot overwrite a stored question with an
        // empty one.
        if (TextUtils.isEmpty(question))
            return;

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_SECURITY_QUESTION_QUESTION, question);
        Reply.call(getBaseUri(), METHOD_SET_SECURITY_QUESTION_QUESTION, bundle);
    }

    /**
     * Get configured security question answer on question.
     */
    public static String getSecurityQuestionAnswer() {
        try {
            // Like the question getter, both a null reply and any exception give an empty string.
            Bundle bundle = Reply.call(getBaseUri(), METHOD_GET_SECURITY_QUESTION_ANSWER, null);
            if (bundle == null) {
                return "";
            }
            return bundle.getString(EXTRA_SECURITY_QUESTION_ANSWER);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Set security question, Invoke this method together with {@link AppLockProvider#setSecurityQuestionQuestion(String)}
     * and {@link AppLockProvider#setSecurityQuestionConfigured()}
     */
    public static void setSecurityQuestionAnswer(String answer) {
        // Blank answers are not sent, so a stored answer is kept.
        if (TextUtils.isEmpty(answer)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_SECURITY_QUESTION_ANSWER, answer);
        Reply.call(getBaseUri(), METHOD_SET_SECURITY_QUESTION_ANSWER, bundle);
    }

    /**
     * Get configured unlock gesture.
     */
    public static String getUnlockGesture() {
        // The provider answers an empty string when no gesture is stored.
        Bundle bundle = Reply.call(getBaseUri(), METHOD_GET_UNLOCK_GESTURE, null);
        return bundle.getString(EXTRA_UNLOCK_GESTURE);
    }

    /**
     * Store user configured unlock gesture.
     */
    public static void setUnlockGesture(String gesturePassword) {
        // Blank gestures are ignored. This way METHOD_IS_PASSWORD_ALREADY_SET never sees an empty
        // gesture that was written by this helper.
        if (TextUtils.isEmpty(gesturePassword))
            return;

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_UNLOCK_GESTURE, gesturePassword);
        Reply.call(getBaseUri(), METHOD_SET_UNLOCK_GESTURE, bundle);
    }

    /**
     * Get configured unlock pin.
     */
    public static String getUnlockPin() {
        // The provider answers an empty string when no pin is stored.
        Bundle bundle = Reply.call(getBaseUri(), METHOD_GET_UNLOCK_PIN, null);
        return bundle.getString(EXTRA_UNLOCK_PIN);
    }

    /**
     * Save user unlock pin.
     *
     * @param pin the value user configured as unlock pin, dont not confuse it with OS PIN that
     *            used to unlock device.
     */
    public static void setUnlockPin(String pin) {
        // Blank pins are ignored, as with gestures.
        if (TextUtils.isEmpty(pin))
            return;

        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_UNLOCK_PIN, pin);
        Reply.call(getBaseUri(), METHOD_SET_UNLOCK_PIN, bundle);
    }

    /**
     * Set whether the gesture line is hidden.
     *
     * @param isHidden if user select to hide path or not.
     */
    public static void setUnlockLineHidden(boolean isHidden) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_UNLOCK_LINE_HIDE_VALUE, isHidden);
        // The provider stores the flag under PREF_KEY_ENABLE_GESTURE_HIDING.
        Reply.call(getBaseUri(), METHOD_SET_UNLOCK_LINE_HIDE_VALUE, bundle);
    }

    /**
     * Get whether gesture lock line hide or not.
     */
    public static boolean isUnlockLineHidden() {
        try {
            // Exceptions are swallowed and, like a null reply, give false.
            Bundle bundle = Reply.call(getBaseUri(), METHOD_IS_UNLOCK_LINE_HIDE, null);
            return bundle != null && bundle.getBoolean(EXTRA_UNLOCK_LINE_HIDE_VALUE);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * @return the configured re-lock type, 1 or 2; 1 when not available.
     */
    public static int getRelockType() {
        // A null reply and any value other than 1 or 2 both come back as 1. For example, a reply
        // of 2 returns 2, while a reply of 0 or 5 returns 1.
        Bundle bundle = Reply.call(getBaseUri(), METHOD_GET_RELOCK_TYPE, null);
        if (bundle == null) {
            return 1;
        } else {
            int type = bundle.getInt(EXTRA_RELOCK_TYPE);
            switch (type) {
                case 1:
                case 2:
                    return type;
                default:
                    return 1;
            }
        }
    }

    /**
     * Set relock type.
     *
     * @param relockType type of relock, 1 or 2.
     */
    public static void setRelockType(int relockType) {
        // Any int is stored as given, but call forwards only 1 and 2 to the controller.
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_RELOCK_TYPE, relockType);
        Reply.call(getBaseUri(), METHOD_SET_RELOCK_TYPE, bundle);
    }

    /**
     * True only when the provider answers true. When the hint flag was never stored, the provider
     * derives it from whether the re-lock type is 1.
     */
    public static boolean isNeedHintRelockAfterScreenOff() {
        Bundle bundle = Reply.call(getBaseUri(), METHOD_GET_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE, null);
        return bundle != null && bundle.getBoolean(EXTRA_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE);
    }

    /**
     * Only false is sent, so the derived default gets replaced by an explicit false.
     */
    public static void disableNeedHintRelockAfterScreenOff() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE, false);
        Reply.call(getBaseUri(), METHOD_SET_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE, bundle);
    }

    /**
     * Invoke to let the lock controller ignore {@code packageName} once.
     *
     * @param packageName app to ignore once
     */
    public static void setOnceIgnoreAppPackageName(String packageName) {
        // Unlike the add and remove helpers, no blank check is made, so a null or empty name
        // reaches the controller as its once-ignored package.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_ONCE_IGNORE_APP_PACKAGE_NAME, packageName);
        try {
            // Only NullPointerException is caught and printed; other failures from the call
            // propagate to the caller.
            Reply.call(getBaseUri(), METHOD_SET_ONCE_IGNORE_APP_PACKAGE_NAME, bundle);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Start ignoring locking on app named {@code packageName}
     *
     * @param packageName app that you want to  ignore locking on.
     */
    public static void startIgnoreLockOnApp(String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_IGNORE_LOCK_ON_APP_PACKAGE_NAME, packageName);
        try {
            // Same handling as the once-ignore helper: no blank check, and only
            // NullPointerException is caught.
            Reply.call(getBaseUri(), METHOD_START_IGNORE_LOCK_ON_APP, bundle);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stop ignoring locking on app named {@code packageName}
     *
     * @param packageName app that should no longer be ignored.
     */
    public static void stopIgnoreLockOnApp(String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_IGNORE_LOCK_ON_APP_PACKAGE_NAME, packageName);
        try {
            // Removing a package that is not in the ignore collection leaves it unchanged.
            Reply.call(getBaseUri(), METHOD_STOP_IGNORE_LOCK_ON_APP, bundle);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The provider hands this name to AppLockConfig.onUnlockSuccess, the same target as
     * METHOD_ACHIEVE_UNLOCK_SUCCESS.
     */
    public static void setLastUnlockSuccessPackageName(String packageName) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_LAST_UNLOCK_SUCCESS_PACKAGE_NAME, packageName);
        Reply.call(getBaseUri(), METHOD_SET_LAST_UNLOCK_SUCCESS_PACKAGE_NAME, bundle);
    }

    /**
     * Store that user has been given the usage access permission.
     */
    public static void setHaveBeenGivenUsageAccessPermission() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE, true);
        // The provider stores true whatever the bundle holds, so this request can only raise the
        // flag.
        Reply.call(getBaseUri(), METHOD_SET_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE, bundle);
    }

    /**
     * @return whether user has been given the usage access permission
     */
    public static boolean isHaveBeenGivenUsageAccessPermission() {
        Bundle bundle = Reply.call(getBaseUri(), METHOD_GET_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE, null);
        return bundle != null && bundle.getBoolean(EXTRA_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE);
    }

    /**
     * Invoke to check whether user have activated Intruder Selfie feature.
     *
     * @return if user have activated Intruder Selfie feature.
     */
    public static boolean isIntruderSelfieEnabled() {
        Bundle bundle = Reply.call(getBaseUri(), METHOD_GET_INTRUDER_SELFIE_ENABLED_VALUE, null);
        // The provider's default comes from ConfigManager's SwitchIntruderOn entry, while a null
        // reply gives false.
        return bundle != null && bundle.getBoolean(EXTRA_INTRUDER_SELFIE_ENABLED_VALUE);
    }

    /**
     * Invoke to activate Intruder Selfie feature.
     *
     * @param enabled whether enable intruder selfie feature.
     */
    public static void setIntruderSelfieEnabled(boolean enabled) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_INTRUDER_SELFIE_ENABLED_VALUE, enabled);
        // The provider stores the boolean under PREF_KEY_INTRUDER_SELFIE_ENABLED while holding
        // intruderLock.
        Reply.call(getBaseUri(), METHOD_SET_INTRUDER_SELFIE_ENABLED_VALUE, bundle);
    }

    /**
     * Store whether the intruder hint is needed.
     *
     * @param isNeed is hint needed.
     */
    public static void setNeedHintIntruder(boolean isNeed) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_NEED_HINT_INTRUDER_VALUE, isNeed);
        // The stored value replaces the provider default of true.
        Reply.call(getBaseUri(), METHOD_SET_NEED_HINT_INTRUDER_VALUE, bundle);
    }

    /**
     * Store whether there is a new intruder photo.
     */
    public static void setNewIntruderPhoto(boolean isNewPhotoTakenRecently) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_HAVE_NEW_INTRUDER_PHOTO, isNewPhotoTakenRecently);
        // Both true and false are stored as sent, so this also clears the flag.
        Reply.call(getBaseUri(), METHOD_SET_NEW_INTRUDER_PHOTO, bundle);
    }

    /**
     * Check if there is a new intruder photo.
     */
    public static boolean hasNewIntruderPhoto() {
        Bundle bundle = Reply.call(getBaseUri(), METHOD_HAVE_NEW_INTRUDER_PHOTO, null);
        // False when nothing is stored or the reply is null.
        return bundle != null && bundle.getBoolean(EXTRA_HAVE_NEW_INTRUDER_PHOTO);
    }

    /**
     * Invoke to get the intruder selfie trigger count; the provider returns 3 when it was never set.
     */
    public static int getIntruderSelfieTriggerCount() {
        Bundle bundle = Reply.call(getBaseUri(), METHOD_GET_INTRUDER_SELFIE_TRIGGER_COUNT, null);
        // This returns 0 on a null reply, while an unset count in the provider reads as 3, so a
        // failed call and an unset count give different answers.
        if (bundle == null) {
            return 0;
        } else {
            return bundle.getInt(EXTRA_INTRUDER_SELFIE_TRIGGER_COUNT);
        }
    }

    /**
     * Invoke to set the intruder selfie trigger count.
     *
     * @param triggerCount times of trying.
     */
    public static void setIntruderSelfieTriggerCount(int triggerCount) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_INTRUDER_SELFIE_TRIGGER_COUNT, triggerCount);
        // The count is stored as given, with no range check.
        Reply.call(getBaseUri(), METHOD_SET_INTRUDER_SELFIE_TRIGGER_COUNT, bundle);
    }

    /**
     * Get how user reset his password when he forgot former password
     */
    public static int getForgetPasswordVerifyType() {
        // -1 is returned on a null reply or on any exception, the same as the provider's default
        // for an unset type.
        try {
            Bundle bundle = Reply.call(getBaseUri(), METHOD_GET_FORGET_PASSWORD_VERIFY_TYPE, null);
            if (bundle == null) {
                return -1;
            } else {
                return bundle.getInt(EXTRA_FORGET_PASSWORD_VERIFY_TYPE_VALUE);
            }
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Store reset password verify type.
     */
    public static void setForgetPasswordVerifyType(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_FORGET_PASSWORD_VERIFY_TYPE_VALUE, type);
        // The type is stored as given; any int is accepted.
        Reply.call(getBaseUri(), METHOD_SET_FORGET_PASSWORD_VERIFY_TYPE, bundle);
    }

    /**
     * @return configured user email for resetting the password.
     */
    public static String getForgetPasswordUserEmail() {
        // On a null reply this gives ""; the provider also answers "" when no email is stored.
        Bundle bundle = Reply.call(getBaseUri(), METHOD_GET_FORGET_PASSWORD_USER_EMAIL, null);
        if (bundle == null) {
            return "";
        } else {
            return bundle.getString(EXTRA_FORGET_PASSWORD_USER_EMAIL);
        }
    }

    /**
     * Save user email.
     */
    public static void setForgetPasswordUserEmail(String userEmail) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_FORGET_PASSWORD_USER_EMAIL, userEmail);
        // No blank check is made, so an empty email replaces a stored one.
        Reply.call(getBaseUri(), METHOD_SET_FORGET_PASSWORD_USER_EMAIL, bundle);
    }

    /**
     * Marks the usage access request as valid; the lock controller posts a task to run
     * five minutes later.
     */
    public static void setRequestUsageAccessValidity() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_IS_VALIDITY, true);
        // Sends true. call then sets settingsRedirectPending and posts a ResetRedirectPendingTask
        // on the controller's mainHandler, 300000 ms (5 minutes) later.
        Reply.call(getBaseUri(), METHOD_SET_REQUEST_USAGE_ACCESS_VALIDITY, bundle);
    }

    /**
     * To get whether user agrees using fingerprint to unlock app protected by app lock.
     */
    public static boolean isUserAgreeUseFingerprint() {
        Bundle bundle = Reply.call(getBaseUri(), METHOD_GET_WHETHER_USER_AGREE_USE_FINGERPRINT_VALUE, null);
        // False when the choice was never stored or the reply is null.
        return bundle != null && bundle.getBoolean(EXTRA_WHETHER_USER_AGREE_USE_FINGERPRINT);
    }

    /**
     * Store value whether user allows to use fingerprint to unlock app protected by app lock.
     */
    public static void setUserAgreeUseFingerprint(boolean isAgree) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_WHETHER_USER_AGREE_USE_FINGERPRINT, isAgree);
        Reply.call(getBaseUri(), METHOD_SET_WHETHER_USER_AGREE_USE_FINGERPRINT_VALUE, bundle);
        // The choice is sent first and the PATH_FINGER_SWITCH uri is notified afterwards, so
        // observers are told after the store request.
        AppContext.get().getContentResolver().notifyChange(getUriForPath(AppContext.get(), PATH_FINGER_SWITCH), null);
    }

    /**
     * Returns 0 on a null reply, the same as the provider's default when no time is stored.
     */
    public static long getTurnOnAppLockerTime() {
        Bundle bundle = Reply.call(getBaseUri(), METHOD_GET_TURN_ON_APP_LOCKER_TIME, null);
        if (bundle == null) {
            return 0;
        } else {
            return bundle.getLong(EXTRA_TURN_ON_APP_LOCKER);

        }
    }

    public static void setTurnOnAppLockerTime(long time) {
        Bundle bundle = new Bundle();
        // The time and the on/off flag are written by separate helpers and requests.
        bundle.putLong(EXTRA_TURN_ON_APP_LOCKER, time);
        Reply.call(getBaseUri(), METHOD_SET_TURN_ON_APP_LOCKER_TIME, bundle);
    }

    /**
     * Reads the stored on/off flag, false by default; this is not the controller's inited state
     * that METHOD_HAVE_APP_LOCK_TURN_ON reports.
     */
    public static boolean isAppLockEnabled() {
        Bundle bundle = Reply.call(getBaseUri(), METHOD_GET_IS_TURN_ON_APP_LOCKER, null);
        return bundle != null && bundle.getBoolean(EXTRA_IS_TURN_ON_APP_LOCKER);
    }

    public static void setIsTurnOnAppLocker(boolean isTurnOnAppLocker) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(EXTRA_IS_TURN_ON_APP_LOCKER, isTurnOnAppLocker);
        // Only stores the flag; starting the controller is a separate request through
        // initAppLockController.
        Reply.call(getBaseUri(), METHOD_SET_IS_TURN_ON_APP_LOCKER, bundle);
    }

    /**
     * Nothing is set up here; each case in call opens the optimizer_app_lock store through
     * createWithName when it needs it.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * query, getType, insert, delete and update do nothing; all data moves through call.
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

    /**
     * These three locks are instance fields, so they order concurrent call invocations on this
     * provider instance. appLockedLock guards the locked and disguised lists, prefsLock most
     * single settings, and intruderLock the intruder settings.
     */
    private final Object appLockedLock = new Object();
    private final Object prefsLock = new Object();
    private final Object intruderLock = new Object();

    /**
     * Dispatches on the method name, and an unknown name matches no case and returns the empty
     * result. Cases that read extras need a non-null bundle; the static helpers above send null
     * only to getter cases that read no extras.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {

        // A fresh bundle for each call; setter cases leave it empty, and getter cases put one
        // value under the matching EXTRA key.
        Bundle result = new Bundle();

        switch (method) {
            case METHOD_INIT_APP_LOCK_CONTROLLER:
                // turnOnAppLock2 and turnOffAppLock2 run outside every lock in this provider.
                AppLockController.getInstance().turnOnAppLock2();
                break;

            case METHOD_DESTROY_APP_LOCK_CONTROLLER:
                AppLockController.getInstance().turnOffAppLock2();
                break;

            case METHOD_MONITOR_USAGE_ACCESS_PERMISSION:
                AppLockController.getInstance().monitorUsageAccessPermission();
                break;

            case METHOD_HAVE_APP_LOCK_TURN_ON:
                // Reports the controller's inited state, not the stored
                // PREF_KEY_IS_TURN_ON_APP_LOCKER flag.
                result.putBoolean(EXTRA_APP_LOCK_TURN_ON, AppLockController.getInstance().inited.get());
                break;

            case METHOD_ADD_LOCKED_APP:
                // Reading, changing and saving the map under one lock stops two concurrent adds
                // from both reading the old list, where the later save would drop the other's
                // package.
                synchronized (appLockedLock) {
                    // The map comes back without uninstalled packages, so saving it also removes
                    // them from the store.
                    HashMap<String, Long> lockedAppMap = getLockedAppMapInternal();
                    // Putting a package that is already locked replaces its lock time with the
                    // current time.
                    lockedAppMap.put(extras.getString(EXTRA_APP_PACKAGE_NAME), System.currentTimeMillis());
                    saveLockedApps(lockedAppMap);
                    assert getContext() != null;
                    // Observers of protected_path are told after the new list is saved.
                    getContext().getContentResolver().notifyChange(AppLockProvider.getProtectedPathUri(), null);
                }
                break;

            case METHOD_ADD_LOCKED_APP_LIST:
                synchronized (appLockedLock) {
                    HashMap<String, Long> lockedAppMap = getLockedAppMapInternal();
                    ArrayList<String> lockedApps = extras.getStringArrayList(EXTRA_APP_PACKAGE_NAME_LIST);
                    // A null list saves nothing and sends no notification.
                    if (lockedApps != null) {
                        for (String packageName : lockedApps) {
                            // Each package gets its own currentTimeMillis reading, so the stamps
                            // in one batch can differ slightly.
                            lockedAppMap.put(packageName, System.currentTimeMillis());
                        }
                        saveLockedApps(lockedAppMap);
                        assert getContext() != null;
                        getContext().getContentResolver().notifyChange(AppLockProvider.getProtectedPathUri(), null);
                    }
                }
                break;

            case METHOD_REMOVE_LOCKED_APP:
                synchronized (appLockedLock) {
                    HashMap<String, Long> lockedAppMap = getLockedAppMapInternal();
                    // remove returns null when the package was not stored or was dropped as
                    // uninstalled, and then nothing is saved or notified.
                    Long removedValue = lockedAppMap.remove(extras.getString(EXTRA_APP_PACKAGE_NAME));
                    if (removedValue != null) {
                        saveLockedApps(lockedAppMap);
                        assert getContext() != null;
                        getContext().getContentResolver().notifyChange(AppLockProvider.getProtectedPathUri(), null);
                    }
                }
                break;

            case METHOD_REMOVE_ALL_LOCKED_APP:
                synchronized (appLockedLock) {
                    // Saving an empty map stores "[]", which both getLockedAppMapInternal and the
                    // METHOD_IS_APP_LOCKED text check read as no locked apps.
                    saveLockedApps(new HashMap<String, Long>());
                    assert getContext() != null;
                    getContext().getContentResolver().notifyChange(AppLockProvider.getProtectedPathUri(), null);
                }
                break;

            case METHOD_IS_APP_LOCKED:
                synchronized (appLockedLock) {
                    String targetPackageName = extras.getString(EXTRA_APP_PACKAGE_NAME);
                    // Reads the raw JSON text rather than getLockedAppMapInternal, so no
                    // installed-package check is made here.
                    String lockedAppsJson = createWithName(getContext(), "optimizer_app_lock").getString(PREF_KEY_LOCKED_APP, "");

                    boolean isAppProtected = false;
                    if (!TextUtils.isEmpty(lockedAppsJson)) {
                        // Looks for the name wrapped in quotes. If the stored text holds "a.b" as
                        // a value, target a.b matches, while a partial name such as a does not,
                        // because "a" with quotes is not in the text.
                        isAppProtected = lockedAppsJson.contains("\"" + targetPackageName + "\"");
                    }
                    result.putBoolean(EXTRA_APP_IS_LOCKED, isAppProtected);
                }
                break;

            case METHOD_GET_ALL_LOCKED_APP_COUNT:
                synchronized (appLockedLock) {
                    // Counts only installed packages, because getLockedAppMapInternal filters out
                    // the rest.
                    result.putInt(EXTRA_LOCKED_APP_COUNT, getLockedAppMapInternal().keySet().size());
                }
                break;

            case METHOD_GET_ALL_LOCKED_APP_LIST:
                synchronized (appLockedLock) {
                    ArrayList<String> packageNameList = new ArrayList<>();
                    // Copies the key set into an ArrayList, because Bundle.putStringArrayList
                    // needs an ArrayList; the order follows the HashMap.
                    packageNameList.addAll(getLockedAppMapInternal().keySet());
                    result.putStringArrayList(EXTRA_APP_PACKAGE_NAME_LIST, packageNameList);
                }
                break;

            case METHOD_GET_ALL_LOCKED_APP_MAP:
                synchronized (appLockedLock) {
                    // The HashMap itself goes in as a Serializable; getLockedAppMapInternal builds
                    // a fresh map for this call.
                    result.putSerializable(EXTRA_APP_LOCKED_MAP, getLockedAppMapInternal());
                }
                break;

            case METHOD_INIT_DISGUISE_FUNCTION:
                synchronized (appLockedLock) {
                    AppLockConfig.getInstance().initDisguisedFunction();
                }
                break;

            case METHOD_ADD_DISGUISED_APP:
                synchronized (appLockedLock) {
                    String packageName = extras.getString(EXTRA_APP_PACKAGE_NAME);
                    // getDisguisedAppList returns a new ArrayList, so adding to it leaves the
                    // stored string unchanged until saveDisguisedApps writes it back.
                    List<String> disguisedApps = getDisguisedAppList();
                    // Skips duplicates; the list is saved even when nothing was added.
                    if (!disguisedApps.contains(packageName)) {
                        disguisedApps.add(packageName);
                    }
                    saveDisguisedApps(disguisedApps);
                }

                break;

            case METHOD_REMOVE_DISGUISED_APP:
                synchronized (appLockedLock) {
                    String packageName = extras.getString(EXTRA_APP_PACKAGE_NAME);
                    List<String> disguisedApps = getDisguisedAppList();
                    // removeAll drops every copy of the name, with Arrays.asList wrapping the
                    // single name as the collection to remove.
                    disguisedApps.removeAll(Arrays.asList(packageName));
                    saveDisguisedApps(disguisedApps);
                }

                break;

            case METHOD_IS_APP_DISGUISED:
                synchronized (appLockedLock) {
                    String targetPackageName = extras.getString(EXTRA_APP_PACKAGE_NAME);
                    String disguisedAppsJson = createWithName(getContext(), "optimizer_app_lock").getString(PREF_KEY_DISGUISED_APP, "");

                    boolean isForbidden = false;
                    // The empty-string check avoids a split when nothing is stored. Otherwise the
                    // list is rebuilt and matched by exact name, unlike the quoted-substring test
                    // used for locked apps.
                    if (!TextUtils.isEmpty(disguisedAppsJson)) {
                        isForbidden = getDisguisedAppList().contains(targetPackageName);
                    }

                    result.putBoolean(EXTRA_APP_IS_DISGUISED, isForbidden);
                }

                break;

            case METHOD_GET_ALL_DISGUISED_APP:
                synchronized (appLockedLock) {
                    // getDisguisedAppList already returns an ArrayList, so it can go straight into
                    // the bundle.
                    result.putStringArrayList(EXTRA_APP_PACKAGE_NAME_LIST, getDisguisedAppList());
                }

                break;

            case METHOD_SET_HAVE_ACTIVATED_DISGUISE_FEATURE_VALUE:
                synchronized (prefsLock) {
                    // Stores whatever boolean arrives; the only helper sends true.
                    createWithName(getContext(), "optimizer_app_lock").putBoolean(PREF_KEY_HAVE_ACTIVATED_DISGUISE_FEATURE,
                            extras.getBoolean(EXTRA_HAVE_ACTIVATED_DISGUISE_VALUE));
                }

                break;

            case METHOD_GET_HAVE_ACTIVATED_DISGUISE_FEATURE_VALUE:
                synchronized (prefsLock) {
                    // Defaults to false when never stored.
                    result.putBoolean(EXTRA_HAVE_ACTIVATED_DISGUISE_VALUE, createWithName(getContext(), "optimizer_app_lock").getBoolean(PREF_KEY_HAVE_ACTIVATED_DISGUISE_FEATURE, false));
                }

                break;

            case METHOD_IS_PASSWORD_ALREADY_SET:
                synchronized (prefsLock) {
                    // -1 marks a style that was never stored. For example, a stored 102 checks
                    // only the pin, so a set gesture with an empty pin still answers false.
                    int style = createWithName(getContext(), "optimizer_app_lock").getInt(PREF_KEY_PASSWORD_STYLE, -1);
                    if (style >= 0) {
                        switch (style) {
                            case GESTURE_LOCK_STYLE:
                                // A password counts as set when its stored string is not empty.
                                boolean isGesturePasswordExist = !"".equals(createWithName(getContext(), "optimizer_app_lock").getString(PREF_KEY_GESTURE_PASSWORD, ""));
                                result.putBoolean(EXTRA_IS_PASSWORD_ALREADY_SET, isGesturePasswordExist);
                                break;
                            case PIN_LOCK_STYLE:
                                boolean isPinPasswordExist = !"".equals(createWithName(getContext(), "optimizer_app_lock").getString(PREF_KEY_PIN_PASSWORD, ""));
                                result.putBoolean(EXTRA_IS_PASSWORD_ALREADY_SET, isPinPasswordExist);
                                break;
                            default:
                                // A stored style that is zero or positive but neither 101 nor 102
                                // counts as no password.
                                result.putBoolean(EXTRA_IS_PASSWORD_ALREADY_SET, false);
                                break;
                        }
                    } else {
                        result.putBoolean(EXTRA_IS_PASSWORD_ALREADY_SET, false);
                    }
                }

                break;

            case METHOD_IS_ANY_PASSWORD_NOT_SET:
                synchronized (prefsLock) {
                    String gesturePassword = createWithName(getContext(), "optimizer_app_lock").getString(PREF_KEY_GESTURE_PASSWORD, "");
                    String pinPassword = createWithName(getContext(), "optimizer_app_lock").getString(PREF_KEY_PIN_PASSWORD, "");
                    // True when either string is empty; for example, a set gesture with an empty
                    // pin gives true.
                    result.putBoolean(EXTRA_IS_ANY_PASSWORD_NOT_SET, "".equals(gesturePassword) || "".equals(pinPassword));
                }
                break;

            case METHOD_SET_LOCK_STYLE:
                synchronized (prefsLock) {
                    // The int is stored unchecked; METHOD_GET_LOCK_STYLE maps unknown values to
                    // 101 when reading.
                    createWithName(getContext(), "optimizer_app_lock").putInt(PREF_KEY_PASSWORD_STYLE, extras.getInt(EXTRA_LOCK_STYLE));
                }
                break;

            case METHOD_GET_LOCK_STYLE:
                synchronized (prefsLock) {
                    // Defaults to 101 when nothing is stored, and the switch normalizes the value,
                    // so only 101 or 102 leaves this case.
                    int defStyle = createWithName(getContext(), "optimizer_app_lock").getInt(PREF_KEY_PASSWORD_STYLE, GESTURE_LOCK_STYLE);
                    switch (defStyle) {
                        case GESTURE_LOCK_STYLE:
                            result.putInt(EXTRA_LOCK_STYLE, GESTURE_LOCK_STYLE);
                            break;
                        case PIN_LOCK_STYLE:
                            result.putInt(EXTRA_LOCK_STYLE, PIN_LOCK_STYLE);
                            break;
                        default:
                            result.putInt(EXTRA_LOCK_STYLE, GESTURE_LOCK_STYLE);
                            break;
                    }
                }
                break;

            case METHOD_SET_SECURITY_QUESTION_CONFIGED:
                synchronized (prefsLock) {
                    // Stores whatever boolean arrives; setSecurityQuestionConfigured sends only
                    // true.
                    createWithName(getContext(), "optimizer_app_lock").putBoolean(PREF_KEY_SECURITY_QUESTION_CONFIGED, extras.getBoolean(EXTRA_SECURITY_QUESTION_CONFIGED));
                }
                break;

            case METHOD_GET_SECURITY_QUESTION_CONFIGED:
                synchronized (prefsLock) {
                    result.putBoolean(EXTRA_SECURITY_QUESTION_CONFIGED, createWithName(getContext(), "optimizer_app_lock").getBoolean(PREF_KEY_SECURITY_QUESTION_CONFIGED, false));
                }
                break;

            case METHOD_SET_SECURITY_QUESTION_QUESTION:
                synchronized (prefsLock) {
                    // The question string is stored as sent; blank values are already filtered by
                    // the helper.
                    createWithName(getContext(), "optimizer_app_lock").putString(PREF_KEY_SECURITY_QUESTION_QUESTION, extras.getString(EXTRA_SECURITY_QUESTION_QUESTION));
                }
                break;

            case METHOD_GET_SECURITY_QUESTION_QUESTION:
                synchronized (prefsLock) {
                    result.putString(EXTRA_SECURITY_QUESTION_QUESTION, createWithName(getContext(), "optimizer_app_lock").getString(PREF_KEY_SECURITY_QUESTION_QUESTION, ""));
                }
                break;

            case METHOD_SET_SECURITY_QUESTION_ANSWER:
                synchronized (prefsLock) {
                    // The answer string is stored as sent, separately from the question.
                    createWithName(getContext(), "optimizer_app_lock").putString(PREF_KEY_SECURITY_QUESTION_ANSWER, extras.getString(EXTRA_SECURITY_QUESTION_ANSWER));
                }
                break;

            case METHOD_GET_SECURITY_QUESTION_ANSWER:
                synchronized (prefsLock) {
                    result.putString(EXTRA_SECURITY_QUESTION_ANSWER, createWithName(getContext(), "optimizer_app_lock").getString(PREF_KEY_SECURITY_QUESTION_ANSWER, ""));
                }
                break;

            case METHOD_SET_UNLOCK_GESTURE:
                synchronized (prefsLock) {
                    // The gesture string is stored as sent, replacing any earlier gesture.
                    createWithName(getContext(), "optimizer_app_lock").putString(PREF_KEY_GESTURE_PASSWORD, extras.getString(EXTRA_UNLOCK_GESTURE));
                }
                break;

            case METHOD_GET_UNLOCK_GESTURE:
                synchronized (prefsLock) {
                    // Defaults to "", which METHOD_IS_PASSWORD_ALREADY_SET treats as not set.
                    result.putString(EXTRA_UNLOCK_GESTURE, createWithName(getContext(), "optimizer_app_lock").getString(PREF_KEY_GESTURE_PASSWORD, ""));
                }
                break;

            case METHOD_SET_UNLOCK_PIN:
                synchronized (prefsLock) {
                    // The pin string is stored as sent, replacing any earlier pin.
                    createWithName(getContext(), "optimizer_app_lock").putString(PREF_KEY_PIN_PASSWORD, extras.getString(EXTRA_UNLOCK_PIN));
                }
                break;

            case METHOD_GET_UNLOCK_PIN:
                synchronized (prefsLock) {
                    // Defaults to "", the value read as no pin.
                    result.putString(EXTRA_UNLOCK_PIN, createWithName(getContext(), "optimizer_app_lock").getString(PREF_KEY_PIN_PASSWORD, ""));
                }
                break;

            case METHOD_SET_UNLOCK_LINE_HIDE_VALUE:
                synchronized (prefsLock) {
                    // Stores the line-hiding choice under PREF_KEY_ENABLE_GESTURE_HIDING.
                    createWithName(getContext(), "optimizer_app_lock").putBoolean(PREF_KEY_ENABLE_GESTURE_HIDING, extras.getBoolean(EXTRA_UNLOCK_LINE_HIDE_VALUE));
                }
                break;

            case METHOD_IS_UNLOCK_LINE_HIDE:
                synchronized (prefsLock) {
                    // Defaults to false when nothing is stored.
                    result.putBoolean(EXTRA_UNLOCK_LINE_HIDE_VALUE, createWithName(getContext(), "optimizer_app_lock").getBoolean(PREF_KEY_ENABLE_GESTURE_HIDING, false));
                }
                break;

            case METHOD_SET_RELOCK_TYPE:
                synchronized (prefsLock) {
                    // The raw int is stored first, and the switch then forwards only 1 or 2 to the
                    // controller, so any other value is stored but not applied.
                    createWithName(getContext(), "optimizer_app_lock").putInt(PREF_KEY_RE_LOCK_TYPE, extras.getInt(EXTRA_RELOCK_TYPE));
                    switch (extras.getInt(EXTRA_RELOCK_TYPE)) {
                        case 1:
                            AppLockController.getInstance().setLockType(1);
                            break;
                        case 2:
                            AppLockController.getInstance().setLockType(2);
                            break;
                    }
                }
                break;

            case METHOD_GET_RELOCK_TYPE:
                synchronized (prefsLock) {
                    SettingsStore defaultPref = createWithName(getContext(), "optimizer_app_lock");
                    // When the flag in the store is true, a missing re-lock type comes from
                    // ConfigManager's AppLock RelockType entry, with 2 as the first argument;
                    // otherwise a missing type becomes 2.
                    if (createWithName(AppContext.get(), "optimizer_app_lock").getBoolean(PREF_KEY_IS_AFTER_RE_LOCK_TYPE_OPTIMIZE_MOMENT_VALUE, false)) {
                        int storedValue = defaultPref.getInt(PREF_KEY_RE_LOCK_TYPE, -1);
                        if (storedValue == -1) {
                            storedValue = ConfigManager.getInt(2, "Application", "Modules", "AppLock", "RelockType");
                            // The value taken from ConfigManager is written back, so later reads
                            // find it stored and skip ConfigManager.
                            defaultPref.putInt(PREF_KEY_RE_LOCK_TYPE, storedValue);
                        }
                        result.putInt(EXTRA_RELOCK_TYPE, storedValue);
                    } else {
                        int storedValue = defaultPref.getInt(PREF_KEY_RE_LOCK_TYPE, -1);
                        if (storedValue == -1) {
                            storedValue = 2;
                            // 2 is written back, so the next read finds a stored value.
                            defaultPref.putInt(PREF_KEY_RE_LOCK_TYPE, 2);
                        }
                        result.putInt(EXTRA_RELOCK_TYPE, storedValue);
                    }
                }

                break;

            case METHOD_SET_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE:
                synchronized (prefsLock) {
                    createWithName(getContext(), "optimizer_app_lock").putBoolean(PREF_KEY_NEED_HINT_RELOCK_AFTER_SCREEN_OFF, extras.getBoolean(EXTRA_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE));
                }
                break;

            case METHOD_GET_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE:
                synchronized (prefsLock) {
                    // The re-lock type is read here only to choose the hint flag's default, and is
                    // not written back. Type 1 makes the hint default to true and type 2 to false;
                    // a stored hint flag overrides both.
                    int storedPreferenceValue = createWithName(getContext(), "optimizer_app_lock").getInt(PREF_KEY_RE_LOCK_TYPE, ConfigManager.getInt(1, "Application", "Modules", "AppLock", "RelockType"));
                    result.putBoolean(EXTRA_NEED_HINT_RELOCK_AFTER_SCREEN_OFF_VALUE, createWithName(getContext(), "optimizer_app_lock").getBoolean(PREF_KEY_NEED_HINT_RELOCK_AFTER_SCREEN_OFF, storedPreferenceValue == 1));
                }
                break;

            case METHOD_SET_POP_LOCK_SETTING_ALERT_VALUE:
                synchronized (prefsLock) {
                    // Stores the alert flag as sent; no static helper in this class sends this
                    // request.
                    createWithName(getContext(), "optimizer_app_lock").putBoolean(PREF_KEY_HAVE_POP_LOCK_SETTING_ALERT, extras.getBoolean(EXTRA_HAVE_POP_LOCK_SETTING_ALERT));
                }
                break;

            case METHOD_HAVE_POP_LOCK_SETTING_ALERT:
                synchronized (prefsLock) {
                    // Defaults to false when never stored.
                    result.putBoolean(EXTRA_HAVE_POP_LOCK_SETTING_ALERT, createWithName(getContext(), "optimizer_app_lock").getBoolean(PREF_KEY_HAVE_POP_LOCK_SETTING_ALERT, false));
                }
                break;

            case METHOD_SET_ONCE_IGNORE_APP_PACKAGE_NAME:
                synchronized (prefsLock) {
                    // Assigning the field replaces any earlier once-ignored package.
                    AppLockController.getInstance().onceIgnoredPackage = extras.getString(EXTRA_ONCE_IGNORE_APP_PACKAGE_NAME);
                }
                break;

            case METHOD_START_IGNORE_LOCK_ON_APP:
                synchronized (prefsLock) {
                    AppLockController controller = AppLockController.getInstance();
                    String packageName = extras.getString(EXTRA_IGNORE_LOCK_ON_APP_PACKAGE_NAME);
                    // The inner lock is on the controller's own ignoredPackages object, so other
                    // code that synchronizes on it does not see a half-done add.
                    synchronized (controller.ignoredPackages) {
                        controller.ignoredPackages.add(packageName);
                    }
                }
                break;

            case METHOD_STOP_IGNORE_LOCK_ON_APP:
                synchronized (prefsLock) {
                    AppLockController controller = AppLockController.getInstance();
                    String packageName = extras.getString(EXTRA_IGNORE_LOCK_ON_APP_PACKAGE_NAME);
                    synchronized (controller.ignoredPackages) {
                        // Removal uses the same nested locking as the add above.
                        controller.ignoredPackages.remove(packageName);
                    }
                }
                break;

            case METHOD_ACHIEVE_UNLOCK_SUCCESS:
                synchronized (prefsLock) {
                    // Reads the package from EXTRA_APP_PACKAGE_NAME; no static helper in this
                    // class sends this request.
                    AppLockConfig.getInstance().onUnlockSuccess(extras.getString(EXTRA_APP_PACKAGE_NAME));
                }
                break;

            case METHOD_SET_LAST_UNLOCK_SUCCESS_PACKAGE_NAME:
                synchronized (prefsLock) {
                    // Same target as the case above, but it reads
                    // EXTRA_LAST_UNLOCK_SUCCESS_PACKAGE_NAME.
                    AppLockConfig.getInstance().onUnlockSuccess(extras.getString(EXTRA_LAST_UNLOCK_SUCCESS_PACKAGE_NAME));
                }
                break;

            case METHOD_SET_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE:
                synchronized (prefsLock) {
                    // Stores true whatever the extras hold; nothing in call sets this flag back to
                    // false.
                    createWithName(getContext(), "optimizer_app_lock").putBoolean(PREF_KEY_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION, true);
                }
                break;

            case METHOD_GET_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE:
                synchronized (prefsLock) {
                    result.putBoolean(EXTRA_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION_VALUE, createWithName(getContext(), "optimizer_app_lock").getBoolean(PREF_KEY_HAVE_BEEN_GIVEN_USAGE_ACCESS_PERMISSION, false));
                }
                break;


            case METHOD_SET_INTRUDER_SELFIE_ENABLED_VALUE:
                synchronized (intruderLock) {
                    // Stores the enabled flag as sent.
                    createWithName(getContext(), "optimizer_app_lock").putBoolean(PREF_KEY_INTRUDER_SELFIE_ENABLED, extras.getBoolean(EXTRA_INTRUDER_SELFIE_ENABLED_VALUE));
                }
                break;

            case METHOD_GET_INTRUDER_SELFIE_ENABLED_VALUE:
                synchronized (intruderLock) {
                    // When nothing is stored, the default comes from ConfigManager's
                    // SwitchIntruderOn entry, with false as the first argument.
                    result.putBoolean(EXTRA_INTRUDER_SELFIE_ENABLED_VALUE, createWithName(getContext(), "optimizer_app_lock").getBoolean(PREF_KEY_INTRUDER_SELFIE_ENABLED, ConfigManager.getBoolean(false, "Application", "Modules", "AppLock", "SwitchIntruderOn")));
                }
                break;

            case METHOD_SET_NEED_HINT_INTRUDER_VALUE:
                synchronized (intruderLock) {
                    createWithName(getContext(), "optimizer_app_lock").putBoolean(PREF_KEY_NEED_HINT_INTRUDER, extras.getBoolean(EXTRA_NEED_HINT_INTRUDER_VALUE));
                }
                break;


            case METHOD_NEED_HINT_INTRUDER_VALUE:
                synchronized (intruderLock) {
                    // Defaults to true, so the hint counts as needed until a false is stored.
                    result.putBoolean(EXTRA_NEED_HINT_INTRUDER_VALUE, createWithName(getContext(), "optimizer_app_lock").getBoolean(PREF_KEY_NEED_HINT_INTRUDER, true));
                }
                break;

            case METHOD_SET_NEW_INTRUDER_PHOTO:
                synchronized (intruderLock) {
                    // Stores true or false as sent, so the same request both marks and clears a
                    // new photo.
                    createWithName(getContext(), "optimizer_app_lock").putBoolean(PREF_KEY_HAVE_NEW_INTRUDER_PHOTO, extras.getBoolean(EXTRA_HAVE_NEW_INTRUDER_PHOTO));
                }
                break;

            case METHOD_HAVE_NEW_INTRUDER_PHOTO:
                synchronized (intruderLock) {
                    // Defaults to false when never stored.
                    result.putBoolean(EXTRA_HAVE_NEW_INTRUDER_PHOTO, createWithName(getContext(), "optimizer_app_lock").getBoolean(PREF_KEY_HAVE_NEW_INTRUDER_PHOTO, false));
                }
                break;

            case METHOD_SET_INTRUDER_SELFIE_TRIGGER_COUNT:
                synchronized (intruderLock) {
                    // The count is stored as sent, with no range check.
                    createWithName(getContext(), "optimizer_app_lock").putInt(PREF_KEY_INTRUDER_SELFIE_TRIGGER_COUNT, extras.getInt(EXTRA_INTRUDER_SELFIE_TRIGGER_COUNT));
                }
                break;

            case METHOD_GET_INTRUDER_SELFIE_TRIGGER_COUNT:
                synchronized (prefsLock) {
                    // An unset count reads as 3.
                    result.putInt(EXTRA_INTRUDER_SELFIE_TRIGGER_COUNT, createWithName(getContext(), "optimizer_app_lock").getInt(PREF_KEY_INTRUDER_SELFIE_TRIGGER_COUNT, 3));
                }
                break;

            case METHOD_SET_FORGET_PASSWORD_VERIFY_TYPE:
                synchronized (prefsLock) {
                    // The type is stored as sent; -1 is kept as the not-set value on reading.
                    createWithName(getContext(), "optimizer_app_lock").putInt(PREF_KEY_FORGET_PASSWORD_VERIFY_TYPE, extras.getInt(EXTRA_FORGET_PASSWORD_VERIFY_TYPE_VALUE));
                }
                break;

            case METHOD_GET_FORGET_PASSWORD_VERIFY_TYPE:
                synchronized (prefsLock) {
                    // Defaults to -1 when never stored.
                    result.putInt(EXTRA_FORGET_PASSWORD_VERIFY_TYPE_VALUE, createWithName(getContext(), "optimizer_app_lock").getInt(PREF_KEY_FORGET_PASSWORD_VERIFY_TYPE, -1));
                }
                break;

            case METHOD_SET_FORGET_PASSWORD_USER_EMAIL:
                synchronized (prefsLock) {
                    // The email string is stored as sent.
                    createWithName(getContext(), "optimizer_app_lock").putString(PREF_KEY_FORGET_PASSWORD_USER_EMAIL, extras.getString(EXTRA_FORGET_PASSWORD_USER_EMAIL));
                }
                break;

            case METHOD_GET_FORGET_PASSWORD_USER_EMAIL:
                synchronized (prefsLock) {
                    // Defaults to "" when never stored.
                    result.putString(EXTRA_FORGET_PASSWORD_USER_EMAIL, createWithName(getContext(), "optimizer_app_lock").getString(PREF_KEY_FORGET_PASSWORD_USER_EMAIL, ""));
                }
                break;

            case METHOD_SET_REQUEST_USAGE_ACCESS_VALIDITY:
                {
                    // The controller's fields are used directly here, with no provider lock held.
                    AppLockController controller = AppLockController.getInstance();
                    boolean isValidity = extras.getBoolean(EXTRA_IS_VALIDITY);
                    if (isValidity) {
                        // With true, the pending flag is raised, and a ResetRedirectPendingTask
                        // for the controller is posted on its mainHandler after
                        // TimeUnit.MINUTES.toMillis(5), which is 300000 ms.
                        controller.settingsRedirectPending.set(true);
                        controller.mainHandler.postDelayed(
                                new ResetRedirectPendingTask(controller), TimeUnit.MINUTES.toMillis(5));
                    } else {
                        // With false, or when EXTRA_IS_VALIDITY is absent and getBoolean gives
                        // false, the flag is cleared at once; a task that was already posted is
                        // not removed here.
                        controller.settingsRedirectPending.set(false);
                    }
                }
                break;

            case METHOD_SET_WHETHER_USER_AGREE_USE_FINGERPRINT_VALUE:
                synchronized (prefsLock) {
                    // Stores the fingerprint choice; the helper then notifies PATH_FINGER_SWITCH.
                    createWithName(getContext(), "optimizer_app_lock").putBoolean(PREF_KEY_WHETHER_USER_AGREE_USE_FINGERPRINT, extras.getBoolean(EXTRA_WHETHER_USER_AGREE_USE_FINGERPRINT));
                }
                break;

            case METHOD_GET_WHETHER_USER_AGREE_USE_FINGERPRINT_VALUE:
                synchronized (prefsLock) {
                    // Defaults to false when never stored.
                    result.putBoolean(EXTRA_WHETHER_USER_AGREE_USE_FINGERPRINT, createWithName(getContext(), "optimizer_app_lock").getBoolean(PREF_KEY_WHETHER_USER_AGREE_USE_FINGERPRINT, false));
                }
                break;

            case METHOD_SET_TURN_ON_APP_LOCKER_TIME:
                synchronized (prefsLock) {
                    // The long is stored as sent; getLong on the extras gives 0 when the key is
                    // absent.
                    createWithName(getContext(), "optimizer_app_lock").putLong(PREF_KEY_TURN_ON_APP_LOCKER_TIME, extras.getLong(EXTRA_TURN_ON_APP_LOCKER));
                }
                break;

            case METHOD_GET_TURN_ON_APP_LOCKER_TIME:
                synchronized (prefsLock) {
                    // Defaults to 0L when never stored.
                    result.putLong(EXTRA_TURN_ON_APP_LOCKER, createWithName(getContext(), "optimizer_app_lock").getLong(PREF_KEY_TURN_ON_APP_LOCKER_TIME, 0L));
                }
                break;

            case METHOD_SET_IS_TURN_ON_APP_LOCKER:
                synchronized (prefsLock) {
                    // Stores the on/off flag; this does not start or stop the controller.
                    createWithName(getContext(), "optimizer_app_lock").putBoolean(PREF_KEY_IS_TURN_ON_APP_LOCKER, extras.getBoolean(EXTRA_IS_TURN_ON_APP_LOCKER));
                }
                break;

            case METHOD_GET_IS_TURN_ON_APP_LOCKER:
                synchronized (prefsLock) {
                    // Defaults to false when never stored.
                    result.putBoolean(EXTRA_IS_TURN_ON_APP_LOCKER, createWithName(getContext(), "optimizer_app_lock").getBoolean(PREF_KEY_IS_TURN_ON_APP_LOCKER, false));
                }
                break;
        }

        // Returned even for unknown method names, in which case it is empty.
        return result;
    }

    // Reads the stored locked apps, keeping only packages that are still installed.
    private HashMap<String, Long> getLockedAppMapInternal() {
        // Starts empty, so an empty store and unparseable JSON both return an empty map.
        HashMap<String, Long> lockedInstalledApps = new HashMap<>();
        String originalInfo = createWithName(getContext(), "optimizer_app_lock").getString(PREF_KEY_LOCKED_APP, "");

        if (TextUtils.isEmpty(originalInfo)) {
            return lockedInstalledApps;
        }
        try {
            // A malformed string makes the JSONArray constructor throw, which is caught below and
            // leaves the map empty.
            JSONArray array = new JSONArray(originalInfo);
            for (int i = 0; i < array.length(); i++) {
                // Entries that are not JSON objects give null from optJSONObject and are skipped.
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    // Packages that DeviceUtils2.isPackageInstalled reports as not installed are
                    // left out; a missing name reads as an empty string from optString.
                    if (DeviceUtils2.isPackageInstalled(getContext(), object.optString(JSON_KEY_APP_PACKAGE_NAME))) {
                        // optLong gives 0 when the stamp is missing; when a package name repeats,
                        // the last entry's stamp is kept.
                        lockedInstalledApps.put(object.optString(JSON_KEY_APP_PACKAGE_NAME), object.optLong(JSON_KEY_APP_LOCK_TIME_STAMP));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return lockedInstalledApps;
    }

    /**
     * Writes the whole map as a JSON array of objects, replacing what was stored. For example,
     * {a.b → 1000} becomes one object with a.b under JSON_KEY_APP_PACKAGE_NAME and 1000 under
     * JSON_KEY_APP_LOCK_TIME_STAMP. Callers hold appLockedLock.
     */
    private void saveLockedApps(Map<String, Long> lockedApps) {
        JSONArray array = new JSONArray();

        for (String packageName : lockedApps.keySet()) {
            JSONObject object = new JSONObject();
            try {
                object.put(JSON_KEY_APP_PACKAGE_NAME, packageName);
                object.put(JSON_KEY_APP_LOCK_TIME_STAMP, lockedApps.get(packageName));
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Entry order follows the HashMap's key order, so it is not the order in which the apps
        // were locked.
        createWithName(getContext(), "optimizer_app_lock").putString(PREF_KEY_LOCKED_APP, array.toString());
    }

    // Stores the disguised apps as a ";"-separated string.
    private void saveDisguisedApps(List<String> disguisedApps) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < disguisedApps.size(); i++) {
            builder.append(disguisedApps.get(i));
            // Breaking after the last item puts ";" only between items: [a, b, c] becomes a;b;c,
            // [a] becomes a, and an empty list gives an empty string.
            if (i == disguisedApps.size() - 1) {
                break;
            }
            builder.append(";");
        }

        // Replaces the whole stored string; callers hold appLockedLock.
        createWithName(getContext(), "optimizer_app_lock").putString(PREF_KEY_DISGUISED_APP, builder.toString());
    }

    /**
     * Reads the ";"-joined string back, so a;b gives [a, b].
     */
    private ArrayList<String> getDisguisedAppList() {
        String alreadyDisguisedApp = createWithName(getContext(), "optimizer_app_lock").getString(PREF_KEY_DISGUISED_APP, "");
        // An empty or missing string gives an empty list rather than a list holding one empty
        // name.
        if (TextUtils.isEmpty(alreadyDisguisedApp)) {
            return new ArrayList<>();
        }

        // Arrays.asList is fixed-size, so it is copied into an ArrayList that callers can add to
        // and remove from.
        return new ArrayList<>(Arrays.asList(alreadyDisguisedApp.split(";")));
    }
}
