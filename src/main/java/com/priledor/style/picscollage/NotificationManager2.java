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
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.Random;

/**
 * Shows the app's local notifications (NotificationBean) and routes their taps: a tap is a
 * broadcast to the receiver registered here, with the bean's action type and name. A bean whose
 * target the app reports as disabled is not shown; a promotion bean goes to the promotion handler
 * instead.
 */
public final class NotificationManager2 {
    private static final String CHANNEL_ID = "local_notification";
    private static final int NOTIFICATION_ID = 20000;
    private static final NotificationManager2 INSTANCE = new NotificationManager2();

    /** Whether a bean's target is on, so that its notification may show. */
    public interface EnabledChecker {
        boolean isEnabled(NotificationBean bean);
    }

    /** Takes the beans of promotions. */
    public interface PromoHandler {
        void onPromo(NotificationBean bean);
    }

    private Class<? extends BroadcastReceiver> clickReceiver;
    private EnabledChecker enabledChecker;
    private PromoHandler promoHandler;
    private final Random random = new Random();

    public static NotificationManager2 getInstance() {
        return INSTANCE;
    }

    public void register(Class<? extends BroadcastReceiver> clickReceiver, EnabledChecker enabledChecker, PromoHandler promoHandler) {
        this.clickReceiver = clickReceiver;
        this.enabledChecker = enabledChecker;
        this.promoHandler = promoHandler;
    }

    /** Records a tap on a notification of the given action and name. */
    public static void reportClick(String actionType, String name) {
        Analytics3.logEventWithPairs("local_notification_clicked", "action_type", String.valueOf(actionType), "name", String.valueOf(name));
    }

    public void show(NotificationBean bean) {
        if (enabledChecker != null && bean.targetType != null && !enabledChecker.isEnabled(bean)) {
            return;
        }
        if ("Promo".equals(bean.actionType) && promoHandler != null) {
            promoHandler.onPromo(bean);
            return;
        }
        Context context = AppContext.getContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT));
        }
        String message = bean.messages.isEmpty() ? null : bean.messages.get(random.nextInt(bean.messages.size()));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(bean.title)
                .setContentText(message)
                .setAutoCancel(true);
        Bitmap icon = loadIcon(context, bean.iconUrl);
        if (icon != null) {
            builder.setLargeIcon(icon);
        }
        if (clickReceiver != null) {
            Intent intent = new Intent(context, clickReceiver);
            intent.putExtra("actionType", bean.actionType);
            intent.putExtra("name", bean.name);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
            if (bean.style == 2 && !TextUtils.isEmpty(bean.buttonText)) {
                builder.addAction(0, bean.buttonText, pendingIntent);
            }
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    /** A drawable icon ("drawable://ID") as a bitmap; icons at other addresses are not fetched. */
    private static Bitmap loadIcon(Context context, String iconUrl) {
        if (ImageSource2.ImageSourceType.ofUri(iconUrl) != ImageSource2.ImageSourceType.DRAWABLE) {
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
