package com.priledor.style.picscollage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One HTTP exchange over java.net: the request is built from the url, method, params and post
 * body, connect() sends it once and keeps the response code, message and body for the readers.
 */
public class ConnectionResults {

    public interface ResponseCallback {
        void onConnectionFinished(ConnectionResults connection);

        void onConnectionFailed(CodedException error);
    }

    protected final String url;
    protected final HttpRequest.Method method;
    private Map<String, String> params;
    private byte[] postBody;
    private String contentType;
    private int timeout = 30 * 1000;
    private HttpURLConnection connection;
    private boolean finished;

    public int responseCode = -1;
    public String responseMessage;
    public byte[] responseBody;
    protected CodedException error;

    public ConnectionResults(String url, HttpRequest.Method method) {
        this.url = url;
        this.method = method;
    }

    public final void setParams(Map<String, String> params) {
        this.params = params;
    }

    public final void setPostBody(String body) {
        setPostBody(body, "application/x-www-form-urlencoded");
    }

    protected final void setPostBody(String body, String contentType) {
        this.contentType = contentType;
        try {
            this.postBody = body == null ? null : body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            this.postBody = null;
        }
    }

    public final void setTimeout(int timeoutMillis) {
        this.timeout = timeoutMillis;
    }

    /**
     * Opens the connection and sets method, timeouts and headers; nothing is sent yet. A second
     * call keeps the connection already opened.
     */
    public final void prepare() {
        if (connection != null || error != null) {
            return;
        }
        try {
            String target = url;
            String query = encodeParams();
            // A GET carries its params in the query string; other methods send them as the body
            // when no body was set.
            if (query != null) {
                if (method == HttpRequest.Method.GET) {
                    target = url + (url.contains("?") ? "&" : "?") + query;
                } else if (postBody == null) {
                    setPostBody(query);
                }
            }
            connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            if (postBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
            }
        } catch (IOException | RuntimeException e) {
            error = new CodedException(-1, "Could not open " + url + ": " + e);
        }
    }

    /**
     * Sends the request and reads the whole response. Runs once: later calls return at once.
     */
    public final void connect() {
        if (finished) {
            return;
        }
        finished = true;
        prepare();
        if (error != null) {
            return;
        }
        try {
            if (postBody != null) {
                OutputStream out = connection.getOutputStream();
                out.write(postBody);
                out.close();
            }
            responseCode = connection.getResponseCode();
            responseMessage = connection.getResponseMessage();
            InputStream in = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            responseBody = in == null ? new byte[0] : readAll(in);
            if (!isSucceeded()) {
                error = new CodedException(responseCode, responseMessage);
            }
        } catch (IOException | RuntimeException e) {
            error = new CodedException(-1, String.valueOf(e));
        } finally {
            connection.disconnect();
        }
    }

    public void execute() {
        connect();
    }

    public final boolean isSucceeded() {
        return finished && error == null && responseCode >= 200 && responseCode < 300;
    }

    public final CodedException getErrorInfo() {
        return error;
    }

    public final CodedException getError() {
        return error;
    }

    public final String getBodyString() {
        if (responseBody == null) {
            return null;
        }
        try {
            return new String(responseBody, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public final String getResultString() {
        return getBodyString();
    }

    /**
     * The body parsed as a JSON object, or null when there is none or it is not one.
     */
    public final JSONObject getBodyJson() {
        String body = getBodyString();
        if (body == null || body.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            return null;
        }
    }

    public final JSONObject getResultJson() {
        return getBodyJson();
    }

    private String encodeParams() throws UnsupportedEncodingException {
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return builder.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
