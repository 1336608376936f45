/*
 * Static helpers around the notification organizer. A support check requires API 18 and both
 * accessibility and NotificationProvider to be enabled. The other helpers show a tip asking for
 * accessibility, read a notification's title and text by reflection, and launch
 * OrganizerGuideActivity. The reader mirrors the pre-API 18 path of
 * NotificationMonitor.parseNotification but resolves the text id through the system resources.
 */
package com.priledor.style.picscollage;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class OrganizerPermission {

    public static boolean isSupported() {
        // Support starts from API level 18.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && AccessibilityChecker.isEnabled(AppContext.getContext())
                && NotificationProvider.isEnabled();
    }

    public static void showAccessibilityTip(Context context) {
        // The describe string is formatted with the app name, and 1002 is passed through to
        // PermissionTipManager unchanged.
        PermissionTipManager.getInstance().show(context,
                AppContext.getContext().getString(AppResources3.StringRes
                        .notification_organizer_accessibility_describe,
                        AppContext.getContext().getString(AppResources3.StringRes.app_name)),
                1002);
    }

    /**
     * @return Array of two strings, first title and second text, if any of them cannot be extracted, null will be
     * used.
     */
    @SuppressLint("UseSparseArrays")
    public static String[] extractTitleAndText(Notification notification) {
        String[] ret = new String[2];

        // Prefers the collapsed layout, then the expanded one on API 16 and up; with neither, both
        // entries stay null.
        RemoteViews view = null;
        if (notification.contentView != null) {
            view = notification.contentView;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN /* Build.VERSION_CODES.JELLY_BEAN */ &&
                notification.bigContentView != null) {
            view = notification.bigContentView;
        }

        if (view == null) {
            return ret;
        }

        Class secretClass = view.getClass();
        try {
            Map<Integer, String> texts = new HashMap<>();
            Field outerFields = secretClass.getDeclaredField("mActions");
            outerFields.setAccessible(true);

            List<Object> actions = (List<Object>) outerFields.get(view);
            // Keeps the value of each action whose own fields give value and type and whose
            // superclass gives viewId, provided the type is 9 or 10. A later action on the same
            // view id overwrites an earlier one.
            for (Object action : actions) {
                Integer tag = null;
                Integer viewType = null;
                Object value = null;
                Field[] fields = action.getClass().getDeclaredFields();
                Field[] superFields = action.getClass().getSuperclass().getDeclaredFields();
                for (Field field : fields) {
                    field.setAccessible(true);
                    if (field.getName().equals("value")) {
                        value = field.get(action);
                    } else if (field.getName().equals("type")) {
                        viewType = field.getInt(action);
                    }
                }
                for (Field field : superFields) {
                    field.setAccessible(true);
                    if (field.getName().equals("viewId")) {
                        tag = field.getInt(action);
                    }
                }

                if (value == null || viewType == null || tag == null) {
                    continue;
                }
                if (viewType != 9 && viewType != 10) {
                    continue;
                }
                texts.put(tag, value.toString());
            }

            // Only the framework title and text ids are read; text set on any other view is
            // dropped.
            ret[0] = texts.get(android.R.id.title);
            ret[1] = texts.get(android.content.res.Resources.getSystem().getIdentifier("text", "id", "android"));
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return ret;
        } catch (Throwable ignore) {
            return ret;
        }
    }

    public static void openOrganizerActivity(Context context) {
        Intent intent = new Intent(context, OrganizerGuideActivity.class);
        // NEW_TASK allows starting from a non-activity context, and CLEAR_TOP with SINGLE_TOP
        // reuses a guide already in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent
                .FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
