package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A live sticker pack is fetched from the resource server, unpacked, and its listeners told. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DownloadManagerTest {
    private HttpServer server;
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
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] zip = zipOf("cat/sticker.json", "{\"frames\":3}");
        server.createContext("/livesticker/cat/cat.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
        });
        server.start();
        System.setProperty("picscollage.resource.url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("picscollage.resource.url");
    }

    private static byte[] zipOf(String name, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private void waitFor(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void downloadsAndUnpacksAPackOnce() throws Exception {
        ResourceFile pack = new ResourceFile("cat", "liveStickers", "livesticker", ".zip", true, "liveSticker");
        DownloadManager.getInstance().addListener(pack, listener);

        assertTrue(DownloadManager.getInstance().download(pack));
        waitFor("complete");

        assertEquals("start cat", events.get(0));
        assertTrue(events.indexOf("finish") < events.indexOf("complete"));
        File unpacked = new File(pack.getDirPath(), "cat/sticker.json");
        assertEquals("{\"frames\":3}", new String(Files.readAllBytes(unpacked.toPath()), StandardCharsets.UTF_8));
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
