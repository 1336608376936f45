package com.priledor.style.picscollage;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Locale;

/**
 * Reads and writes the autopilot's JSON: the config asset the app names, the saved config and topic
 * files, and the request bodies sent to the autopilot server.
 */
public final class AutopilotConfigLoader {

    /** The config asset named by the app (e.g. "autopilot.json"); empty when it can't be read. */
    public static JsonObject load(Context context, String assetName) {
        return loadDefault(context, assetName);
    }

    public static JsonObject loadDefault(Context context, String assetName) {
        if (context == null || TextUtils.isEmpty(assetName)) {
            return new JsonObject();
        }
        try (InputStream in = context.getAssets().open(assetName)) {
            return parse(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            AutopilotLog.debug("loadDefault err:" + e.getMessage());
            return new JsonObject();
        }
    }

    public static JsonObject loadJson(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return parse(new InputStreamReader(in, "UTF-8"));
        } catch (Exception e) {
            AutopilotLog.debug("loadJson err:" + e.getMessage());
            return new JsonObject();
        }
    }

    private static JsonObject parse(Reader reader) {
        com.google.gson.JsonElement element = new JsonParser().parse(reader);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    public static void saveJson(JsonObject json, String path) throws java.io.IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            out.write(serialize(json));
        }
    }

    /** Saves the merged config under the app's files directory. */
    public static void save(JsonObject config, String fileName) throws java.io.IOException {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        saveJson(config, new File(AppExecutor.getContext().getFilesDir(), "autopilot/" + fileName).getPath());
    }

    public static JsonObject copy(JsonObject json) {
        return json == null ? new JsonObject() : json.deepCopy();
    }

    public static String serialize(JsonObject json) {
        return json == null ? "{}" : json.toString();
    }

    public static String formatJson(JsonObject json) {
        return new GsonBuilder().setPrettyPrinting().create().toJson(json);
    }

    public static String formatJsonString(String json) {
        try {
            return formatJson(new JsonParser().parse(json).getAsJsonObject());
        } catch (Exception e) {
            return json;
        }
    }

    /** A topic is cached as the config holds it. */
    public static void prepareTopic(JsonObject topic) {
    }

    /** The device and app fields every request to the autopilot server carries. */
    public static JsonObject createRequestJson(Context context) {
        JsonObject request = new JsonObject();
        request.addProperty("device_id", AutopilotSettings.getDeviceId(context));
        request.addProperty("platform", "android");
        request.addProperty("os_version", Build.VERSION.RELEASE);
        request.addProperty("package_name", context.getPackageName());
        try {
            request.addProperty("app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            request.addProperty("app_version", "");
        }
        request.addProperty("locale", Locale.getDefault().toString());
        request.addProperty("session_count", AutopilotSettings.getSessionCount(context));
        return request;
    }

    public static JsonObject buildRequestJson(Context context) {
        return createRequestJson(context);
    }
}
