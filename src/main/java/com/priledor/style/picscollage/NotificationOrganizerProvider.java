/*
 * A ContentProvider used only as a call() entry point for organizer-bar commands. The data methods
 * are stubs returning null or 0. One method forwards to updateNotificationOrganizerBar(false). The
 * other runs a two-step display: a HighlightBarRunnable posted on the manager's handler after 1000
 * ms, which itself chains a NormalBarRunnable 500 ms later.
 */
package com.priledor.style.picscollage;

import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class NotificationOrganizerProvider extends ContentProvider {

    public static void requestUpdate() {
        // Builds the authority from the app package plus ".notification_organizer_bar" and sends
        // the update method through Reply.call.
        Reply.call(Uri.parse("content://" + AppContext.getContext().getPackageName() + ".notification_organizer_bar/"), "METHOD_UPDATE_NOTIFICATION_ORGANIZER_BAR", null);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        switch (method) {
            case "METHOD_UPDATE_NOTIFICATION_ORGANIZER_BAR":
                NotificationOrganizerBarManager.getInstance().updateNotificationOrganizerBar(false);
                break;

            case "METHOD_DISPLAY_HIGHLIGHT_NOTIFICATION_ORGANIZER_BAR": {
                final NotificationOrganizerBarManager manager = NotificationOrganizerBarManager.getInstance();

                // Same guard as updateNotificationOrganizerBar. The literal 17061 must match
                // NotificationOrganizerBarManager.NOTIFICATION_ORGANIZER_BAR_ID.
                if (!OrganizerPermission.isSupported()) {
                    NotificationManager notificationManager = (NotificationManager) AppContext.getContext
                            ().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        notificationManager.cancel(17061);
                        manager.isBarShowing = false;
                        Logger.debug(NotificationOrganizerBarManager.TAG, "displayHighlightNotificationOrganizerBar(), cancel notification organizer bar");
                    }

                    break;
                }

                // Highlight runs about 1 s after the call, then the normal bar about 0.5 s after
                // that; each does its rendering on the executor.
                NormalBarRunnable normalRunnable = new NormalBarRunnable(manager);
                HighlightBarRunnable highlightRunnable = new HighlightBarRunnable(manager, normalRunnable);
                manager.handler.postDelayed(highlightRunnable, 1000);

                break;
            }

            default:
                break;
        }
        // The returned Bundle is always empty, whichever method was requested, including unknown
        // ones.
        return result;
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
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }
}
