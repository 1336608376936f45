/*
 * Ties MemoryService's lifetime to session broadcasts: the session-start action starts it, the
 * session-end action stops it, and any other action is ignored.
 */
package com.tormerio.device.clean.memory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.priledor.style.picscollage.DeviceUtils;

/**
 * 广播接收者：用于收到所需要的事件
 */

public class MemoryReceiver extends BroadcastReceiver {

    public MemoryReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "hs.app.session.SESSION_START":
                // Both branches build an explicit Intent for MemoryService, so the end action
                // stops the same component the start action started.
                DeviceUtils.startServiceSafely(context, new Intent(context, MemoryService.class));
                break;
            case "hs.app.session.SESSION_END":
                DeviceUtils.stopServiceSafely(context, new Intent(context, MemoryService.class));
                break;
            default:
                break;
        }
    }
}
