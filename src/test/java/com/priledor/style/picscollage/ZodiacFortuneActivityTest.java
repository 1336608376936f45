package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import local.server.HoroscopeServer;
import local.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** With no sign picked, the zodiac notification opens the sign picker; the picked sign's fortune shows the horoscope service's day. */
@RunWith(RobolectricTestRunner.class)
public class ZodiacFortuneActivityTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = HoroscopeServer.install(new LocalServer(LocalServer.PORT));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePickedSignsFortuneIsTheServicesDay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new ZodiacNotificationReceiver().onReceive(app, new Intent(app, ZodiacNotificationReceiver.class)
                .putExtra("EXTRA_SEND_NOTIFICATION_KEY", "SEND_ZODIAC_NOTIFICATION"));
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (NotificationManager2.CHANNEL_ID.equals(n.getChannelId())) {
                n.contentIntent.send();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ZodiacSelectActivity picker = Robolectric.buildActivity(ZodiacSelectActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView grid = picker.findViewById(R.id.bfl);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(Zodiac.ZodiacSign.PISCES.index).itemView.performClick();
        picker.findViewById(R.id.a5u).performClick();

        Intent open = shadowOf(picker).getNextStartedActivity();
        ZodiacFortuneActivity fortune = Robolectric.buildActivity(ZodiacFortuneActivity.class, open).setup().get();
        TextView tip = fortune.findViewById(R.id.b9k);
        for (int i = 0; i < 2000 && tip.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // What the service answers for Pisces today is what the screen shows.
        String asked = "";
        for (String request : server.requests()) {
            asked = request.contains(HoroscopeServer.PATH) ? request : asked;
        }
        assertTrue(asked, asked.contains("\"horo\":" + Zodiac.ZodiacSign.PISCES.index));
        java.net.HttpURLConnection again = (java.net.HttpURLConnection) new java.net.URL(server.url() + HoroscopeServer.PATH).openConnection();
        again.setDoOutput(true);
        again.getOutputStream().write(asked.substring(asked.indexOf('{')).getBytes("UTF-8"));
        String answer = new String(again.getInputStream().readAllBytes(), "UTF-8");
        assertEquals(new org.json.JSONObject(answer).getJSONObject("data").getString("tip"), tip.getText().toString());
        assertEquals(View.GONE, fortune.findViewById(R.id.bfi).getVisibility());
    }
}
