package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import local.server.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HttpRequestTest {
    private LocalServer server;
    private final List<Object> results = new ArrayList<>();

    private final ConnectionResults.ResponseCallback callback = new ConnectionResults.ResponseCallback() {
        @Override
        public void onConnectionFinished(ConnectionResults connection) {
            results.add(connection);
        }

        @Override
        public void onConnectionFailed(CodedException error) {
            results.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalServer().serve("/weather", "application/json", "{\"data\":{\"temp\":21}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void waitForAnswer() throws InterruptedException {
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startedRequestSendsParamsAndAnswersOnTheMainThread() throws Exception {
        HttpRequest request = new HttpRequest(server.url() + "/weather", HttpRequest.Method.GET, new JSONObject().put("city", "Oslo"));
        request.setListener(callback);
        request.start();
        waitForAnswer();

        assertEquals(1, results.size());
        ConnectionResults answer = (ConnectionResults) results.get(0);
        assertTrue(answer.isSucceeded());
        assertEquals(21, answer.getBodyJson().optJSONObject("data").optInt("temp"));
        assertEquals("GET /weather?city=Oslo ", server.requests().get(0));
    }

    @Test
    public void postSendsJsonBodyAndAnErrorCodeStillFinishes() throws Exception {
        HttpRequest request = new HttpRequest(server.url() + "/missing", HttpRequest.Method.POST, new JSONObject().put("sku", "pro"));
        request.execute();

        assertFalse(request.isSucceeded());
        assertEquals(404, request.responseCode);
        assertNull(request.getJsonResponse());
        assertNotNull(request.getErrorInfo());
        assertEquals("POST /missing {\"sku\":\"pro\"}", server.requests().get(0));
    }

    @Test
    public void unreachableServerFailsAndCancelledRequestStaysSilent() throws Exception {
        String url = server.url() + "/weather";
        server.stop();
        HttpRequest request = new HttpRequest(url, HttpRequest.Method.GET);
        request.setListener(callback);
        request.start();
        waitForAnswer();
        assertTrue(results.get(0) instanceof CodedException);

        results.clear();
        HttpRequest cancelled = new HttpRequest(url, HttpRequest.Method.GET);
        cancelled.setListener(callback);
        cancelled.start();
        cancelled.cancel();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }

    @Test
    public void formParamsAreUrlEncodedAndConnectRunsOnce() throws Exception {
        ConnectionResults connection = new ConnectionResults(server.url() + "/weather", HttpRequest.Method.POST);
        java.util.HashMap<String, String> params = new java.util.HashMap<>();
        params.put("content", "a b&c");
        connection.setParams(params);
        connection.connect();
        connection.execute();

        assertTrue(connection.isSucceeded());
        assertEquals(1, server.requests().size());
        assertEquals("POST /weather content=a+b%26c", server.requests().get(0));
    }
}
