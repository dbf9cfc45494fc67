/*
 * Holds the OAuth credentials and user identity of a finished Twitter web login. All four are
 * fixed at construction and read through getters.
 */
package com.fenvitix.wrapper;

/**
 * A Twitter web login's session: the OAuth token and secret and the user.
 */
public class TwitterWrapperSession {
    private final String authToken;
    private final String authTokenSecret;
    private final String userId;
    private final String userName;

    /**
     * The values are stored exactly as given; nothing here checks them for null or empty.
     */
    public TwitterWrapperSession(String authToken, String authTokenSecret, String userId, String userName) {
        this.authToken = authToken;
        this.authTokenSecret = authTokenSecret;
        this.userId = userId;
        this.userName = userName;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getAuthTokenSecret() {
        return authTokenSecret;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
