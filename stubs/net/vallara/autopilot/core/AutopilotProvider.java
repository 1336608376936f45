/*
 * Stand-in for the Autopilot SDK's content provider (net.vallara.autopilot.core.AutopilotProvider),
 * the maker's remote A/B-testing and event service, which is not served by any registry. A
 * variation request is answered from the app's own topic store (RemoteConfigManager): the
 * autopilot config asset named to AutopilotFacade.initialize, under
 * topics.<topic>.variations.<name>.value, merged with what the console server answered; a
 * variation it does not name carries no value, so the caller keeps its own default. An activity
 * start opens the autopilot's session (SessionManager3), which fetches the console's topics. Every
 * other call is answered with an empty reply, and events are dropped.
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
        if ("CALL_ON_ACTIVITY_START".equals(method) && !com.priledor.style.picscollage.SessionManager3.getInstance().sessionActive) {
            com.priledor.style.picscollage.SessionManager3.getInstance().startSession();
        }
        if ("CALL_GET_VARIATION_TO_TEST_NOW".equals(method) && extras != null) {
            java.io.Serializable value = assetVariation(extras.getString("EXTRA_KEY_TOPIC_ID"), extras.getString("EXTRA_KEY_VARIATION_NAME"));
            if (value != null) {
                reply.putSerializable(method, value);
            }
        }
        return reply;
    }

    /** The topic's variation value, from the app's topics (its shipped config merged with the console's answers). */
    private java.io.Serializable assetVariation(String topic, String name) {
        if (topic == null || name == null) {
            return null;
        }
        com.google.gson.JsonObject topics = com.priledor.style.picscollage.RemoteConfigManager.InstanceHolder.getInstance().getTopics();
        try {
            com.google.gson.JsonElement value = topics.getAsJsonObject(topic).getAsJsonObject("variations").getAsJsonObject(name).get("value");
            if (value == null || !value.isJsonPrimitive()) {
                return null;
            }
            return value.getAsJsonPrimitive().isBoolean() ? (java.io.Serializable) value.getAsBoolean() : value.getAsString();
        } catch (RuntimeException missing) {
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
