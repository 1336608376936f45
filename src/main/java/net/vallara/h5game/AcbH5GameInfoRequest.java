package net.vallara.h5game;

import android.os.Handler;
import android.os.Looper;

import com.priledor.style.picscollage.ConfigManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the full H5 game list from the game server, at the server domain set in the app's
 * config ("libCommons", "Domain") followed by "/h5game/list". The last good list is kept for the
 * process and read with getCachedInfos(). The listener is told on the main thread.
 */
public class AcbH5GameInfoRequest {
    private static volatile AcbH5GameInfoResponse cachedInfos = AcbH5GameInfoResponse.failure("not loaded");

    public static AcbH5GameInfoResponse getCachedInfos() {
        return cachedInfos;
    }

    public void startForFullList(final AcbH5ResponseListener<AcbH5GameInfoResponse> listener) {
        final String domain = ConfigManager.getString("", new String[]{"libCommons", "Domain"});
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        if (domain.isEmpty()) {
            mainHandler.post(() -> listener.onFailure(AcbH5GameInfoResponse.failure("server domain is not configured")));
            return;
        }
        new Thread(() -> {
            final AcbH5GameInfoResponse response = fetch(domain + "/h5game/list");
            if (response.isSuccessful()) {
                cachedInfos = response;
            }
            mainHandler.post(() -> {
                if (response.isSuccessful()) {
                    listener.onSuccess(response);
                } else {
                    listener.onFailure(response);
                }
            });
        }, "h5game-list").start();
    }

    private static AcbH5GameInfoResponse fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return AcbH5GameInfoResponse.failure("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return AcbH5GameInfoResponse.parse(new JSONObject(out.toString("UTF-8")));
            }
        } catch (Exception e) {
            return AcbH5GameInfoResponse.failure(String.valueOf(e));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
