package com.priledor.style.picscollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class ToolbarActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        if ("action_junk_clean_badge".equals(intent.getAction())) {
            Logger.debug(ToolbarActionHandler.TAG, "onReceive sIsJunkCleanRunning = " + JunkCleanState.running);
            if (!JunkCleanState.running) {
                JunkScanner.getInstance().scan(new JunkScanner.ScanCallback() {
                    @Override
                    public final void onSizeMeasured(long size) {
                        super.onSizeMeasured(size);
                        Logger.debug(ToolbarActionHandler.TAG, "onReceive junkSize = " + size);
                        if (size > 1024) {
                            new ByteSizeFormatter(size, (byte) 0);
                        }
                    }
                }, false);
            }
        } else if (intent.getBooleanExtra("auto_collapse", false)) {
            ToolbarActionHandler.getInstance().handleAutoCollapse(context.getApplicationContext(), intent);
        } else {
            ToolbarActionHandler toolbarActionHandler = ToolbarActionHandler.getInstance();
            context.getApplicationContext();
            action = intent.getAction();
            Logger.debug("ToolBar.Click", "Click action = " + action);
            long currentTimeMillis = System.currentTimeMillis();
            Long l = toolbarActionHandler.lastClickTimes.get(action);
            toolbarActionHandler.lastClickTimes.put(action, currentTimeMillis);
            currentTimeMillis -= l == null ? 0L : l;
            // Repeated clicks within 400 ms are ignored, except for state-change actions
            if (currentTimeMillis >= 400 || TextUtils.equals(action, "action_wifi_state_change") || TextUtils.equals(action, "action_data_change")) {
                switch (action) {
                    case "action_clear_default_delete":
                        toolbarActionHandler.clickCount = 0;
                        break;
                    case "action_boost_plus_longtime_no_clear":
                        int nId = intent.getIntExtra("notification_id", 0);
                        Logger.debug(ToolbarActionHandler.TAG, "Action boost plus long time no clear nId = " + nId);
                        if (nId != 0) {
                            toolbarActionHandler.dismissNotification(nId);
                            ToolbarActionHandler.cancelNotification(nId);
                            break;
                        }
                        break;
                    case "action_set_as_default":
                        toolbarActionHandler.clickCount = 0;
                        break;
                }
            } else {
                Logger.debug("ToolBar.Click", "fast double click, action = " + action);
            }
        }

        ToolbarRefresher.refresh();
    }
}
