package com.fenvitix.api.friend;

import com.fenvitix.api.INTLResult;

/**
 * The answer to a friend-list query.
 */
public class INTLFriendResult extends INTLResult {
}
