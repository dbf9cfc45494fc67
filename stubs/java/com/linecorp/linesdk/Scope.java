/*
 * Stand-in for the LINE SDK (com.linecorp.linesdk, not served): the permissions a login asks for.
 */
package com.linecorp.linesdk;

import java.util.ArrayList;
import java.util.List;

public class Scope {
    public static final Scope PROFILE = new Scope("profile");
    public static final Scope OPENID_CONNECT = new Scope("openid");
    public static final Scope EMAIL = new Scope("email");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    /** The scopes of the codes; an unknown code is refused. */
    public static List<Scope> convertToScopeList(List<String> codes) {
        List<Scope> scopes = new ArrayList<Scope>();
        for (String code : codes) {
            Scope scope = null;
            for (Scope known : new Scope[] {PROFILE, OPENID_CONNECT, EMAIL}) {
                if (known.code.equals(code)) {
                    scope = known;
                }
            }
            if (scope == null) {
                throw new IllegalArgumentException("unknown scope: " + code);
            }
            scopes.add(scope);
        }
        return scopes;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code;
    }
}
