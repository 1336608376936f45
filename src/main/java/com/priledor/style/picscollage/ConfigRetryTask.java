/*
 * Runnable that shows a short network-failure toast with the manager's context; Toast.makeText
 * needs a Looper thread, such as the main thread, to run on.
 */
package com.priledor.style.picscollage;

import android.widget.Toast;

final class ConfigRetryTask implements java.lang.Runnable {
    final RemoteConfigManager manager;

    ConfigRetryTask(RemoteConfigManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public final void run() {
        Toast.makeText(this.manager.context, "Autopilot config fetch failure, please check network!", Toast.LENGTH_SHORT).show();
    }
}
