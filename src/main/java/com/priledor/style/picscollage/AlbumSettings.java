/*
 * Keeps album preferences in a settings store named "beauty_cam_setting" and adds a home-screen
 * shortcut that opens PhotoAlbumActivity. The store and both default strings are loaded in static
 * initializers through AppContext, so AppContext must already hold a context when this class is
 * first used. createAlbumShortcut sends the launcher install broadcast below Android O and asks
 * ShortcutManager to pin a shortcut from O onward. After the chosen branch returns normally it
 * clears "should_create_shortcut", whether or not a shortcut was actually requested.
 */
package com.priledor.style.picscollage;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.support.v4.content.pm.ShortcutManagerCompat;

public final class AlbumSettings {
    private static SettingsStore prefs;

    static {
        prefs = SettingsStore.createWithName(AppContext.getContext(), "beauty_cam_setting");
    }

    private static final String defaultSavePath;
    static {
        defaultSavePath = AppContext.getContext().getResources().getString(R.string.awc);
    }
    public static final String defaultAlbumName;
    static {
        defaultAlbumName = AppContext.getContext().getResources().getString(R.string.awd);
    }

    public static String getSavePhotoPath() {
        // A path is returned even when none was ever saved, because defaultSavePath is the
        // fallback.
        return prefs.getString("save_photo_to", defaultSavePath);
    }
    public static void setSavePhotoPath(String path) {
        prefs.putString("save_photo_to", path);
    }

    public static void createAlbumShortcut(Context context) {
        // Launchers before API 26 take an INSTALL_SHORTCUT broadcast that carries the name, icon
        // and launch intent as extras, with the "duplicate" extra set to false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Intent intent = new Intent();

            intent.setClass(context, PhotoAlbumActivity.class);

            Intent shortcut = new Intent();
            shortcut.putExtra("duplicate", false);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources().getString(R.string.i7));
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_beauty_album_shortcut));
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            AppContext.getContext().sendBroadcast(shortcut);

            EventTracker.logTopicEvent("topic-6wwx1e7ao", "album_shortcut_created");
            EventTracker.logEvent("create_albumShortcut_succeed");
        } else {

            Context appContext = AppContext.getContext();
            // If the launcher cannot pin shortcuts, nothing is requested, but the flag at the end
            // of the method is still cleared.
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(appContext)) {
                ShortcutManager shortcutManager = appContext.getSystemService(ShortcutManager.class);

                if (shortcutManager != null) {

                    Intent shortcutManagerIntent = new Intent(appContext, PhotoAlbumActivity.class);
                    shortcutManagerIntent.setAction(Intent.ACTION_MAIN);
                    // The fixed id "Beauty_album_shortcut" names the pinned shortcut. The
                    // IntentSender wraps a broadcast to ShortcutReceiver, which the system sends
                    // once the user accepts the pin. Request code 101 with FLAG_UPDATE_CURRENT
                    // reuses one PendingIntent across calls.
                    shortcutManager.requestPinShortcut(
                            new ShortcutInfo.Builder(appContext, "Beauty_album_shortcut")
                                    .setIcon(Icon.createWithResource(appContext, R.mipmap.ic_beauty_album_shortcut))
                                    .setShortLabel(appContext.getResources().getString(R.string.i7))
                                    .setIntent(shortcutManagerIntent)
                                    .build()
                            , PendingIntent.getBroadcast(appContext, 101, new Intent(appContext, ShortcutReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT).getIntentSender()
                    );
                }
            }
        }

        // Placed after both branches so shouldCreateShortcut reports false once any attempt has
        // run.
        prefs.putBoolean("should_create_shortcut", false);
    }

    public static boolean shouldCreateShortcut() {
        // A flag that was never written reads as false.
        return prefs.getBoolean("should_create_shortcut", false);
    }

    public static boolean isChooseAlbumDialogHidden() {
        // A missing key counts as "show the dialog", so a new install reports the dialog as not
        // hidden.
        return !prefs.getBoolean("should_show_choose_album_dialog", true);
    }

    public static boolean isAlbumPinningDisabled() {
        return false;
    }
}
