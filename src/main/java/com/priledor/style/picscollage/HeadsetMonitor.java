package com.priledor.style.picscollage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class HeadsetMonitor {
    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile HeadsetMonitor instance;
    HeadsetReceiver receiver = new HeadsetReceiver();
    boolean receiverRegistered = false;
    boolean headsetConnected = false;
    private HeadsetMonitor() {
    }

    public static HeadsetMonitor getInstance() {
        if(instance == null) {
            synchronized(HeadsetMonitor.class) {
                if(instance == null) {
                    instance = new HeadsetMonitor();
                }
            }
        }

        return instance;
    }

    public static String getName() {
        return "Headset";
    }

    final class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Opens the headset screen when a headset is plugged in
            if (TextUtils.equals(intent.getAction(), "android.intent.action.HEADSET_PLUG") && intent.getIntExtra("state", 0) == 1) {
                // A missing state extra reads as 0, so only plug-in events with state 1 get here.
                Logger.log("HeadsetReceiver", " onReceive  headset==========android.intent.action.HEADSET_PLUG      state================" + intent.getIntExtra("state", 0));
                Intent intent2 = new Intent(context, HeadsetActivity.class);
                // FLAG_ACTIVITY_NEW_TASK, needed because a receiver context is not an activity.
                intent2.setFlags(268435456);
                context.startActivity(intent2);
            }
        }
    }
}
