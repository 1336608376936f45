package com.priledor.style.picscollage;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * A connection with JSON params that can run on its own thread: start() sends it in the
 * background and reports to the listener on the thread that started it, unless cancel() came
 * first.
 */
public class HttpRequest extends ConnectionResults {

    public enum Method {
        GET, POST, PUT, DELETE
    }

    private ResponseCallback listener;
    private volatile boolean cancelled;

    public HttpRequest(String url, Method method) {
        super(url, method);
    }

    /**
     * A GET sends the params' entries in the query string, any other method sends them as a JSON
     * body.
     */
    public HttpRequest(String url, Method method, JSONObject params) {
        super(url, method);
        if (params == null) {
            return;
        }
        if (method == Method.GET) {
            Map<String, String> query = new HashMap<>();
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                query.put(key, String.valueOf(params.opt(key)));
            }
            setParams(query);
        } else {
            setPostBody(params.toString(), "application/json");
        }
    }

    public final void setListener(ResponseCallback listener) {
        this.listener = listener;
    }

    public final JSONObject getJsonResponse() {
        return getBodyJson();
    }

    public final void start() {
        Looper looper = Looper.myLooper();
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver();
                    }
                });
            }
        }, "HttpRequest").start();
    }

    public final void cancel() {
        cancelled = true;
    }

    private void deliver() {
        ResponseCallback callback = listener;
        if (cancelled || callback == null) {
            return;
        }
        // Any HTTP answer counts as finished, whatever its code; only a failed exchange fails.
        if (responseCode > 0) {
            callback.onConnectionFinished(this);
        } else {
            callback.onConnectionFailed(error);
        }
    }
}
