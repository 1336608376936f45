package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import local.server.LocalServer;
import net.vallara.autopilot.core.AutopilotAssistService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AutopilotRequestTest {
    private LocalServer server;
    private final List<Object> results = new ArrayList<>();
    private final ConfigRequest.RequestListener listener = new ConfigRequest.RequestListener() {
        @Override
        public void onSuccess(JsonObject result) {
            results.add(result);
        }

        @Override
        public void onFailure(ErrorInfo error) {
            results.add(error);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalServer().serve("/config", "application/json", "{\"data\":{\"sample_ratio\":1}}")
                .serve("/text", "text/plain", "busy");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // Queued on the dispatcher as the event uploader queues it.
    private void send(String path) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigRequest request = new ConfigRequest(app, server.url() + path, HttpRequest.Method.POST, new JSONObject().put("json_id", "j1"));
        request.listener = listener;
        TaskDispatcher2 dispatcher = new TaskDispatcher2();
        request.dispatcher = dispatcher;
        dispatcher.waitList.add(new ArrayList<Task2>(Collections.singletonList(request)));
        dispatcher.startDispatch();
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dispatcher.workList.isEmpty());
    }

    @Test
    public void jsonAnswerReachesTheListener() throws Exception {
        send("/config");

        assertEquals(1, results.size());
        assertEquals(1, ((JsonObject) results.get(0)).getAsJsonObject("data").get("sample_ratio").getAsInt());
        assertEquals("POST /config {\"json_id\":\"j1\"}", server.requests().get(0));
    }

    @Test
    public void errorCodeOrNonJsonAnswerFailsWithTheCode() throws Exception {
        send("/missing");
        assertEquals(404, ((ErrorInfo) results.get(0)).code);

        results.clear();
        send("/text");
        assertEquals(200, ((ErrorInfo) results.get(0)).code);
    }

    @Test
    public void assistServiceStartsOnlyWhenTheConfigAsksForIt() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        AutopilotSettings.setStartService(app, false);
        AutopilotAssistService.startAssist(app);
        assertNull(shadowOf(app).getNextStartedService());

        AutopilotSettings.setStartService(app, true);
        AutopilotAssistService.startAssist(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AutopilotAssistService.class.getName(), started.getComponent().getClassName());
    }
}
