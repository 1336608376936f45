package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.FileOutputStream;
import java.time.Duration;

/** A press of the home key opens the would-you-rather tip: a pick shows the votes, then Next the next question. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WouldYouRatherTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        ShadowChoreographer.setPaused(false);
    }

    private WouldYouRatherActivity pressHome() {
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent tip = shadowOf(app).getNextStartedActivity();
        return tip == null ? null : Robolectric.buildActivity(WouldYouRatherActivity.class, tip).setup().get();
    }

    /** Runs the screen's animations: a frame every 16 ms, drawn, as the display would. */
    private static void play(WouldYouRatherActivity activity, int millis) {
        Bitmap frame = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            AppRoute.layOut(activity).draw(new Canvas(frame));
        }
    }

    @Test
    public void aPickShowsTheVotesAndNextTheNextQuestion() throws Exception {
        WouldYouRatherActivity tip = pressHome();
        play(tip, 1700);
        TextView choice1 = tip.findViewById(R.id.would_you_rather_choice_1);
        assertEquals("Only take photos in black and white", choice1.getText().toString());
        // Next before a pick does nothing.
        UserRoute.touch(tip.findViewById(R.id.next_btn), 0);
        play(tip, 500);
        assertEquals("Only take photos in black and white", choice1.getText().toString());

        choice1.performClick();
        play(tip, 1500);
        // 4120 against 5310 votes.
        assertEquals("44%", ((TextView) tip.findViewById(R.id.first_choose_percentage_text)).getText().toString());
        assertEquals("56%", ((TextView) tip.findViewById(R.id.second_choose_percentage_text)).getText().toString());
        save(tip, "target/would-you-rather.png");

        UserRoute.touch(tip.findViewById(R.id.next_btn), 0);
        play(tip, 500);
        assertEquals("Have a selfie stick that never bends", choice1.getText().toString());
    }

    @Test
    public void nextTappedWhileTheVotesStillMoveLeavesTheNextQuestionClean() {
        WouldYouRatherActivity tip = pressHome();
        play(tip, 1700);
        TextView choice1 = tip.findViewById(R.id.would_you_rather_choice_1);
        choice1.performClick();
        // The percentages are shown, but the bars and the description are still on their way.
        play(tip, 800);
        UserRoute.touch(tip.findViewById(R.id.next_btn), 0);
        play(tip, 1500);
        UserRoute.touch(tip.findViewById(R.id.next_btn), 0);
        play(tip, 1500);

        assertEquals("Have a selfie stick that never bends", choice1.getText().toString());
        // No trace of the last answer: descriptions hidden, both messages shown.
        assertEquals(0f, tip.findViewById(R.id.first_des_text).getAlpha(), 0f);
        assertEquals(0f, tip.findViewById(R.id.second_des_text).getAlpha(), 0f);
        assertEquals(1f, tip.findViewById(R.id.first_msg_layout).getAlpha(), 0f);
        assertEquals(1f, tip.findViewById(R.id.second_msg_layout).getAlpha(), 0f);
    }

    @Test
    public void turnedOffFromItsMenuTheTipNoLongerFollowsTheHomeKey() {
        WouldYouRatherActivity tip = pressHome();
        play(tip, 1700);
        tip.findViewById(R.id.menu_btn).performClick();
        play(tip, 400);
        tip.findViewById(R.id.tv_close).performClick();
        play(tip, 400);
        assertEquals(true, tip.isFinishing());

        assertNull(pressHome());
    }

    private static void save(WouldYouRatherActivity activity, String file) throws Exception {
        View root = AppRoute.layOut(activity);
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
