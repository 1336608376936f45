/*
 * Builds and posts the zodiac notification when the broadcast carries the expected send key. It
 * starts from the shared config map, then replaces the title, message and icon. If a zodiac is
 * chosen, it uses text formatted with that zodiac's name; otherwise it uses the texts for an unset
 * zodiac. Each text comes from ConfigManager, with a string resource passed as the first argument.
 * An empty config map shows nothing and logs a warning, and an intent without the key is only
 * logged.
 */
package com.priledor.style.picscollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZodiacNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // TextUtils.equals handles a missing extra as null, which simply fails to match.
        if (TextUtils.equals(intent.getStringExtra("EXTRA_SEND_NOTIFICATION_KEY"), "SEND_ZODIAC_NOTIFICATION")) {
            Logger.debug("ZodiacNotificationBroadcastReceiver sendZodiacNotification.");
            NotificationBean notificationBean = null;
            Map<String, Object> commonConfigMap = ConfigManager.getMap("Application", "LocalNotifications", "ZodiacContent", "ZodiacNotification");

            if (commonConfigMap.isEmpty()) {
                Logger.warn("ZodiacNotificationManager commonConfigMap is empty");
            } else {
                // The bean is built from the config map, and the branches below replace the title,
                // messages and icon it read.
                notificationBean = new NotificationBean(commonConfigMap);

                if (ZodiacPrefs.hasSelectedZodiac()) {
                    String zodiacName = ZodiacPrefs.getSelectedZodiac().name();
                    // The chosen text is used as a format pattern, and String.format puts the
                    // zodiac name into its placeholder.
                    notificationBean.title = String.format(ConfigManager.getString(AppContext.getContext().getResources().getString(R.string.b72), "Application", "LocalNotifications", "ZodiacContent", "ZodiacSettledText", "Title"), zodiacName);
                    // The icon is the selected zodiac's small drawable resource id, wrapped as a
                    // drawable image source.
                    notificationBean.iconUrl = ImageSource2.ImageSourceType.DRAWABLE.wrap(String.valueOf(ZodiacResources.getSmallIconRes(ZodiacPrefs.getSelectedZodiac())));
                    List<String> messages = new ArrayList<>();
                    messages.add(String.format(ConfigManager.getString(AppContext.getContext().getResources().getString(R.string.b71), "Application", "LocalNotifications", "ZodiacContent", "ZodiacSettledText", "Message"), zodiacName));
                    notificationBean.messages = messages;

                } else {
                    notificationBean.title = ConfigManager.getString(AppContext.getContext().getString(R.string.b76), "Application", "LocalNotifications", "ZodiacContent", "ZodiacUnsetText", "Title");
                    List<String> messages = new ArrayList<>();
                    messages.add(ConfigManager.getString(AppContext.getContext().getString(R.string.b6k), "Application", "LocalNotifications", "ZodiacContent", "ZodiacUnsetText", "Message"));
                    notificationBean.messages = messages;
                    // The config can override the icon; otherwise a fixed drawable id is wrapped
                    // as the default.
                    notificationBean.iconUrl = ConfigManager.getString(ImageSource2.ImageSourceType.DRAWABLE.wrap("2131232671"), "Application", "LocalNotifications", "ZodiacContent", "ZodiacUnsetText", "IconUrl");
                }
            }

            // The bean is null here only when the config map was empty.
            if (notificationBean != null) {
                NotificationManager2.getInstance().show(notificationBean);
            } else {
                Logger.warn("ZodiacNotificationManager notificationBean is null");
            }

        } else {
            Logger.debug("ZodiacNotificationBroadcastReceiver received wrong intent.");
        }
    }

}
