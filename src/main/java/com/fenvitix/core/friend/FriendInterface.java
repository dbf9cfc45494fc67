/*
 * The calls a friend plug-in answers. INTLFriend uses queryFriends, share and sendMessage, each
 * with params naming the request's sequence and method ids.
 */
package com.fenvitix.core.friend;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.friend.INTLFriendReqInfo;

/**
 * A friend plug-in: com.fenvitix.friend.<Channel>Friend(String seqId).
 */
public interface FriendInterface {
    boolean isBackendSupported(INTLBaseParams params, int reqType);

    void queryFriends(INTLBaseParams params, int offset, int limit, boolean useGameUser);

    boolean needChannelUid(INTLBaseParams params, INTLFriendReqInfo reqInfo);

    void share(INTLBaseParams params, INTLFriendReqInfo reqInfo);

    void sendMessage(INTLBaseParams params, INTLFriendReqInfo reqInfo);
}
