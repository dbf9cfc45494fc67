package com.fenvitix.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenvitix.api.push.INTLPushResult;
import com.fenvitix.api.push.INTLPushType;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

/**
 * Received messages are forwarded as method 407 over callback 402 with an empty seq id.
 */
public class INTLFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            INTLPushResult result = new INTLPushResult(0);
            result.method_id_ = 407;

            // Data-only messages have no notification part. getTitle then throws, the catch logs
            // it, and no callback is sent.
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            // Title and body are inserted unescaped, and a null title becomes the text null:
            // {"title":"null", "body":"Hi"}.
            result.notification_ = "{\"title\":\"" + notification.getTitle() + "\", \"body\":\"" + notification.getBody() + "\"}";
            result.type_ = INTLPushType.REMOTE_NOTIFICATION_FOREGROUND.getValue();
            if (remoteMessage.getData().size() > 0) {
                // Map.toString gives {k1=v1, k2=v2}, not JSON.
                result.extra_json_ = remoteMessage.getData().toString();
            }
            INTLLog.i("INTLFirebaseMessagingService onMessageReceived success " + result);
            IT.onPluginRetCallback(402, result, "");
        } catch (Exception exception) {
            INTLLog.e("INTLFirebaseMessagingService onMessageReceived Exception:" + exception.getMessage());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        INTLLog.i("INTLFirebaseMessagingService onNewToken " +token);
        PushTokenManager.getInstance().refreshToken(token);
    }
}
