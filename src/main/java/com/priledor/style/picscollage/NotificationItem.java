package com.priledor.style.picscollage;

import android.app.PendingIntent;

import java.io.Serializable;

public final class NotificationItem implements Serializable {
    public int key;
    public int notificationId;
    public CharSequence title;
    public CharSequence subText;
    public CharSequence text;
    public long timestamp;

    public transient PendingIntent contentIntent;
    public transient PendingIntent deleteIntent;
    public int smallIcon;

    public boolean clearable;

    public NotificationItem() {
        this.key = hashCode();
    }
}
