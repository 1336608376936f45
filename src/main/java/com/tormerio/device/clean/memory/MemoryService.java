/*
 * Bound service for memory boosting that logs its creation and destruction under the libDevice
 * tag. It gives binding clients the binder from MemoryServiceImpl.getInstance(). START_STICKY asks
 * the system to recreate it after it is killed, until it is stopped, for example by
 * MemoryReceiver.
 */
package com.tormerio.device.clean.memory;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.priledor.style.picscollage.Logger;
import com.priledor.style.picscollage.MemoryServiceImpl;

/**
 * 内存加速功能的服务
 */

public class MemoryService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info("libDevice", "MemoryService.onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("libDevice", "MemoryService.onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return MemoryServiceImpl.getInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }
}
