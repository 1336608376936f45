package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import local.server.LocalServer;
import local.server.ResourceServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A live sticker pack is fetched from the resource server, unpacked, and its listeners told. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DownloadManagerTest {
    private LocalServer server;
    private final List<String> events = new ArrayList<>();

    private final DownloadManager.DownloadListener listener = new DownloadManager.DownloadListener() {
        @Override
        public void onStart(DownloadTask task) {
            events.add("start " + task.getId());
        }

        @Override
        public void onFinish(DownloadTask task) {
            events.add("finish");
        }

        @Override
        public void onComplete(DownloadTask task) {
            events.add("complete");
        }

        @Override
        public void onFailed(DownloadTask task) {
            events.add("failed");
        }

        @Override
        public void onAlreadyDownloaded(DownloadTask task) {
            events.add("already");
        }
    };

    @Before
    public void setUp() throws Exception {
        AppContext.context = RuntimeEnvironment.getApplication();
        server = ResourceServer.install(new LocalServer(LocalServer.PORT));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadsAndUnpacksAPackOnce() throws Exception {
        ResourceFile pack = new ResourceFile("bunny", "liveStickers", "livesticker", ".zip", true, "liveSticker");
        DownloadManager.getInstance().addListener(pack, listener);

        assertTrue(DownloadManager.getInstance().download(pack));
        waitFor("complete");

        assertEquals("start bunny", events.get(0));
        assertTrue(events.indexOf("finish") < events.indexOf("complete"));
        File unpacked = new File(pack.getDirPath(), "sticker.png");
        assertTrue(unpacked.length() > 0);
        assertTrue(pack.isDownloaded());

        // A pack already there is not fetched again.
        assertFalse(DownloadManager.getInstance().download(pack));
        waitFor("already");
        assertTrue(events.contains("already"));
        DownloadManager.getInstance().removeListener(listener);
    }

    @Test
    public void aFileTheServerLacksFailsAndLeavesNothing() throws Exception {
        ResourceFile filter = new ResourceFile("rose", "lookupFilter", "FilterGroup", ".png", false, "filter");
        DownloadManager.getInstance().addListener(filter, listener);

        assertTrue(DownloadManager.getInstance().download(filter));
        waitFor("failed");

        assertEquals("failed", events.get(events.size() - 1));
        assertFalse(events.contains("complete"));
        assertFalse(filter.isDownloaded());
        assertFalse(new File(filter.getTempFilePath()).exists());
        assertFalse(DownloadManager.getInstance().isDownloading(filter));
        DownloadManager.getInstance().removeListener(listener);
    }
}
