package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import local.server.LocalServer;
import local.server.ResourceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The camera's filter panel lists the shipped config's filters; a tapped one downloads, and the next photo takes it. */
@RunWith(RobolectricTestRunner.class)
public class FilterStoreTest {
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = ResourceServer.install(new LocalServer(LocalServer.PORT));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aFilterFromThePanelDownloadsAndTakesThePhoto() throws Exception {
        Activity home = AppRoute.openCameraPage();
        home.findViewById(R.id.a1m).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppRoute.layOut(home);

        RecyclerView panel = home.findViewById(R.id.a1s);
        assertEquals(3, panel.getAdapter().getItemCount()); // "original" and the two filters
        View sunny = panel.getChildAt(1);
        assertEquals("Sunny", ((TextView) sunny.findViewById(R.id.b5j)).getText().toString());
        pick(sunny, "Sunny");

        home.findViewById(R.id.b2b).performClick(); // the photo taken keeps its filter's name
        for (int i = 0; i < 2000 && !"Sunny".equals(CameraPreferences.getFilterName()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Sunny", CameraPreferences.getFilterName());
    }

    /** Taps a filter's tile and waits while the filter downloads. */
    static void pick(View tile, String filter) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 500 ms count as one
        tile.performClick();
        DownloadTask lookup = DownloadHelper.createFilterInfo(FilterRepository.findFilter(filter));
        for (int i = 0; i < 2000 && !lookup.isDownloaded(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
