package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class NotificationManager2Test {

    public static class TapReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private static NotificationBean bean(String name, String targetType, String actionType) {
        Map<String, Object> map = new HashMap<>();
        map.put("Name", name);
        map.put("Title", "title " + name);
        map.put("Message", "message " + name);
        map.put("ActionType", actionType);
        map.put("TargetType", targetType);
        return new NotificationBean(map);
    }

    @Test
    public void aShownNotificationTapsThroughToTheRegisteredReceiver() {
        NotificationManager2.getInstance().register(TapReceiver.class, b -> true, b -> { });

        NotificationManager2.getInstance().show(bean("CleanPhotoName", null, "CleanPhoto"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("title CleanPhotoName", notification.extras.getString(Notification.EXTRA_TITLE));
        ShadowPendingIntent tap = shadowOf(notification.contentIntent);
        assertTrue(tap.isBroadcastIntent());
        Intent intent = tap.getSavedIntent();
        assertEquals(TapReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("CleanPhoto", intent.getStringExtra("actionType"));
        assertEquals("CleanPhotoName", intent.getStringExtra("name"));
    }

    @Test
    public void disabledTargetsShowNothingAndPromotionsGoToTheirHandler() {
        List<String> promos = new ArrayList<>();
        NotificationManager2.getInstance().register(TapReceiver.class, b -> !"Zodiac".equals(b.targetType), b -> promos.add(b.name));

        NotificationManager2.getInstance().show(bean("z", "Zodiac", "Zodiac"));
        NotificationManager2.getInstance().show(bean("p", "Sticker", "Promo"));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        assertEquals(List.of("p"), promos);
    }
}
