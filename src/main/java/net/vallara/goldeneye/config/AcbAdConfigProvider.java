package net.vallara.goldeneye.config;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.priledor.style.picscollage.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the ad SDK's config for every process. METHOD_INIT reads the app's own config file (a raw
 * resource) and lays the last downloaded config over it; METHOD_FETCH_REMOTE downloads a newer
 * one from the base URL the app's config names, when it names one, keeps it and tells observers
 * of the provider's uri.
 */
public class AcbAdConfigProvider extends ContentProvider {
    private static final String EXTRA_FILE = "EXTRA_CONFIG_FILE_NAME";
    private static final String KEY_REMOTE = "remote_config";

    private final Map<String, Map<String, Object>> localConfigs = new HashMap<>();
    private final Map<String, Bundle> initArgs = new HashMap<>();
    private final Map<String, String> placements = new HashMap<>();

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".goldeneye.config/");
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (extras == null || TextUtils.isEmpty(extras.getString(EXTRA_FILE))) {
            return null;
        }
        String fileName = extras.getString(EXTRA_FILE);
        Bundle result = new Bundle();
        switch (method) {
            case "METHOD_INIT":
                init(fileName, extras);
                break;
            case "METHOD_GET_CONFIG_MAP":
                result.putSerializable("EXTRA_VALUE_RESULT", getConfigMap(fileName));
                break;
            case "METHOD_FETCH_REMOTE":
                fetchRemote(fileName);
                break;
            case "METHOD_UPDATE_PLACEMENT":
                synchronized (this) {
                    placements.put(fileName, extras.getString("EXTRA_PLACEMENT"));
                }
                break;
            default:
                return null;
        }
        return result;
    }

    private synchronized void init(String fileName, Bundle extras) {
        initArgs.put(fileName, new Bundle(extras));
        placements.put(fileName, extras.getString("EXTRA_AD_PLACEMENT"));
        Map<String, Object> local = null;
        try (InputStream in = getContext().getResources().openRawResource(extras.getInt("EXTRA_AD_CONFIG"))) {
            local = JsonUtils.toMap(readAll(in));
        } catch (Exception e) {
            local = null;
        }
        localConfigs.put(fileName, local != null ? local : new HashMap<String, Object>());
    }

    private synchronized HashMap<String, Object> getConfigMap(String fileName) {
        HashMap<String, Object> config = new HashMap<>();
        Map<String, Object> local = localConfigs.get(fileName);
        if (local != null) {
            merge(config, local);
        }
        String remote = getContext().getSharedPreferences(fileName + "_preferences", Context.MODE_PRIVATE)
                .getString(KEY_REMOTE, null);
        Map<String, Object> remoteMap = JsonUtils.toMap(remote);
        if (remoteMap != null) {
            merge(config, remoteMap);
        }
        return config;
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<String, Object> from) {
        for (Map.Entry<String, Object> entry : from.entrySet()) {
            Object old = into.get(entry.getKey());
            if (old instanceof Map && entry.getValue() instanceof Map) {
                HashMap<String, Object> merged = new HashMap<>((Map<String, Object>) old);
                merge(merged, (Map<String, Object>) entry.getValue());
                into.put(entry.getKey(), merged);
            } else {
                into.put(entry.getKey(), entry.getValue());
            }
        }
    }

    private void fetchRemote(final String fileName) {
        final Bundle args;
        synchronized (this) {
            args = initArgs.get(fileName);
        }
        if (args == null || TextUtils.isEmpty(args.getString("EXTRA_BASE_URL"))) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = download(Uri.parse(args.getString("EXTRA_BASE_URL")).buildUpon()
                        .appendQueryParameter("goldeneye_id", String.valueOf(args.getInt("EXTRA_GOLDENEYE_ID")))
                        .appendQueryParameter("capacity_id", String.valueOf(args.getInt("EXTRA_CAPACITY_ID")))
                        .appendQueryParameter("sdk_version", String.valueOf(args.getString("EXTRA_SDK_VERSION")))
                        .appendQueryParameter("bundle_id", getContext().getPackageName())
                        .build().toString());
                if (JsonUtils.toMap(body) == null) {
                    return;
                }
                getContext().getSharedPreferences(fileName + "_preferences", Context.MODE_PRIVATE).edit()
                        .putString(KEY_REMOTE, body).commit();
                getContext().getContentResolver().notifyChange(getContentUri(getContext()), null);
            }
        }, "AdConfigFetch").start();
    }

    private static String download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
