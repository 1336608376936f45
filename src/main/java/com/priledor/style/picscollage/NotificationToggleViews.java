/*
 * Builds the RemoteViews for the toggle notification: a large or normal container whose root is
 * emptied and then filled with one item layout per id in the shared toggle data's toggleIds, in
 * list order. Each item gets a label, a click PendingIntent that broadcasts an action to this
 * app's own package, and an icon bitmap. loadIcon draws icons from vector drawables and keeps them
 * in iconCache keyed by the ICON_ constants, so later builds reuse the same bitmaps until
 * clearBitmapCache empties the cache. The boost item instead renders a PercentCircleView off
 * screen and uses its drawing cache.
 */
package com.priledor.style.picscollage;

import android.support.graphics.drawable.VectorDrawableCompat;

import android.support.v4.content.ContextCompat;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

public final class NotificationToggleViews implements RemoteViewsProvider {
    // Keys of the icon bitmap cache
    private static final int ICON_FLASHLIGHT_OPEN = 0;
    private static final int ICON_FLASHLIGHT_CLOSE = 1;
    private static final int ICON_CLOSE = 2;
    /**
     * Negative keys work in a SparseArray; this key selects the points drawable used by the
     * alternate close button style.
     */
    private static final int ICON_CLOSE_WHITE = -2;
    private static final int ICON_CPU_NORMAL_WHITE = 3;
    private static final int ICON_CPU_WARNING_RED = 4;
    private static final int ICON_WARNING_CORNOR_NORMAL = 5;
    private static final int ICON_CLEAN_NORMAL_WHITE = 6;
    private static final int ICON_CLEAN_NORMAL_RED = 7;
    private static final int ICON_BATTERY_NORMAL_WHITE = 8;
    private static final int ICON_BATTERY_WARNING_RED = 9;
    private static final int ICON_WIFI_ON = 10;
    private static final int ICON_WIFI_OFF = 11;
    private static final int ICON_CAMERA = 12;
    private static final int ICON_KEYBOARD = 13;
    private static final int ICON_MIRROR = 14;

    /**
     * Keeps rendered icons across calls to getRemoteViews; entries stay until clearBitmapCache,
     * and unknown or failed icons are never stored.
     */
    private SparseArray<Bitmap> iconCache = new SparseArray<>();
    /**
     * Chooses between the large and normal container layouts; it is fixed at construction.
     */
    private boolean large = false;
    private NotificationToggleData toggleState;

    public NotificationToggleViews(NotificationToggleData toggleState, boolean large) {
        this.toggleState = toggleState;
        this.large = large;
    }

