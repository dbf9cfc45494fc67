/*
 * Stand-in for the LINE SDK (com.linecorp.linesdk, not served): the API client of a LINE channel.
 * The stand-in login service keeps no sessions, so logging out has nothing to revoke.
 */
package com.linecorp.linesdk.api;

public class LineApiClient {
    public void logout() {
    }
}
