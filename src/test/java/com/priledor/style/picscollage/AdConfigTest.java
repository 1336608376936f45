package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    private static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(30);
        }
        return false;
    }

    @Test
    public void bundledConfigIsReadThenReplacedByTheDownloadFromThisMachine() throws Exception {
        final String remote = "{\"adAdapter\":{\"facebookinterstitial\":{\"loadTimeOut\":12000}}}";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/adconfig", exchange -> {
            byte[] body = remote.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/adconfig";

        Context context = RuntimeEnvironment.getApplication();
        final int[] changes = {0};
        final ConfigManager3 config = new ConfigManager3(context, "adconfig", AdResources.raw.adconfig, baseUrl,
                "", "", 0, 0, "1", new JSONObject());
        config.addListener(() -> changes[0]++);
        assertTrue(waitFor(() -> changes[0] == 1));
        // The bundled file has no per-vendor timeout, so the default stands.
        assertEquals(60000, config.getInt(60000, "adAdapter", "facebookinterstitial", "loadTimeOut"));
        assertTrue(config.getMap("nativeAds").isEmpty());

        config.fetchRemote();
        assertTrue(waitFor(() -> changes[0] >= 2));
        assertEquals(12000, config.getInt(60000, "adAdapter", "facebookinterstitial", "loadTimeOut"));
        assertTrue("the bundled sections stay", config.config.containsKey("expressAds"));
    }
}
