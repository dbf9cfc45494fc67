/*
 * The eight calls a push plug-in answers, one for each INTLPush method. Each gets params whose
 * seq_id_ and method_id_ name the request, plus the game's arguments unchanged.
 */
package com.fenvitix.core.push;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.push.INTLLocalNotification;

/**
 * A push plug-in: com.fenvitix.push.<Channel>Push().
 */
public interface PushInterface {
    void registerPush(INTLBaseParams params, String account);

    void unregisterPush(INTLBaseParams params);

    void setTag(INTLBaseParams params, String tag);

    void deleteTag(INTLBaseParams params, String tag);

    void addLocalNotification(INTLBaseParams params, INTLLocalNotification localNotification);

    void clearLocalNotifications(INTLBaseParams params);

    void setAccount(INTLBaseParams params, String account);

    void deleteAccount(INTLBaseParams params, String account);
}
