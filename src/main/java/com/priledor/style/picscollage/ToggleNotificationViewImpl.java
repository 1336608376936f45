/*
 * Builds the RemoteViews for the notification toggle bar. A ToggleLayout picks the layout id. Each
 * tile then gets its label and an icon bitmap, choosing the white or red variant and an optional
 * warning badge from the thresholds in NotificationToggleData. Icons are rendered from drawables
 * into bitmaps and cached per instance by an integer type code until clearBitmapCache is called.
 * The boost tile shows a PercentCircleView drawn offscreen, and bubble decoration is added only
 * when the layout reports a bubble.
 */
package com.priledor.style.picscollage;

import android.support.v4.content.ContextCompat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;

public final class ToggleNotificationViewImpl implements RemoteViewsProvider {

    private NotificationToggleData status;
    /**
     * Keyed by the type codes handled in getIconBitmap. Only drawn bitmaps are stored, so unknown
     * codes and failures are retried on every call.
     */
    private SparseArray<Bitmap> bitmapCache = new SparseArray<>();
    /**
     * When true, BubbleLayoutChooser picks the layout; otherwise BubbleToggleLayout does.
     */
    private boolean usePlainLayout;

    public ToggleNotificationViewImpl(final NotificationToggleData status, final boolean usePlainLayout) {
        this.status = status;
        this.usePlainLayout = usePlainLayout;
    }

