package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The daily zodiac alarm broadcast posts the zodiac notification the config describes. */
@RunWith(RobolectricTestRunner.class)
public class ZodiacNotificationReceiverTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContext.context = app;
        Map<String, Object> zodiacContent = new HashMap<>();
        zodiacContent.put("ZodiacNotification", map("Name", "ZodiacDaily", "ActionType", "Zodiac", "Title", "config title"));
        zodiacContent.put("ZodiacUnsetText", map("Title", "Pick your sign", "Message", "See what today holds"));
        zodiacContent.put("ZodiacSettledText", map("Title", "%s today", "Message", "Your %s fortune"));
        setConfig(map("Application", map("LocalNotifications", map("ZodiacContent", zodiacContent))));
    }

    @After
    public void tearDown() throws Exception {
        setConfig(null);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    private static void setConfig(Map<String, ?> config) throws Exception {
        Field field = ManifestMetaReader.class.getDeclaredField("config");
        field.setAccessible(true);
        field.set(null, config);
    }

    private List<Notification> send(String key) {
        Intent intent = new Intent(app, ZodiacNotificationReceiver.class);
        intent.putExtra("EXTRA_SEND_NOTIFICATION_KEY", key);
        new ZodiacNotificationReceiver().onReceive(app, intent);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void theNotificationNamesTheSignOnceOneIsPicked() {
        // The sign store lives for the process, so both cases run in one test.
        List<Notification> posted = send("SEND_ZODIAC_NOTIFICATION");
        assertEquals(1, posted.size());
        assertEquals("Pick your sign", title(posted.get(0)));
        assertEquals("See what today holds", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));

        ZodiacResources.saveSelectedZodiac(Zodiac.ZodiacSign.LEO);
        posted = send("SEND_ZODIAC_NOTIFICATION");

        assertEquals(1, posted.size());
        assertEquals("LEO today", title(posted.get(0)));
        assertEquals("Your LEO fortune", String.valueOf(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void otherBroadcastsAndAMissingConfigPostNothing() throws Exception {
        assertTrue(send("SOMETHING_ELSE").isEmpty());
        setConfig(new HashMap<String, Object>());
        assertTrue(send("SEND_ZODIAC_NOTIFICATION").isEmpty());
    }
}
