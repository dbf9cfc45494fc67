/* Stand-in for the LINE SDK (com.linecorp.linesdk, not served): an access token. */
package com.linecorp.linesdk;

public class LineAccessToken {
    private final String token;

    public LineAccessToken(String token) {
        this.token = token;
    }

    public String getTokenString() {
        return token;
    }
}
