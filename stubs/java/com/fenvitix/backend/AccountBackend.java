/*
 * Stand-in for the in-game SDK's account back end (a sign-in service, not rebuilt). It does not
 * check the channel's credentials with the channel: it gives the account they name an openid, the
 * same on every sign-in, and tells whether this is the account's first.
 */
package com.fenvitix.backend;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AccountBackend {
    private static final Set<String> known = new HashSet<String>();

    public static class Account {
        public final String openId;
        public final boolean firstLogin;

        Account(String openId, boolean firstLogin) {
            this.openId = openId;
            this.firstLogin = firstLogin;
        }
    }

    public static synchronized Account signIn(int channelId, String credentials) {
        String openId = UUID.nameUUIDFromBytes((channelId + ":" + credentials).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        return new Account(openId, known.add(openId));
    }
}
