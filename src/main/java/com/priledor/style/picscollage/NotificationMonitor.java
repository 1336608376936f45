/*
 * Receives notifications from the system as a notification listener and hands each qualifying one
 * to a static chain of NotificationFilter callbacks, stopping at the first filter that accepts it.
 * When the listener connects, every notification already shown is replayed through the same
 * onNotificationPosted path. That path skips empty package names, packages PackageUtils2 reports
 * as not launchable, and notifications that cannot be cleared. parseNotification turns a
 * StatusBarNotification into a NotificationInfo: from API 18 on it reads the notification extras,
 * falling back to inflating the layouts, and below API 18 it reflects over the RemoteViews
 * actions. The static instance is set in onCreate and on each posted notification, and the
 * connected flag gates dispatch between the connect and disconnect callbacks.
 */
package com.priledor.style.picscollage;

import android.annotation.TargetApi;
import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationMonitor extends NotificationListenerService {

    /**
     * Callback for a posted notification; returning true claims it, so filters registered later
     * are not asked.
     */
    public interface NotificationFilter {
        boolean accept(StatusBarNotification statusBarNotification);
    }

    /**
     * Static so filters can register before the service exists; the copy-on-write list lets
     * onNotificationPosted iterate while addListener adds entries from another thread.
     */
    private static CopyOnWriteArrayList<NotificationFilter> listeners = new CopyOnWriteArrayList<>();

    /**
     * Null until the system creates the service; onCreate and onNotificationPosted both assign it.
     */
    private static NotificationMonitor instance;
    /**
     * True between onListenerConnected and onListenerDisconnected; filters are called only while
     * it is set.
     */
    private boolean connected;

    public static NotificationMonitor getInstance() {
        return instance;
    }

    /**
     * Copies package name, post time, notification, content intent, id and tag, then fills
     * bigPicture, key, title and text. It needs no running service, since it only reaches
     * resources through AppContext.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public static NotificationInfo parseNotification(StatusBarNotification statusBarNotification) {
        NotificationInfo info = new NotificationInfo(statusBarNotification.getPackageName(),
                statusBarNotification.getPostTime(), statusBarNotification.getNotification());
        info.contentIntent = statusBarNotification.getNotification().contentIntent;
        info.id = statusBarNotification.getId();
        info.tag = statusBarNotification.getTag();

        // Inflates the expanded layout and looks up the framework big_picture view. Any failure,
        // including a view of another type failing the cast, is swallowed, so bigPicture just
        // stays unset.
        try {
            int id = AppContext.getContext().getResources().getIdentifier("big_picture", "id", "android");
            if (statusBarNotification.getNotification().bigContentView != null) {
                ImageView pictureView = (ImageView) statusBarNotification.getNotification().bigContentView.apply
                        (AppContext.getContext(), null).findViewById(id);
                if (pictureView != null) {
                    info.bigPicture = pictureView.getDrawable();
                }
            }
        } catch (Exception ignore) {
        }

        // getKey exists only from API 21, so key stays unset on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            info.key = statusBarNotification.getKey();
        }

        // From API 18 the extras path is used and the method returns here; the reflective
        // RemoteViews path below runs only on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // getExtras returns null when the public extras field is missing or unreadable, which
            // sends control to the layout-inflation fallback.
            Bundle extras = getExtras(info.notification);
            if (extras != null) {
                CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
                CharSequence bigTitle = extras.getCharSequence(Notification.EXTRA_TITLE_BIG);
                // The big title wins whenever it is non-empty, and the plain title is used only
                // without it; with neither, an empty string is stored. For example, title "Inbox"
                // with big title "Inbox (3)" gives "Inbox (3)".
                if (!TextUtils.isEmpty(title)) {
                    if (!TextUtils.isEmpty(bigTitle)) {
                        info.title = String.valueOf(bigTitle);
                    } else {
                        info.title = String.valueOf(title);
                    }
                } else {
                    if (!TextUtils.isEmpty(bigTitle)) {
                        info.title = String.valueOf(bigTitle);
                    } else {
                        info.title = "";
                    }
                }

                // Text falls back in order: EXTRA_TEXT, then EXTRA_TEXT_LINES joined with
                // newlines, then EXTRA_SUB_TEXT, else null. For example, no text and lines {"a",
                // "b"} give "a\nb".
                CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
                if (!TextUtils.isEmpty(text)) {
                    info.text = text.toString();
                } else {
                    CharSequence[] textLines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
                    CharSequence bigText = textLines == null ? null : TextUtils.join("\n", textLines);
                    if (!TextUtils.isEmpty(bigText)) {
                        info.text = bigText.toString();
                    } else {
                        CharSequence subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
                        if (!TextUtils.isEmpty(subText)) {
                            info.text = subText.toString();
                        } else {
                            info.text = null;
                        }
                    }
                }
            } else {
                // Without extras both values come from inflating the layouts, and either may be
                // null.
                info.title = getTitle(statusBarNotification);
                info.text = getText(statusBarNotification);
            }
            return info;
        }

        // Reached only below API 18. It prefers the collapsed contentView, then bigContentView
        // where API 16 provides it.
        RemoteViews view;
        if (info.notification.contentView != null) {
            view = info.notification.contentView;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && info.notification.bigContentView != null) {
            view = info.notification.bigContentView;
        } else {
            view = null;
        }
        if (view != null) {
            // Walks the private mActions list of the RemoteViews, so it depends on framework
            // internals. Any reflection failure is printed and leaves title and text as they
            // already were.
            Class secretClass = view.getClass();

            try {
                Map<Integer, String> texts = new HashMap<>();

                Field outerFields = secretClass.getDeclaredField("mActions");
                outerFields.setAccessible(true);

                // Read text values set on view ids through the RemoteViews actions
                List<Object> actions = (List<Object>) outerFields.get(view);
                // Each action supplies its own value and type fields and the viewId field of its
                // superclass. Only actions where all three were found and the type is 9 or 10 are
                // kept.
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

                    if (value != null && viewType != null && tag != null
                            && (viewType == 9 || viewType == 10)) {
                        // Keyed by view id, so a later action on the same view replaces an earlier
                        // one.
                        texts.put(tag, value.toString());
                    }
                }

                // Either lookup yields null when no kept action targeted that id.
                info.title = texts.get(android.R.id.title);
                info.text = texts.get(AppContext.getContext().getResources().getIdentifier("text", "id", "android"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * contentView is read after bigContentView, so its title wins when both have one. Styled text
     * is returned as a plain String; on any failure the exception is swallowed and the earlier
     * result, or null, is returned.
     */
    private static String getTitle(StatusBarNotification sbn) {
        String result = null;

        // Each layout is inflated with a null parent only to read the framework title view; if
        // that id holds some other view type, the cast fails inside the swallowed try.
        try {
            int id = AppContext.getContext().getResources().getIdentifier("title", "id", "android");
            if (sbn.getNotification().bigContentView != null) {
                TextView titleView = (TextView) sbn.getNotification().bigContentView.apply(AppContext.getContext(), null).findViewById(id);
                if (titleView != null) {
                    result = titleView.getText().toString();
                }
            }

            if (sbn.getNotification().contentView != null) {
                TextView titleView = (TextView) sbn.getNotification().contentView.apply(AppContext.getContext(), null).findViewById(id);
                if (titleView != null) {
                    result = titleView.getText().toString();
                }
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Same order and conversion behaviour as getTitle, using the framework "text" id.
     */
    private static String getText(StatusBarNotification sbn) {
        String result = null;

        try {
            int id = AppContext.getContext().getResources().getIdentifier("text", "id", "android");
            if (sbn.getNotification().bigContentView != null) {
                TextView textView = (TextView) sbn.getNotification().bigContentView.apply(AppContext.getContext(), null).findViewById(id);
                if (textView != null) {
                    result = textView.getText().toString();
                }
            }
            if (sbn.getNotification().contentView != null) {
                TextView textView = (TextView) sbn.getNotification().contentView.apply(AppContext.getContext(), null).findViewById(id);
                if (textView != null) {
                    result = textView.getText().toString();
                }
            }
        } catch (Exception ignore) {
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static Bundle getExtras(Notification notification) {
        Bundle bundle = null;
        try {
            // getField finds only public fields. A reflective failure is printed and yields null,
            // which parseNotification treats as having no extras.
            Field f = notification.getClass().getField("extras");
            bundle = (Bundle) f.get(notification);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }

        return bundle;
    }

    /**
     * A filter already present by equals is ignored, so each one is asked at most once per
     * notification; this class offers no way to remove one.
     */
    public static void addListener(NotificationFilter listener) {
        if (listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        this.connected = true;

        // Replays every notification already shown at connection time, so filters see them as if
        // just posted. If the active list cannot be read the replay is skipped, though connected
        // stays true.
        StatusBarNotification[] activeNotifications = null;
        try {
            activeNotifications = getActiveNotifications();
        } catch (Exception e) {
            return;
        }

        if (activeNotifications != null && this.connected) {
            for (StatusBarNotification s : activeNotifications) {
                try {
                    // A SecurityException from one notification skips only that notification.
                    this.onNotificationPosted(s);
                } catch (SecurityException ignore) {
                }
            }
        }
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        this.connected = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        Logger.debug("NOTIFICATION_ORGANIZER_SERVICE", "onNotificationPosted(), statusBarNotification" +
                ".getPackageName = " + statusBarNotification.getPackageName());
        // Assigned here as well, so getInstance returns this service once any notification has
        // arrived.
        instance = this;
        // Together with the two checks below, only notifications that have a package name, belong
        // to a launchable package and are clearable pass; the rest are logged and left alone.
        if (TextUtils.isEmpty(statusBarNotification.getPackageName())) {
            Logger.debug("NOTIFICATION_ORGANIZER_SERVICE", "onNotificationPosted(), not block, packagename null");
            return;
        }

        if (!PackageUtils2.isLaunchable(statusBarNotification.getPackageName())) {
            Logger.debug("NOTIFICATION_ORGANIZER_SERVICE", "onNotificationPosted(), not block, not launch able app");
            return;
        }

        if (!statusBarNotification.isClearable()) {
            Logger.debug("NOTIFICATION_ORGANIZER_SERVICE", "onNotificationPosted(), not block, not clearable");
            return;
        }

        // Filters are tried in registration order and the first to return true stops the loop. A
        // SecurityException from any filter ends the whole pass.
        try {
            if (this.connected) {
                for (NotificationFilter listener : listeners) {
                    boolean accept = listener.accept(statusBarNotification);
                    if (accept) {
                        break;
                    }
                }
            }
        } catch (SecurityException ignore) {
        }
    }

    /**
     * Removals are ignored, so filters only learn of posted notifications.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
    }
}
