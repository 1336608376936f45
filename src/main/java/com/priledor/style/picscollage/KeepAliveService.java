package com.priledor.style.picscollage;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class KeepAliveService extends Service {

    private static final String TAG = "drw";

    private KeyguardManager.KeyguardLock keyguardLock;
    private boolean started;

    @Override
    public void onCreate() {
        super.onCreate();
        // The holder is given this service before getInstance is asked to ensure a manager.
        AdManagerHolder.init(this);
        AdManagerHolder.getInstance().ensureManager();
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("KeyguardLock");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // When destroyed, this starts the service behind this action in the app's own package.
            // setPackage makes the intent explicit, which newer Android versions require for
            // startService.
            Intent sevice = new Intent();
            sevice.setAction("com.tormerio.keyboard.LockScreenService");
            sevice.setPackage(AppContext.get().getPackageName());
            startService(sevice);
        } catch (Exception e) {
            EventLogger.logEvent("startServiceCrash", "service", "LockScreenService");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; returning null refuses every bind.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // started only records that a start command arrived; nothing here resets it.
        if (!started) {
            started = true;
        }
        // START_STICKY asks the system to recreate the service after it is killed. The recreated
        // service may receive a null intent.
        return START_STICKY;
    }
}
