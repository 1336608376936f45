package com.priledor.style.picscollage;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Posts the app's local notifications from NotificationBean. A tap is broadcast to the registered
 * click receiver with the bean's "actionType" and "name" (a bean without an action opens the app's
 * launcher screen, as when no receiver is registered); a bean about a target (sticker, filter,
 * quiz...) is posted only while the registered filter allows that target, and the promotion
 * handler then hears of it. Once registered, it also posts the plain push messages.
 */
public final class NotificationManager2 {

    public interface EventFilter {
        boolean isEnabled(NotificationBean bean);
    }

    public interface PromoHandler {
        void onPromo(NotificationBean bean);
    }

    static final String CHANNEL_ID = "local_notifications";

    private static NotificationManager2 instance;
    private static final Random random = new Random();

    private Class<? extends BroadcastReceiver> clickReceiver;
    private EventFilter eventFilter;
    private PromoHandler promoHandler;

    public static synchronized NotificationManager2 getInstance() {
        if (instance == null) {
            instance = new NotificationManager2();
        }
        return instance;
    }

    /**
     * A plain push message (one without a GCMType) becomes a notification: its data keys name the
     * bean's fields (Title, Message or the notification Body, ActionType, Name ...).
     */
    private final HSPushMgr.NotificationCenter.Observer pushObserver = new HSPushMgr.NotificationCenter.Observer() {
        @Override
        public void onReceive(String name, EventBundle bundle) {
            Object message = bundle == null ? null : bundle.map.get("MSG_INTENT");
            if (!(message instanceof Intent) || ((Intent) message).getExtras() == null) {
                return;
            }
            Bundle extras = ((Intent) message).getExtras();
            Map<String, Object> map = new HashMap<>();
            for (String key : extras.keySet()) {
                map.put(key, extras.get(key));
            }
            if (map.get("Message") == null) {
                map.put("Message", map.get("Body"));
            }
            show(new NotificationBean(map));
        }
    };

    public void register(Class<? extends BroadcastReceiver> clickReceiver, EventFilter eventFilter,
                         PromoHandler promoHandler) {
        this.clickReceiver = clickReceiver;
        this.eventFilter = eventFilter;
        this.promoHandler = promoHandler;
        HSPushMgr.getInstance().notificationCenter.addObserver("hs.app.push.MSG_RECEIVED", pushObserver);
    }

    /** Records a tap on a notification. */
    public static void reportClick(String actionType, String name) {
        Logger.info("NotificationManager2", "clicked " + actionType + " " + name);
    }

    /** Posts the notification; returns false when nothing was posted. */
    public boolean show(NotificationBean bean) {
        boolean aboutTarget = !TextUtils.isEmpty(bean.targetType);
        if (aboutTarget && eventFilter != null && !eventFilter.isEnabled(bean)) {
            return false;
        }
        Context context = AppContext.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || TextUtils.isEmpty(bean.title)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(context.getApplicationInfo().labelRes == 0 ? android.R.string.untitled
                            : context.getApplicationInfo().labelRes), NotificationManager.IMPORTANCE_DEFAULT));
        }
        String message = bean.messages.isEmpty() ? null : bean.messages.get(random.nextInt(bean.messages.size()));
        int id = bean.name == null ? 0 : bean.name.hashCode();
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                : android.R.drawable.ic_dialog_info;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(bean.title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(clickIntent(context, bean, id));
        Bitmap largeIcon = loadIcon(context, bean.iconUrl);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        manager.notify(id, builder.build());
        if (aboutTarget && promoHandler != null) {
            promoHandler.onPromo(bean);
        }
        return true;
    }

    private PendingIntent clickIntent(Context context, NotificationBean bean, int id) {
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        if (clickReceiver != null && bean.actionType != null) {
            Intent intent = new Intent(context, clickReceiver);
            intent.putExtra("actionType", bean.actionType);
            intent.putExtra("name", bean.name);
            return PendingIntent.getBroadcast(context, id, intent, flags);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) {
            launch = new Intent();
        }
        return PendingIntent.getActivity(context, id, launch, flags);
    }

    /** The large icon: a "drawable://id" URI names one of the app's drawables. */
    private static Bitmap loadIcon(Context context, String iconUrl) {
        if (iconUrl == null || ImageSource2.ImageSourceType.ofUri(iconUrl) != ImageSource2.ImageSourceType.DRAWABLE) {
            return null;
        }
        try {
            int resId = Integer.parseInt(ImageSource2.ImageSourceType.DRAWABLE.crop(iconUrl));
            return BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
