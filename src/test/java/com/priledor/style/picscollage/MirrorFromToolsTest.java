package com.priledor.style.picscollage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Home, settings, more, tools, mirror: the tools list's mirror entry opens the mirror. The entry is
 * listed for the users whom Autopilot's "Toggle" test gives the mirror in place of the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class MirrorFromToolsTest {

    /** Autopilot's answer for a user in the mirror group of the "Toggle" test. */
    public static final class MirrorGroupAutopilot extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle answer = new Bundle();
            if (extras != null && "toggle_notification_camera_place_icon_type".equals(extras.getString("EXTRA_KEY_VARIATION_NAME"))) {
                answer.putSerializable("CALL_GET_VARIATION_TO_TEST_NOW", false);
            }
            return answer;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static void tap(Activity activity, String key) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        ListView list = activity.getFragmentManager().findFragmentById(android.R.id.content).getView()
                .findViewById(android.R.id.list);
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) instanceof Preference && key.equals(((Preference) items.getItem(i)).getKey())) {
                list.performItemClick(items.getView(i, null, list), i, items.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no entry " + key);
    }

    @Test
    public void theToolsListsMirrorOpensTheMirror() {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MirrorGroupAutopilot.class,
                context.getPackageName() + ".net.vallara.autopilot.AutopilotProvider");
        Activity home = Robolectric.buildActivity(MainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        home.findViewById(R.id.a8k).performClick();

        Activity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        tap(settings, context.getString(R.string.auy));
        tap(settings, "tools");

        Activity tools = Robolectric.buildActivity(ToolsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        tap(tools, "mirror");

        Intent mirror = shadowOf(tools).getNextStartedActivity();
        ResolveInfo opens = context.getPackageManager().resolveActivity(mirror, 0);
        assertEquals(MirrorActivity.class.getName(), opens.activityInfo.name);
        assertEquals(true, mirror.getBooleanExtra("back_to_tools_activity", false));
    }
}
