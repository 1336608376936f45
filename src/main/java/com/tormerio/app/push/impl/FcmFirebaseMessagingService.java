/*
 * Handles Firebase Cloud Messaging callbacks for the push layer. A new token gets an "fcm:" prefix
 * and is passed to HSPushMgr, and to AppsFlyer for uninstall tracking when HSPushMgr allows it. An
 * incoming message is flattened into a Bundle of its data payload, delivery metadata and
 * notification title and body, wrapped in an Intent, and routed by its "GCMType" value.
 * Deleted-message callbacks are posted through the push manager's notification center with no
 * payload.
 */
package com.tormerio.app.push.impl;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.priledor.style.picscollage.EventBundle;
import com.priledor.style.picscollage.EventLogger;
import com.priledor.style.picscollage.HSPushMgr;
import com.priledor.style.picscollage.PushAlertManager;

import java.util.Map;

public class FcmFirebaseMessagingService extends FirebaseMessagingService {

    // For Google FirebaseMessagingService
    @Override
    public void onNewToken(String newToken) {
        // Null or empty tokens are ignored, so neither HSPushMgr nor AppsFlyer sees them.
        if (!TextUtils.isEmpty(newToken)) {
            // The same prefixed string goes to both receivers, e.g. "abc" becomes "fcm:abc".
            String pushToken = "fcm:" + newToken;
            HSPushMgr.getInstance().updateToken(pushToken);
            if (HSPushMgr.shouldReportUninstallToken()) {
                AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), pushToken);
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if(remoteMessage == null) {
            return;
        }

        Intent mIntent = new Intent();
        Bundle data = new Bundle();
        // Payload values are copied as strings first, so the metadata keys written below replace
        // any payload entries with the same names, such as "from".
        if (remoteMessage.getData().size() > 0) {
            Map<String, String> remoteMessageData = remoteMessage.getData();
            for (String key: remoteMessageData.keySet()){
                data.putString(key, remoteMessageData.get(key));
            }
        }

        data.putLong("google.sent_time", remoteMessage.getSentTime());
        data.putInt("google.ttl", remoteMessage.getTtl());
        data.putString("from", remoteMessage.getFrom());
        data.putString("google.message_id", remoteMessage.getMessageId());
        data.putString("platform", "Android");
        RemoteMessage.Notification remoteMessageNotification = remoteMessage.getNotification();
        // Only notification messages carry this block; data-only messages have no Title or Body
        // keys.
        if (remoteMessageNotification != null) {
            data.putString("Title", remoteMessageNotification.getTitle());
            data.putString("Body", remoteMessageNotification.getBody());
        }
        new StringBuilder("bundle: ").append(remoteMessage.getNotification());
        mIntent.putExtras(data);
        final HSPushMgr pushManager = HSPushMgr.getInstance();
        Bundle extras = mIntent.getExtras();
        if (extras != null) {
            String messageType = extras.getString("GCMType");
            // Messages without a GCMType are posted as a push event with the Intent under
            // MSG_INTENT; typed messages go to PushAlertManager as push alerts.
            if (TextUtils.isEmpty(messageType)) {
                EventBundle switchEvent = new EventBundle();
                switchEvent.map.put("MSG_INTENT", mIntent);
                pushManager.notificationCenter.sendNotification("hs.app.push.MSG_RECEIVED", switchEvent);
            } else {
                EventLogger.logEvent("HSPushAlert_Message_Received");
                PushAlertManager.handleMessage(extras);
            }
        }
    }

    @Override
    public void onDeletedMessages() {
        final HSPushMgr pushManager = HSPushMgr.getInstance();
        // Listeners of this event get a null payload and must handle it.
        pushManager.notificationCenter.sendNotification("hs.app.push.DELETED_MSG_RECEIVED", null);
    }

}
