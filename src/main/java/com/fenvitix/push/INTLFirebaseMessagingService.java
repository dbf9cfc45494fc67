/*
 * Receives Firebase Cloud Messaging callbacks in a service. onMessageReceived packs a message's
 * notification text and data map into an INTLPushResult with code 0 and hands it to IT. onNewToken
 * passes each new registration token to PushTokenManager, the same sink FirebasePush uses for its
 * first token.
 */
package com.fenvitix.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenvitix.api.push.INTLPushResult;
import com.fenvitix.api.push.INTLPushType;
import com.fenvitix.core.INTLMethodID;
import com.fenvitix.core.INTLObserverID;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import org.json.JSONObject;

/**
 * Received messages are forwarded as the notification callback method to the notification
 * observer with an empty seq id.
 */
public class INTLFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            INTLPushResult result = new INTLPushResult(0);
            result.method_id_ = INTLMethodID.INTL_METHOD_ID_PUSH_NOTIFICATION_CALLBACK;

            // Data-only messages have no notification part and are forwarded with their data alone.
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            // A missing title or body is left out: {"title":"Sale","body":"Hi"}.
            if (notification != null) {
                result.notification_ = new JSONObject().put("title", notification.getTitle()).put("body", notification.getBody()).toString();
            }
            // The type is always the foreground remote type; this method sets no other value.
            result.type_ = INTLPushType.REMOTE_NOTIFICATION_FOREGROUND.getValue();
            // An empty data map leaves extra_json_ unset; a data map of id=7 becomes {"id":"7"}.
            if (remoteMessage.getData().size() > 0) {
                result.extra_json_ = new JSONObject(remoteMessage.getData()).toString();
            }
            INTLLog.i("INTLFirebaseMessagingService onMessageReceived success " + result);
            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_PUSH_RECEIVE_NOTIFICATION_RESULT, result, "");
        } catch (Exception exception) {
            // Any failure, including a JSON error, is only logged, and the message is not
            // delivered.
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