    @Override
    public final RemoteViews getRemoteViews() {
        RemoteViews remoteViews;
        Context context = AppContext.getContext();
        if (large) {
            remoteViews = new RemoteViews(context.getPackageName(), AppResources.LayoutRes.layout_notification_toggle_view_large);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), AppResources.LayoutRes.layout_notification_toggle_view_normal);
        }

        // Clears any children the container layout declares under the root, so the root ends up
        // holding only the items appended below.
        remoteViews.removeAllViews(AppResources.IdRes.layout_notification_toggle_root);

        // Items are appended in list order; an id that matches no case adds nothing, and a null
        // element would throw when unboxed on the next line.
        for (Integer value : toggleState.toggleIds) {
            int itemId = value;
            RemoteViews itemRemoteViews;
            switch (itemId) {
                case 1:
                    itemRemoteViews = new RemoteViews(AppContext.getContext().getPackageName(),
                            AppResources.LayoutRes.layout_notification_toggle_view_item_boost);

                    // Labels are read from string resources on every build, so each rebuild
                    // follows the current locale.
                    String textB = AppContext.getContext().getString(AppResources.StringRes.memory_boost);
                    itemRemoteViews.setTextViewText(AppResources.IdRes.notification_toggle_boost_text, textB);

                    itemRemoteViews.setOnClickPendingIntent(AppResources.IdRes.layout_notification_toggle_boost,
                            createActionIntent("notification_toggle.ACTION_CLICK_BOOST"));

                    // The circle view takes the same icon dimensions as the other toggles, so its
                    // bitmap matches their icon size.
                    final int viewWidth = AppContext.getContext().getResources().getDimensionPixelSize(AppResources.DimenRes.notification_toggle_icon_width);
                    final int viewHeight = AppContext.getContext().getResources().getDimensionPixelSize(AppResources.DimenRes.notification_toggle_icon_height);

                    // The view is never attached to a window; measure and layout are called by
                    // hand so that it has a size and arc bounds before its drawing cache is built.
                    PercentCircleView percentCircleView = new PercentCircleView(AppContext.getContext());
                    percentCircleView.measure(viewWidth, viewHeight);
                    percentCircleView.layout(0, 0, viewWidth, viewHeight);
                    // Without this flag getDrawingCache does not build a bitmap of the view.
                    percentCircleView.setDrawingCacheEnabled(true);

                    int percent = toggleState.boostPercent;
                    // The colors must be set before setPercent, which copies the excellent or
                    // terrible color into its paints at the moment it runs; white replaces the
                    // view's theme default for this item.
                    percentCircleView.setExcellentColor(Color.WHITE);
                    percentCircleView.setTerribleColor(ContextCompat.getColor(AppContext.getContext(), AppResources.ColorRes.point_level_red_terrible));
                    percentCircleView.setPercent(percent);

                    // A boostPercent of 73 shows as "73%"; the text uses the raw value, while the
                    // circle uses the value clamped to 0..100.
                    itemRemoteViews.setTextViewText(AppResources.IdRes.text_view_notification_toggle_boost_percent, String.valueOf(percent) + "%");

                    // The drawing cache draws the view as laid out above, including the arc for
                    // the percent just set.
                    itemRemoteViews.setImageViewBitmap(AppResources.IdRes.image_view_notification_toggle_boost, percentCircleView.getDrawingCache());

                    remoteViews.addView(AppResources.IdRes.layout_notification_toggle_root, itemRemoteViews);
                    break;
                case 2:
                    itemRemoteViews = new RemoteViews(AppContext.getContext().getPackageName(),
                            AppResources.LayoutRes.layout_notification_toggle_view_item_cpu);

                    String cpuText = AppContext.getContext().getString(AppResources.StringRes.title_function_cpu);
                    itemRemoteViews.setTextViewText(AppResources.IdRes.notification_toggle_cpu_text, cpuText);

                    itemRemoteViews.setOnClickPendingIntent(AppResources.IdRes.layout_notification_toggle_cpu,
                            createActionIntent("notification_toggle.ACTION_CLICK_CPU"));

                    // Over threshold, the icon turns red and the corner warning badge is given an
                    // image and shown; otherwise the badge view is hidden.
                    if (!toggleState.isCpuOverThreshold()) {
                        itemRemoteViews.setImageViewBitmap(AppResources.IdRes.image_view_notification_toggle_cpu, loadIcon(ICON_CPU_NORMAL_WHITE));
                        itemRemoteViews.setViewVisibility(AppResources.IdRes.notification_toggle_cpu_warning, View.GONE);
                    } else {
                        itemRemoteViews.setImageViewBitmap(AppResources.IdRes.image_view_notification_toggle_cpu, loadIcon(ICON_CPU_WARNING_RED));
                        itemRemoteViews.setImageViewBitmap(AppResources.IdRes.notification_toggle_cpu_warning, loadIcon(ICON_WARNING_CORNOR_NORMAL));
                        itemRemoteViews.setViewVisibility(AppResources.IdRes.notification_toggle_cpu_warning, View.VISIBLE);
                    }

                    remoteViews.addView(AppResources.IdRes.layout_notification_toggle_root, itemRemoteViews);
                    break;
                case 4:
                    itemRemoteViews = new RemoteViews(AppContext.getContext().getPackageName(),
                            AppResources.LayoutRes.layout_notification_toggle_view_item_battery);

                    String batteryText = AppContext.getContext().getString(AppResources.StringRes.notify_toolbar_battery);
                    itemRemoteViews.setTextViewText(AppResources.IdRes.notification_toggle_battery_text, batteryText);

                    itemRemoteViews.setOnClickPendingIntent(AppResources.IdRes.layout_notification_toggle_battery,
                            createActionIntent("notification_toggle.ACTION_CLICK_BATTERY"));

                    // Below the battery alarm threshold the white icon shows and the badge is
                    // hidden; at or above it the red icon and badge appear, so a level equal to
                    // the threshold takes the warning branch.
                    if (toggleState.batteryLevel < NotificationToggleData.getBatteryAlarmThreshold()) {
                        itemRemoteViews.setImageViewBitmap(AppResources.IdRes.image_view_notification_toggle_battery, loadIcon(ICON_BATTERY_NORMAL_WHITE));

                        itemRemoteViews.setViewVisibility(AppResources.IdRes.notification_toggle_battery_warning, View.GONE);
                    } else {
                        itemRemoteViews.setImageViewBitmap(AppResources.IdRes.image_view_notification_toggle_battery, loadIcon(ICON_BATTERY_WARNING_RED));

                        itemRemoteViews.setImageViewBitmap(AppResources.IdRes.notification_toggle_battery_warning, loadIcon(ICON_WARNING_CORNOR_NORMAL));

                        itemRemoteViews.setViewVisibility(AppResources.IdRes.notification_toggle_battery_warning, View.VISIBLE);
                    }

                    remoteViews.addView(AppResources.IdRes.layout_notification_toggle_root, itemRemoteViews);
                    break;
                case 3:
                    itemRemoteViews = new RemoteViews(AppContext.getContext().getPackageName(),
                            AppResources.LayoutRes.layout_notification_toggle_view_item_clean);

                    String textC = AppContext.getContext().getString(AppResources.StringRes.notification_toggle_clean);
                    itemRemoteViews.setTextViewText(AppResources.IdRes.notification_toggle_clean_text, textC);

                    itemRemoteViews.setOnClickPendingIntent(AppResources.IdRes.layout_notification_toggle_clean,
                            createActionIntent("notification_toggle.ACTION_CLICK_CLEAN"));

                    // Same rule as battery: a junkSize equal to or above the junk alarm threshold
                    // switches to the red icon and shows the badge.
                    if (toggleState.junkSize < NotificationToggleData.getJunkAlarmThreshold()) {
                        itemRemoteViews.setImageViewBitmap(AppResources.IdRes.image_view_notification_toggle_clean, loadIcon(ICON_CLEAN_NORMAL_WHITE));

                        itemRemoteViews.setViewVisibility(AppResources.IdRes.notification_toggle_clean_warning, View.GONE);
                    } else {
                        itemRemoteViews.setImageViewBitmap(AppResources.IdRes.image_view_notification_toggle_clean, loadIcon(ICON_CLEAN_NORMAL_RED));
                        itemRemoteViews.setImageViewBitmap(AppResources.IdRes.notification_toggle_clean_warning, loadIcon(ICON_WARNING_CORNOR_NORMAL));

                        itemRemoteViews.setViewVisibility(AppResources.IdRes.notification_toggle_clean_warning, View.VISIBLE);
                    }

                    remoteViews.addView(AppResources.IdRes.layout_notification_toggle_root, itemRemoteViews);
                    break;
                case 6:
                    itemRemoteViews = new RemoteViews(AppContext.getContext().getPackageName(),
                            AppResources.LayoutRes.layout_notification_toggle_view_item_wifi);

                    String textF = AppContext.getContext().getResources().getString(AppResources.StringRes.notification_toggle_wifi);
                    itemRemoteViews.setTextViewText(AppResources.IdRes.notification_toggle_wifi_or_flashlight_text, textF);

                    itemRemoteViews.setOnClickPendingIntent(AppResources.IdRes.layout_notification_toggle_wifi_or_flashlight,
                            createActionIntent("notification_toggle.ACTION_CLICK_WIFI"));

                    // Only the icon reflects wifiEnabled; the label and click action are the same
                    // in both states.
                    itemRemoteViews.setImageViewBitmap(AppResources.IdRes.image_view_notification_toggle_wifi_or_flashlight,
                            loadIcon(toggleState.wifiEnabled ? ICON_WIFI_ON : ICON_WIFI_OFF));
                    remoteViews.addView(AppResources.IdRes.layout_notification_toggle_root, itemRemoteViews);
                    break;
                case 7:
                    itemRemoteViews = new RemoteViews(AppContext.getContext().getPackageName(),
                            AppResources.LayoutRes.layout_notification_toggle_view_item_close);

                    // Both remote config flags default to true, so without config the close item
                    // is shown with a click action and the ICON_CLOSE icon.
                    boolean closeButtonHide = RemoteConfig.getBoolean("Toggle",
                            "toggle_notification_close_button_hide", true);
                    boolean closeButtonStyle = RemoteConfig.getBoolean("Toggle",
                            "toggle_notification_close_button_style", true);

                    if (closeButtonHide) {
                        // The style flag only chooses the icon: ICON_CLOSE, or ICON_CLOSE_WHITE,
                        // which loadIcon maps to the points drawable.
                        if (closeButtonStyle) {
                            itemRemoteViews.setOnClickPendingIntent(AppResources.IdRes.layout_notification_toggle_close,
                                    createActionIntent("notification_toggle.ACTION_CLICK_CLOSE"));
                            itemRemoteViews.setImageViewBitmap(AppResources.IdRes.image_view_notification_toggle_close,
                                    loadIcon(ICON_CLOSE));
                        } else {
                            itemRemoteViews.setOnClickPendingIntent(AppResources.IdRes.layout_notification_toggle_close,
                                    createActionIntent("notification_toggle.ACTION_CLICK_CLOSE"));
                            itemRemoteViews.setImageViewBitmap(AppResources.IdRes.image_view_notification_toggle_close,
                                    loadIcon(ICON_CLOSE_WHITE));
                        }

                        remoteViews.addView(AppResources.IdRes.layout_notification_toggle_root, itemRemoteViews);
                    } else {
                        // When the hide flag is false the item is still added, but with no click
                        // action, and its close layout is then set GONE through the outer views;
                        // this comes after addView so the target view is already in the hierarchy
                        // when the actions are applied in order.
                        remoteViews.addView(AppResources.IdRes.layout_notification_toggle_root, itemRemoteViews);
                        remoteViews.setViewVisibility(AppResources.IdRes.layout_notification_toggle_close, View.GONE);
                    }
                    break;
                // Keyboard, camera and mirror items have fixed icons that do not depend on the
                // toggle data.
                case 0:
                    itemRemoteViews = new RemoteViews(AppContext.getContext().getPackageName(),
                            AppResources.LayoutRes.layout_notification_toggle_view_item_keyboard);

                    String toggleKeyboardText = AppContext.getContext().getString(AppResources.StringRes.grin_keyboard);
                    itemRemoteViews.setTextViewText(AppResources.IdRes.notification_toggle_keyboard_text, toggleKeyboardText);

                    itemRemoteViews.setOnClickPendingIntent(AppResources.IdRes.layout_notification_toggle_keyboard,
                            createActionIntent("notification_toggle.ACTION_CLICK_KEYBOARD"));

                    itemRemoteViews.setImageViewBitmap(AppResources.IdRes.image_view_notification_toggle_keyboard,
                            loadIcon(ICON_KEYBOARD));
                    remoteViews.addView(AppResources.IdRes.layout_notification_toggle_root, itemRemoteViews);
                    break;
                case 5:
                    itemRemoteViews = new RemoteViews(AppContext.getContext().getPackageName(),
                            AppResources.LayoutRes.layout_notification_toggle_view_item_camera);

                    String toggleCameraText = AppContext.getContext().getString(AppResources.StringRes.notification_toggle_camera);
                    itemRemoteViews.setTextViewText(AppResources.IdRes.notification_toggle_camera_text, toggleCameraText);

                    itemRemoteViews.setOnClickPendingIntent(AppResources.IdRes.layout_notification_toggle_camera,
                            createActionIntent("notification_toggle.ACTION_CLICK_CAMERA"));

                    itemRemoteViews.setImageViewBitmap(AppResources.IdRes.image_view_notification_toggle_camera,
                            loadIcon(ICON_CAMERA));

                    remoteViews.addView(AppResources.IdRes.layout_notification_toggle_root, itemRemoteViews);
                    break;
                case 8:
                    itemRemoteViews = new RemoteViews(AppContext.getContext().getPackageName(),
                            AppResources.LayoutRes.layout_notification_toggle_view_item_mirror);

                    String toggleMirrorText = AppContext.getContext().getString(AppResources.StringRes.notification_toggle_mirror);
                    itemRemoteViews.setTextViewText(AppResources.IdRes.notification_toggle_mirror_text, toggleMirrorText);

                    itemRemoteViews.setOnClickPendingIntent(AppResources.IdRes.layout_notification_toggle_mirror,
                            createActionIntent("notification_toggle.ACTION_CLICK_MIRROR"));

                    itemRemoteViews.setImageViewBitmap(AppResources.IdRes.image_view_notification_toggle_mirror,
                            loadIcon(ICON_MIRROR));

                    remoteViews.addView(AppResources.IdRes.layout_notification_toggle_root, itemRemoteViews);
                    break;
            }
        }

        return remoteViews;
    }

    @Override
    public final void clearBitmapCache() {
        iconCache.clear();
    }

    /**
     * Returns the cached bitmap for an ICON_ key, or renders it once. The matching vector drawable
     * is drawn onto a new ARGB_8888 bitmap sized from dimension resources, and the bitmap is then
     * cached. Unknown keys return null without caching.
     */
    private Bitmap loadIcon(int icon) {
        Bitmap bitmap = iconCache.get(icon, null);

        if (bitmap != null) {
            return bitmap;
        }

        // These hold dimension resource ids, not pixels; they are resolved to pixel sizes only
        // when the bitmap is created.
        int iconWidth = AppResources.DimenRes.notification_toggle_icon_width;
        int iconHeight = AppResources.DimenRes.notification_toggle_icon_height;
        int drawableId;
        switch (icon) {
            case ICON_FLASHLIGHT_OPEN:
                drawableId = AppResources.DrawableRes.ic_notification_toggle_flashlight_open;
                break;
            case ICON_FLASHLIGHT_CLOSE:
                drawableId = AppResources.DrawableRes.ic_notification_toggle_flashlight_close;
                break;
            case ICON_CLOSE:
                drawableId = AppResources.DrawableRes.ic_notification_toggle_close_normal;
                break;
            case ICON_CLOSE_WHITE:
                drawableId = AppResources.DrawableRes.ic_notification_toggle_points_normal;
                break;
            case ICON_CPU_NORMAL_WHITE:
                drawableId = AppResources.DrawableRes.ic_notification_toggle_cpu_normal_white;
                break;
            case ICON_CPU_WARNING_RED:
                drawableId = AppResources.DrawableRes.ic_notification_toggle_cpu_normal_red;
                break;
            case ICON_WARNING_CORNOR_NORMAL:
                drawableId = AppResources.DrawableRes.ic_notification_toggle_cpu_warning_cornor_normal;
                // Only the corner warning badge uses the warning-icon dimensions; every other icon
                // uses the toggle icon size.
                iconWidth = AppResources.DimenRes.notification_toggle_warning_icon_width;
                iconHeight = AppResources.DimenRes.notification_toggle_warning_icon_height;
                break;
            case ICON_CLEAN_NORMAL_WHITE:
                drawableId = AppResources.DrawableRes.ic_notification_toggle_clean_normal_white;
                break;
            case ICON_CLEAN_NORMAL_RED:
                drawableId = AppResources.DrawableRes.ic_notification_toggle_clean_normal_red;
                break;
            case ICON_BATTERY_NORMAL_WHITE:
                drawableId = AppResources.DrawableRes.ic_notification_toggle_battery_normal_white;
                break;
            case ICON_BATTERY_WARNING_RED:
                drawableId = AppResources.DrawableRes.ic_notification_toggle_battery_normal_red;
                break;
            case ICON_WIFI_ON:
                drawableId = AppResources.DrawableRes.ic_notification_toggle_wifi_open;
                break;
            case ICON_WIFI_OFF:
                drawableId = AppResources.DrawableRes.ic_notification_toggle_wifi_close;
                break;
            case ICON_CAMERA:
                drawableId = AppResources.DrawableRes.ic_notification_toggle_camera;
                break;
            case ICON_KEYBOARD:
                drawableId = AppResources.DrawableRes.keyboard_icon;
                break;
            case ICON_MIRROR:
                drawableId = AppResources.DrawableRes.ic_notification_toggle_mirror;
                break;
            default:
                return null;
        }
        try {
            // getDimensionPixelSize rounds each dimension to whole pixels, so the bitmap matches
            // the size the layouts use.
            bitmap = Bitmap.createBitmap(AppContext.getContext().getResources().
                    getDimensionPixelSize(iconWidth), AppContext.getContext().getResources().getDimensionPixelSize(iconHeight),
                    Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);

            Drawable drawable = VectorDrawableCompat.create(AppContext.getContext().getResources(), drawableId, null);

            // If the drawable cannot be created, the bitmap stays fully transparent but is still
            // cached and returned.
            if (drawable != null) {
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
            }

            // Caching happens only after drawing completes. On an exception the stack trace is
            // printed and the method returns whatever bitmap exists without caching it: null if
            // createBitmap itself failed.
            iconCache.append(icon, bitmap);
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Builds a broadcast PendingIntent addressed to this app's package. All of them share request
     * code 0, so only the differing action strings keep them apart. FLAG_UPDATE_CURRENT reuses an
     * existing matching PendingIntent, and FLAG_IMMUTABLE stops the intent from being filled in by
     * the sender.
     */
    private static PendingIntent createActionIntent(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(AppContext.getContext().getPackageName());
        return PendingIntent.getBroadcast(AppContext.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
