package com.priledor.style.picscollage;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.drawable.Drawable;

/**
 * One notification that the organizer caught: read from the status bar by NotificationMonitor, or
 * from the organizer's table, where rowId is its "id" column.
 */
public class NotificationInfo {
    public String packageName;
    public long postTime;
    public Notification notification;
    public PendingIntent contentIntent;
    public int id;
    public String tag;
    public String key;
    public String title;
    public String text;
    public Drawable bigPicture;
    public long rowId = -1;

    public NotificationInfo(String packageName, long postTime, Notification notification) {
        this.packageName = packageName;
        this.postTime = postTime;
        this.notification = notification;
    }
}
