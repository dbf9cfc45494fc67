package com.fenvitix.wrapper;

/**
 * Told how a Twitter web login ended: the session, or the page's error code and message.
 */
public interface TwitterWrapperCallback {
    void onSuccess(TwitterWrapperSession session);

    void onFailure(int errorCode, String msg);
}
