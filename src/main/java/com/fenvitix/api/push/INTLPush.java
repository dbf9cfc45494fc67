/*
 * Each public call makes new params with a fresh sequence id and its method id, looks up the
 * channel's push plug-in through INTLPluginManager and forwards its arguments unchanged. When no
 * plug-in can be had, code 7 goes to the push base-result observer and the call does nothing more.
 * A plug-in is created once per channel and reused by later calls.
 */
package com.fenvitix.api.push;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.core.INTLMethodID;
import com.fenvitix.core.INTLObserverID;
import com.fenvitix.core.INTLPluginManager;
import com.fenvitix.core.push.PushInterface;
import com.fenvitix.tools.IT;

/**
 * Push registration, tags, local notifications and accounts through a channel's plug-in.
 */
public class INTLPush {

    /**
     * Push plug-ins are built with no arguments, so seq_id_ here only tags the log line and the
     * failure result. A null return means code 7 has already been sent.
     */
    private static PushInterface plugin(String channel, INTLBaseParams params) {
        PushInterface plugin = INTLPluginManager.get("push", channel, params.seq_id_, PushInterface.class);
        if (plugin == null) {
            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_PUSH_BASE_RESULT, new INTLResult(params.method_id_, 7), params.seq_id_);
        }
        return plugin;
    }

    /**
     * Extra JSON starts empty, and no push call fills it, unlike INTLFriend.send, which copies the
     * request's extra_json_.
     */
    private static INTLBaseParams params(int methodId) {
        return new INTLBaseParams(IT.createSequenceId(), methodId, "");
    }

    /**
     * The account is passed on as given; judging an empty or null account is left to the plug-in.
     */
    public static void registerPush(String channel, String account) {
        INTLBaseParams params = params(INTLMethodID.INTL_METHOD_ID_PUSH_REGISTER);
        PushInterface plugin = plugin(channel, params);
        if (plugin != null) {
            plugin.registerPush(params, account);
        }
    }

    public static void unregisterPush(String channel) {
        INTLBaseParams params = params(INTLMethodID.INTL_METHOD_ID_PUSH_UNREGISTER);
        PushInterface plugin = plugin(channel, params);
        if (plugin != null) {
            plugin.unregisterPush(params);
        }
    }

    public static void setTag(String channel, String tag) {
        INTLBaseParams params = params(INTLMethodID.INTL_METHOD_ID_PUSH_SET_TAG);
        PushInterface plugin = plugin(channel, params);
        if (plugin != null) {
            plugin.setTag(params, tag);
        }
    }

    public static void deleteTag(String channel, String tag) {
        INTLBaseParams params = params(INTLMethodID.INTL_METHOD_ID_PUSH_DELETE_TAG);
        PushInterface plugin = plugin(channel, params);
        if (plugin != null) {
            plugin.deleteTag(params, tag);
        }
    }

    /**
     * The game's JSON text is wrapped unparsed in INTLLocalNotification, so malformed text reaches
     * the plug-in rather than failing here.
     */
    public static void addLocalNotification(String channel, String localNotification) {
        INTLBaseParams params = params(INTLMethodID.INTL_METHOD_ID_PUSH_ADD_LOCAL_NOTIFICATION);
        PushInterface plugin = plugin(channel, params);
        if (plugin != null) {
            plugin.addLocalNotification(params, new INTLLocalNotification(localNotification));
        }
    }

    public static void clearLocalNotifications(String channel) {
        INTLBaseParams params = params(INTLMethodID.INTL_METHOD_ID_PUSH_CLEAR_LOCAL_NOTIFICATIONS);
        PushInterface plugin = plugin(channel, params);
        if (plugin != null) {
            plugin.clearLocalNotifications(params);
        }
    }

    /**
     * setAccount and deleteAccount differ only in method id and plug-in method; both reach the
     * same cached instance for the channel.
     */
    public static void setAccount(String channel, String account) {
        INTLBaseParams params = params(INTLMethodID.INTL_METHOD_ID_PUSH_SET_ACCOUNT);
        PushInterface plugin = plugin(channel, params);
        if (plugin != null) {
            plugin.setAccount(params, account);
        }
    }

    public static void deleteAccount(String channel, String account) {
        INTLBaseParams params = params(INTLMethodID.INTL_METHOD_ID_PUSH_DELETE_ACCOUNT);
        PushInterface plugin = plugin(channel, params);
        if (plugin != null) {
            plugin.deleteAccount(params, account);
        }
    }
}
