/*
 * Base for POST requests whose JSON replies are parsed, cached and shared by key through
 * ApiClient. execute makes a Handler on the calling thread. Then, on the ApiClient thread, it
 * serves a cached reply, or joins a call already pending for the same key, or else sends an
 * HttpRequest2. Subclasses supply the URL, parameters, key, parsing and the two outcome methods,
 * which run on the caller's thread.
 */
package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONObject;

abstract class ServerRequest {
    Handler handler;

    protected ServerRequest() {
    }

    public void execute() {
        // A request runs once: a set handler marks it as already executed, so later calls return.
        if (handler != null) {
            return;
        }

        // Built on the caller's thread, which needs a looper; deliver and fail post results back
        // through it.
        handler = new Handler();

        final ApiClient client = ApiClient.INSTANCE;
        final Context context = AppContextHolder2.getContext();
        client.handler.post(new Runnable() {
            @Override
            public final void run() {
                // cacheKey, getUrl and buildParams are called on the ApiClient thread, not on the
                // caller's.
                final String key = cacheKey();
                Response cachedObject = client.responseCache.get(key);

                // A cached reply is delivered without any network call.
                if (cachedObject != null) {
                    AcbLogger.log(context, Log.DEBUG, "ServerAPIConnection - from cache, key=" + key + " object=" + cachedObject);
                    deliver(cachedObject);
                    return;
                }

                // Requests with the same key share one server call
                ArrayList<ServerRequest> connections = client.pendingCallbacks.get(key);
                if (connections != null) {
                    AcbLogger.log(context, Log.DEBUG, "ServerAPIConnection - attached, key=" + key);
                    // An attached request makes no call of its own; the owner's success or failure
                    // reaches it through this list.
                    connections.add(ServerRequest.this);
                    return;
                }

                connections = new ArrayList<>();
                connections.add(ServerRequest.this);
                // The key is registered before sending, so requests for it that arrive in the
                // meantime attach instead of sending again.
                client.pendingCallbacks.put(key, connections);

                String url = getUrl();
                JSONObject parameter = buildParams();
                AcbLogger.log(context, Log.DEBUG, "ServerAPIConnection - start, key=" + key + " url=" + url + "\nparameter=" + parameter);

                final HttpRequest2 request = new HttpRequest2(context, url, HttpRequest.Method.POST, parameter);
                request.callback = new HttpRequest2.HttpCallback() {
                    @Override
                    public final void onSuccess(JSONObject result) {
                        AcbLogger.log(context, Log.DEBUG, "ServerAPIConnection - success, key=" + key + ", response=" + result);

                        JSONObject data = result.optJSONObject("data");
                        JSONObject metadata = result.optJSONObject("meta");

                        // A reply without meta, or whose meta code isn't 200, fails every waiting
                        // request with code 1 and message DataError, and nothing is cached.
                        if (metadata == null || metadata.optInt("code") != 200) {
                            AcbLogger.log(context, Log.DEBUG, "ServerAPIConnection - data error");
                            String errorCode = "DataError";
                            AdResult error = new AdResult(1, errorCode);
                            fail(error);
                            return;
                        }

                        // Without a data object the response is null and is still delivered, so
                        // meta code 200 with no data calls onResponse(null) on each waiter.
                        Response object = data == null ? null : parseResponse(data);

                        // Don't cache a null response.
                        if (data != null) {
                            client.responseCache.put(key, object);
                        }

                        AcbLogger.log(context, Log.DEBUG, "ServerAPIConnection - object created, key=" + key + " object=" + object);

                        // All requests listed under the key, this one included, receive the same
                        // object. Removing the key afterwards lets a later request start a fresh
                        // call once the cache no longer holds the reply.
                        ArrayList<ServerRequest> connections = client.pendingCallbacks.get(key);
                        if (connections != null) {
                            for (ServerRequest connection : connections) {
                                connection.deliver(object);
                            }
                        }

                        client.pendingCallbacks.remove(key);
                    }

                    @Override
                    public final void onFailure(AdResult error) {
                        AcbLogger.log(context, Log.DEBUG, "ServerAPIConnection - failure, key=" + key + ", error=" + error);
                        fail(error);
                    }

                    // Posts onError to each waiter's own handler and clears the key, so the next
                    // request for it sends a new call instead of attaching to a finished one.
                    private void fail(final AdResult error) {
                        ArrayList<ServerRequest> connections = client.pendingCallbacks.get(key);
                        if (connections != null) {
                            for (final ServerRequest connection : connections) {
                                connection.handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        connection.onError(error);
                                    }
                                });
                            }
                        }

                        client.pendingCallbacks.remove(key);
                    }

                };
                request.send();
            }
        });
    }

    protected abstract String getUrl();

    protected abstract JSONObject buildParams();

    protected abstract Response parseResponse(JSONObject result);

    protected abstract void onResponse(Response data);

    protected abstract void onError(AdResult error);

    protected abstract String cacheKey();

    /**
     * Needs the handler set by execute, so onResponse runs on the thread that called execute.
     */
    final void deliver(final Response data) {
        handler.post(new Runnable() {
            @Override
            public final void run() {
                onResponse(data);
            }
        });
    }

}
