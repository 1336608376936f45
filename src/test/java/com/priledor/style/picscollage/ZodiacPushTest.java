package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * A zodiac push opens the sign picker, each sign's name over its dates; its fortune button opens the
 * sign's fortune, which offers a retry when the horoscope service answers with an error.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZodiacPushTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // The shipped config's server is up, but its horoscope service is not: a server error.
        server = new LocalServer(LocalServer.PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aZodiacPushLeadsToTheFortuneWhichOffersARetryOnAServerError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRoute.pushAndTap("0:17", "Your daily fortune", "See what today holds", "Zodiac", "ZodiacDaily");

        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(ZodiacSelectActivity.class.getName(), picker.getComponent().getClassName());

        ZodiacSelectActivity select = Robolectric.buildActivity(ZodiacSelectActivity.class, picker).setup().get();
        AppRoute.layOut(select);
        RecyclerView signs = select.findViewById(R.id.bfl);
        View leo = signs.findViewHolderForAdapterPosition(Zodiac.ZodiacSign.LEO.index).itemView;
        TextView name = leo.findViewById(R.id.bfq);
        TextView dates = leo.findViewById(R.id.bfp);
        assertEquals("Leo", name.getText().toString());
        assertEquals("Jul 23 - Aug 22", dates.getText().toString());
        assertTrue(name.getBottom() <= dates.getTop()); // the name, then its dates
        leo.performClick();
        TextView fortuneButton = select.findViewById(R.id.a5u);
        assertEquals("See my fortune", fortuneButton.getText().toString());
        fortuneButton.performClick();

        Intent fortune = shadowOf(select).getNextStartedActivity();
        ZodiacFortuneActivity screen = Robolectric.buildActivity(ZodiacFortuneActivity.class, fortune).setup().get();
        View retry = null;
        for (int i = 0; i < 300 && retry == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            retry = screen.findViewById(R.id.bf6);
        }
        assertNotNull("the retry view shows after the error", retry);
        assertEquals(View.GONE, screen.findViewById(R.id.bfi).getVisibility());
        save(screen, "target/zodiac-fortune-error.png");

        // The service is back: a tap on the retry view asks again and shows the day.
        HoroscopeServer.install(server);
        ((View) retry.getParent()).performClick();
        View day = screen.findViewById(R.id.bf0);
        for (int i = 0; i < 300 && day.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals(View.VISIBLE, day.getVisibility());
        assertEquals(View.GONE, ((View) retry.getParent()).getVisibility());
    }


    private static void save(Activity activity, String file) throws Exception {
        AppRoute.layOut(activity);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