    @Override
    public RemoteViews getRemoteViews() {
        final Context context = AppContext.getContext();
        RemoteViews remoteView;

        ToggleLayout toggleLayout;
        // A new layout object is made on every call. With BubbleToggleLayout, getLayoutId may mark
        // a bubble as shown in settings, so each rebuild can change which bubble appears.
        if (usePlainLayout) {
            toggleLayout = new BubbleLayoutChooser(status);
        } else {
            toggleLayout = new BubbleToggleLayout(status);
        }
        // getLayoutId must run before isBubbleShown is read below, because BubbleToggleLayout sets
        // its flag inside getLayoutId.
        remoteView = new RemoteViews(context.getPackageName(), toggleLayout.getLayoutId());

        remoteView.setTextViewText(R.id.notification_toggle_wifi_or_flashlight_text, context.getString(R.string.notification_toggle_wifi));

        // 10: wifi open icon, 11: wifi close icon
        remoteView.setImageViewBitmap(R.id.image_view_notification_toggle_wifi_or_flashlight, getIconBitmap(status.wifiEnabled ? 10 : 11));

        remoteView.setTextViewText(R.id.notification_toggle_boost_text, context.getString(R.string.notify_toolbar_memory_used));
        remoteView.setTextViewText(R.id.notification_toggle_cpu_text, context.getString(R.string.title_function_cpu));
        remoteView.setTextViewText(R.id.notification_toggle_clean_text, context.getString(R.string.clean));
        remoteView.setTextViewText(R.id.notification_toggle_battery_text, AppContext.getContext().getString(R.string.notify_toolbar_battery));

        // Each tile follows the same pattern. Below threshold it gets the white icon (3, 6, 8)
        // with the badge hidden. Above threshold it gets the red icon (4, 7, 9) plus the shared
        // warning badge 5, made visible. Example: CPU over threshold sets icon 4 and shows badge
        // 5.
        if (!status.isCpuOverThreshold()) {
            remoteView.setImageViewBitmap(R.id.image_view_notification_toggle_cpu, getIconBitmap(3));
            remoteView.setViewVisibility(R.id.notification_toggle_cpu_warning, View.GONE);
        } else {
            remoteView.setImageViewBitmap(R.id.image_view_notification_toggle_cpu, getIconBitmap(4));
            remoteView.setImageViewBitmap(R.id.notification_toggle_cpu_warning, getIconBitmap(5));
            remoteView.setViewVisibility(R.id.notification_toggle_cpu_warning, View.VISIBLE);
        }

        if (!status.isJunkOverThreshold()) {
            remoteView.setImageViewBitmap(R.id.image_view_notification_toggle_clean, getIconBitmap(6));
            remoteView.setViewVisibility(R.id.notification_toggle_clean_warning, View.GONE);
        } else {
            remoteView.setImageViewBitmap(R.id.image_view_notification_toggle_clean, getIconBitmap(7));
            remoteView.setImageViewBitmap(R.id.notification_toggle_clean_warning, getIconBitmap(5));
            remoteView.setViewVisibility(R.id.notification_toggle_clean_warning, View.VISIBLE);
        }

        if (!status.isBatteryOverThreshold()) {
            remoteView.setImageViewBitmap(R.id.image_view_notification_toggle_battery, getIconBitmap(8));
            remoteView.setViewVisibility(R.id.notification_toggle_battery_warning, View.GONE);
        } else {
            remoteView.setImageViewBitmap(R.id.image_view_notification_toggle_battery, getIconBitmap(9));
            remoteView.setImageViewBitmap(R.id.notification_toggle_battery_warning, getIconBitmap(5));
            remoteView.setViewVisibility(R.id.notification_toggle_battery_warning, View.VISIBLE);
        }


        // The circle uses the same dimensions as the tile icons, so the ring matches their size.
        int width = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.notification_toggle_icon_width);
        int height = AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.notification_toggle_icon_height);
        PercentCircleView mPercentCircleView = new PercentCircleView(AppContext.getContext());
        // The view is never attached to a window, so it is measured and laid out by hand and then
        // read back through its drawing cache as a bitmap.
        mPercentCircleView.measure(width, height);
        mPercentCircleView.layout(0, 0, width, height);
        mPercentCircleView.setDrawingCacheEnabled(true);

        int percent = status.boostPercent;
        mPercentCircleView.setExcellentColor(Color.WHITE);
        mPercentCircleView.setTerribleColor(ContextCompat.getColor(context, R.color.point_level_red_terrible));
        mPercentCircleView.setPercent(percent);

        // Example: boostPercent 75 shows the text 75% beside a ring drawn for 75.
        remoteView.setTextViewText(R.id.text_view_notification_toggle_boost_percent, String.valueOf(percent) + "%");
        remoteView.setImageViewBitmap(R.id.image_view_notification_toggle_boost, mPercentCircleView.getDrawingCache());

        // Only when a bubble was chosen, this draws the pointer triangle (code 12) and swaps the
        // text background to the bubble background.
        if (toggleLayout.isBubbleShown()) {
            remoteView.setImageViewBitmap(R.id.triangle, getIconBitmap(12));
            remoteView.setInt(R.id.text_bg, "setBackgroundResource", R.drawable.toggle_bubble_bg);
        }

        return remoteView;
    }

    @Override
    public void clearBitmapCache() {
        bitmapCache.clear();
    }

    /**
     * Returns the cached bitmap for a type code, or renders that code's drawable into a new
     * ARGB_8888 bitmap. Codes other than 0 to 12 return null and are never cached.
     */
    private Bitmap getIconBitmap(final int type) {

        final Bitmap cacheResult = bitmapCache.get(type, null);
        if (cacheResult != null) {
            return cacheResult;
        }
        Bitmap result = null;

        // These hold dimension resource ids, not pixels; they are resolved to pixel sizes only
        // when the bitmap is created.
        int width = R.dimen.notification_toggle_icon_width;
        int height = R.dimen.notification_toggle_icon_height;
        int drawable;
        switch (type) {
            case 10:
                drawable = R.drawable.ic_notification_toggle_wifi_open;
                break;
            case 11:
                drawable = R.drawable.ic_notification_toggle_wifi_close;
                break;
            case 0:
                drawable = R.drawable.ic_notification_toggle_flashlight_open;
                break;
            case 1:
                drawable = R.drawable.ic_notification_toggle_flashlight_close;
                break;
            case 2:
                drawable = R.drawable.ic_notification_toggle_close_normal;
                break;
            case 3:
                drawable = R.drawable.ic_notification_toggle_cpu_normal_white;
                break;
            case 4:
                drawable = R.drawable.ic_notification_toggle_cpu_normal_red;
                break;
            case 5:
                drawable = R.drawable.ic_notification_toggle_cpu_warning_cornor_normal;
                // The warning badge is the one icon drawn at the warning dimensions instead of the
                // tile icon dimensions.
                width = R.dimen.notification_toggle_warning_icon_width;
                height = R.dimen.notification_toggle_warning_icon_height;
                break;
            case 6:
                drawable = R.drawable.ic_notification_toggle_clean_normal_white;
                break;
            case 7:
                drawable = R.drawable.ic_notification_toggle_clean_normal_red;
                break;
            case 8:
                drawable = R.drawable.ic_notification_toggle_battery_normal_white;
                break;
            case 9:
                drawable = R.drawable.ic_notification_toggle_battery_normal_red;
                break;
            case 12:
                drawable = R.drawable.ic_triangle_right;
                break;
            default:
                return null;
        }

        // If the drawable cannot be loaded, the bitmap stays transparent but is still cached. Any
        // exception is printed, and the method may then return null or an uncached bitmap,
        // depending on where it failed.
        try {
            result = Bitmap.createBitmap(AppContext.getContext().getResources().getDimensionPixelSize(width), AppContext.getContext().getResources().getDimensionPixelSize(height),
                    Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(result);
            final Drawable mDrawable = ResourcesCompat.getDrawable(AppContext.getContext().getResources(), drawable, null);
            if (mDrawable != null) {
                mDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                mDrawable.draw(canvas);
            }

            // A cache hit returns earlier, so each code is stored here at most once.
            bitmapCache.append(type, result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
