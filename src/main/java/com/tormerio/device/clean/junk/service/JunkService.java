/*
 * Bound service for junk cleaning. Every bind receives the binder from
 * JunkServiceImpl.getInstance(), and starts return START_STICKY so the system recreates the
 * service after killing it.
 */
package com.tormerio.device.clean.junk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.priledor.style.picscollage.JunkServiceImpl;
import com.priledor.style.picscollage.Logger;

/**
 * 垃圾清理功能的服务
 */
public class JunkService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("libDevice", "JunkService onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return JunkServiceImpl.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
