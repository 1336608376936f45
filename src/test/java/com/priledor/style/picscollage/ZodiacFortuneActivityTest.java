package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.annotation.LooperMode;

/** The fortune screen asks the horoscope service for the sign's day and shows the answer. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ZodiacFortuneActivityTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // What the application's start sets up for the app's server requests.
        AppContext.context = RuntimeEnvironment.getApplication();
        AppContextHolder2.application = RuntimeEnvironment.getApplication();
        server = HoroscopeServer.install(new LocalServer(LocalServer.PORT));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSignsFortuneIsShown() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZodiacFortuneActivity.class)
                .putExtra("zodiac_number", Zodiac.ZodiacSign.LEO.index);
        ZodiacFortuneActivity activity = Robolectric.buildActivity(ZodiacFortuneActivity.class, intent).setup().get();
        TextView tip = activity.findViewById(R.id.b9k);
        for (int i = 0; i < 500 && tip.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(tip.getText().length() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bf0).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bfi).getVisibility());
        // The request names the sign by its index.
        assertTrue(server.requests().get(0), server.requests().get(0).contains("\"horo\":" + Zodiac.ZodiacSign.LEO.index));
    }
}
