/*
 * Each call builds a fresh sequence id and INTLBaseParams, finds the channel's friend plug-in
 * through INTLPluginManager and hands it the request. If no plug-in starts, or the share or send
 * JSON won't parse, the game gets a failed INTLResult (code 7 or 11) through
 * IT.onPluginRetCallback instead. That result goes under the observer id for that kind of call.
 */
package com.fenvitix.api.friend;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.core.INTLMethodID;
import com.fenvitix.core.INTLObserverID;
import com.fenvitix.core.INTLPluginManager;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.tools.IT;

import org.json.JSONException;

/**
 * Share, send and the friend list through a channel's plug-in. What to share comes as the game's
 * JSON of an INTLFriendReqInfo.
 */
public class INTLFriend {

    /**
     * Returns null after it has already reported code 7 ("not supported" in IT's table) to the
     * given observer, so callers only need to return on null.
     */
    private static FriendInterface plugin(String channel, INTLBaseParams params, int observerId) {
        FriendInterface plugin = INTLPluginManager.get("friend", channel, params.seq_id_, FriendInterface.class);
        if (plugin == null) {
            IT.onPluginRetCallback(observerId, new INTLResult(params.method_id_, 7), params.seq_id_);
        }
        return plugin;
    }

    /**
     * Shared by share and sendMessage. Both report under the base-result observer, and methodId
     * alone picks which plug-in method runs.
     */
    private static void send(int methodId, String channel, String reqInfoJson) {
        INTLBaseParams params = new INTLBaseParams(IT.createSequenceId(), methodId, "");
        INTLFriendReqInfo reqInfo;
        try {
            reqInfo = new INTLFriendReqInfo(reqInfoJson);
        } catch (JSONException e) {
            // A parse error reports code 11 with -1 and the parser's message before any plug-in
            // lookup, so a bad request never creates a plug-in.
            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT, new INTLResult(methodId, 11, -1, e.getMessage()), params.seq_id_);
            return;
        }
        // Copied before the lookup, so the plug-in sees the extra JSON both on params and on the
        // request.
        params.extra_json_ = reqInfo.extra_json_;
        FriendInterface plugin = plugin(channel, params, INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT);
        if (plugin == null) {
            return;
        }
        if (methodId == INTLMethodID.INTL_METHOD_ID_FRIEND_SHARE) {
            plugin.share(params, reqInfo);
        } else {
            plugin.sendMessage(params, reqInfo);
        }
    }

    public static void share(String channel, String reqInfoJson) {
        send(INTLMethodID.INTL_METHOD_ID_FRIEND_SHARE, channel, reqInfoJson);
    }

    public static void sendMessage(String channel, String reqInfoJson) {
        send(INTLMethodID.INTL_METHOD_ID_FRIEND_SEND_MESSAGE, channel, reqInfoJson);
    }

    /**
     * Friend-list queries report a missing plug-in under their own observer id, not the base one.
     * Offset and limit are passed on unchecked.
     */
    public static void queryFriends(String channel, int offset, int limit, boolean useGameUser) {
        INTLBaseParams params = new INTLBaseParams(IT.createSequenceId(), INTLMethodID.INTL_METHOD_ID_FRIEND_QUERY_FRIENDS, "");
        FriendInterface plugin = plugin(channel, params, INTLObserverID.INTL_OBSERVER_ID_FRIEND_QUERY_FRIEND_RESULT);
        if (plugin != null) {
            plugin.queryFriends(params, offset, limit, useGameUser);
        }
    }
}
