package com.priledor.style.picscollage;

import android.content.Context;
import android.content.Intent;

/**
 * Work the main process runs once its setup is done: the background service that hosts the
 * app's modules is (re)started, without letting a refused start crash the launch.
 */
public final class StartupTasks {
    private StartupTasks() {
    }

    public static void run(Context context) {
        DeviceUtils.startServiceSafely(context, new Intent(context, AppService.class));
    }
}
