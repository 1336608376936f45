/*
 * Stand-in for the Autopilot SDK's content provider (net.vallara.autopilot.core.AutopilotProvider),
 * the maker's remote A/B-testing and event service, which is not served by any registry. Here no
 * Autopilot server is reachable: a variation request is answered as an install that never reached
 * the server answers it, with the default the app's autopilot config asset (the one named to
 * AutopilotFacade.initialize) ships under topics.<topic>.variations.<name>.value; a variation the
 * asset does not name carries no value, so the caller keeps its own default. Every other call is
 * answered with an empty reply, and events are dropped.
 */
package net.vallara.autopilot.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class AutopilotProvider extends ContentProvider {

    /** The provider's address in this app: "content://PACKAGE.net.vallara.autopilot.AutopilotProvider". */
    public static Uri a(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".net.vallara.autopilot.AutopilotProvider");
    }

    /** The same provider, as the activity lifecycle calls address it. */
    public static Uri b(Context context) {
        return a(context);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle reply = new Bundle();
        if ("CALL_GET_VARIATION_TO_TEST_NOW".equals(method) && extras != null) {
            java.io.Serializable value = assetVariation(extras.getString("EXTRA_KEY_TOPIC_ID"), extras.getString("EXTRA_KEY_VARIATION_NAME"));
            if (value != null) {
                reply.putSerializable(method, value);
            }
        }
        return reply;
    }

    private java.io.Serializable assetVariation(String topic, String name) {
        String asset = com.priledor.style.picscollage.AppState.value;
        if (asset == null || topic == null || name == null || getContext() == null) {
            return null;
        }
        try (java.io.InputStream in = getContext().getAssets().open(asset)) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            org.json.JSONObject topics = new org.json.JSONObject(bytes.toString("UTF-8")).optJSONObject("topics");
            org.json.JSONObject variations = topics == null || topics.optJSONObject(topic) == null ? null : topics.optJSONObject(topic).optJSONObject("variations");
            Object value = variations == null || variations.optJSONObject(name) == null ? null : variations.optJSONObject(name).opt("value");
            return value instanceof Boolean || value instanceof String ? (java.io.Serializable) value : null;
        } catch (java.io.IOException | org.json.JSONException e) {
            return null;
        }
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
