package com.priledor.style.picscollage;

import android.content.Context;

import org.json.JSONObject;

/**
 * A server API call: an HttpRequest whose reply body, read as JSON, goes to onSuccess, and whose
 * failure, or a reply that is no JSON, goes to onFailure with code 1.
 */
public final class HttpRequest2 {
    public interface HttpCallback {
        void onSuccess(JSONObject result);

        void onFailure(AdResult error);
    }

    public HttpCallback callback;
    private final HttpRequest request;

    public HttpRequest2(Context context, String url, HttpRequest.Method method, JSONObject params) {
        this.request = new HttpRequest(url, method, params);
    }

    public void send() {
        request.setListener(new ConnectionResults.ResponseCallback() {
            @Override
            public void onConnectionFinished(ConnectionResults connection) {
                if (callback == null) {
                    return;
                }
                JSONObject body = connection.getBodyJson();
                if (body == null) {
                    callback.onFailure(new AdResult(1, "ResponseNotJson"));
                } else {
                    callback.onSuccess(body);
                }
            }

            @Override
            public void onConnectionFailed(CodedException error) {
                if (callback != null) {
                    callback.onFailure(new AdResult(1, error == null ? "ConnectionFailed" : error.errorMessage));
                }
            }
        });
        request.start();
    }

    public void cancel() {
        request.cancel();
    }
}
