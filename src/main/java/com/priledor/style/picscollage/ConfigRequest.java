package com.priledor.style.picscollage;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

/**
 * One request to the autopilot server, run as a task of the autopilot's dispatcher: a 200 answer
 * with a JSON object body goes to onSuccess, any other answer or a failed exchange to onFailure.
 */
public final class ConfigRequest extends Task2 {

    public interface RequestListener {
        void onSuccess(JsonObject result);

        void onFailure(ErrorInfo error);
    }

    public RequestListener listener;
    final Context context;
    private final HttpRequest request;

    public ConfigRequest(Context context, String url, HttpRequest.Method method, JSONObject body) {
        this(new Runner(), context, url, method, body);
    }

    private ConfigRequest(Runner runner, Context context, String url, HttpRequest.Method method, JSONObject body) {
        super(runner);
        runner.owner = this;
        this.context = context;
        this.request = new HttpRequest(url, method, body);
        this.request.setListener(new ConnectionResults.ResponseCallback() {
            @Override
            public void onConnectionFinished(ConnectionResults connection) {
                String text = connection.getBodyString();
                JsonObject result = null;
                if (connection.responseCode == 200 && text != null) {
                    try {
                        result = new JsonParser().parse(text).getAsJsonObject();
                    } catch (RuntimeException e) {
                        result = null;
                    }
                }
                if (result != null) {
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                    complete();
                } else {
                    onError(new ErrorInfo(connection.responseCode, "Unexpected response: " + text));
                }
            }

            @Override
            public void onConnectionFailed(CodedException error) {
                onError(new ErrorInfo(-1, String.valueOf(error)));
            }
        });
    }

    private void onError(ErrorInfo error) {
        if (listener != null) {
            listener.onFailure(error);
        }
        fail(error);
    }

    @Override
    public void cancel() {
        request.cancel();
        super.cancel();
    }

    /** Sends the request when the dispatcher starts the task. */
    static final class Runner extends TaskManager {
        ConfigRequest owner;

        @Override
        protected void onStart() {
            owner.request.start();
        }
    }
}
