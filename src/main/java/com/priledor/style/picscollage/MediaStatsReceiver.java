/*
 * On any received broadcast, and only when storage write permission is held, logs usage statistics
 * and may post a clean-photo notification. It reports the private album's size on a pool thread,
 * then starts a media scan whose callback logs rounded counts and sizes. If the clean feature and
 * its notification are both enabled, enough time has passed since the last notification, and the
 * scan crosses the cleanup thresholds, it posts the notification and stores the current time to
 * throttle the next one.
 */
package com.priledor.style.picscollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaStatsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PermissionHelper.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> MediaStatsReceiver.this.reportPrivateAlbumUsed());
            // Called on the main thread once the scan finishes; the stats array follows the layout
            // of CleanPhotoManager.queryMediaStats.
            CleanPhotoManager.getInstance().scanMedia(new CleanPhotoManager.ScanListener() {
                @Override
                public final void onScanned(Long[] stats) {
                    // Sizes are in megabytes and counts are items, so averageSize is megabytes per
                    // item.
                    long allMediaSize = stats[0] + stats[1];
                    long allMediaCount = stats[2] + stats[3];
                    // With zero items the average is set to 0, because a double division 0.0/0.0
                    // would give NaN.
                    double averageSize = allMediaCount == 0 ? 0d : ((double) allMediaSize) / ((double) allMediaCount);

                    // Values are bucketed before logging: 450 items is logged as 600, and an
                    // average of 1.3 MB as 1.5.
                    EventTracker.logEvent("photo_count_statistics",
                            "media_count", String.valueOf(roundUpToMultiple(allMediaCount, 200)),
                            "media_size", String.valueOf(roundUpToMultiple(allMediaSize, 200)),
                            "averageSize", String.valueOf(roundUpToHalf(averageSize)));

                    CleanPhotoManager pm = CleanPhotoManager.getInstance();

                    if (CleanPhotoManager.isEnabled() && CleanPhotoManager.isNotificationEnabled()) {
                        long now = System.currentTimeMillis();
                        // Show the notification at most once in just under 48 hours
                        if (!pm.prefs.contains("SHOW_CLEAN_PHOTO_NOTIFICATION_TIME_LONG") ||
                                (now - pm.prefs.getLong("SHOW_CLEAN_PHOTO_NOTIFICATION_TIME_LONG", 0) >= 172740000L)) {
                            // Reads totals cached by this same scan, because onPostExecute stores
                            // them before calling this listener.
                            if (pm.shouldClean()) {
                                CleanPhotoManager pm2 = CleanPhotoManager.getInstance();
                                NotificationManager2 nm = NotificationManager2.getInstance();
                                Map<String, Object> notificationMap = new HashMap<>();
                                List<String> messages = new ArrayList<>(1);
                                messages.add(pm2.getSizeDescription());
                                notificationMap.put("Message", messages);
                                notificationMap.put("Title", AppContext.getContext().getString(R.string.om));
                                notificationMap.put("IconUrl", ImageSource2.ImageSourceType.DRAWABLE.wrap("2131231437"));
                                notificationMap.put("Name", "CleanPhotoName");
                                notificationMap.put("ActionType", "CleanPhoto");
                                notificationMap.put("Style", 2);
                                notificationMap.put("ButtonText", AppContext.getContext().getString(R.string.ol));

                                // The NotificationBean is built from the map keys Message, Title,
                                // IconUrl, Name, ActionType, Style and ButtonText.
                                NotificationBean bean = new NotificationBean(notificationMap);

                                nm.show(bean);
                                EventTracker.logEvent("photo_cleaner_push_show");
                                // The timestamp is stored only after a notification is shown, so a
                                // scan below the thresholds does not restart the throttle window.
                                pm2.prefs.putLong("SHOW_CLEAN_PHOTO_NOTIFICATION_TIME_LONG", System.currentTimeMillis());
                            }
                        }
                    }
                }
            });
        }
    }

    private void reportPrivateAlbumUsed() {
        MediaDbHelper dbHelper = MediaDbHelper.getInstance();
        // Runs on a pool thread because it queries the media database.
        int size = dbHelper.queryMediaList().size();
        EventTracker.logEvent("private_album_used", "size", String.valueOf(roundUpToMultiple(size, 50)));
    }

    private static long roundUpToMultiple(final long pValue, final long pMultiple) {
        // Rounds up to the next multiple: 430 with 200 gives 600, while 400 and 0 stay as they
        // are.
        return pValue % pMultiple == 0 ? pValue : (pValue / pMultiple + 1L) * pMultiple;
    }

    private static double roundUpToHalf(final double pValue) {
        // Rounds up to the next half: 1.3 gives 1.5, and 2.0 stays 2.0.
        return pValue % 0.5 == 0 ? pValue : (1L + (int) (pValue / 0.5)) * 0.5;
    }
}
