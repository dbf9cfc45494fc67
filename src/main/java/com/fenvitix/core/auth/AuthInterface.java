/*
 * The two calls a login plug-in answers, each given params that carry the request's sequence id.
 */
package com.fenvitix.core.auth;

import com.fenvitix.api.INTLBaseParams;

/**
 * A login plug-in: com.fenvitix.auth.<Channel>Auth(String seqId).
 */
public interface AuthInterface {
    void login(INTLBaseParams params, String permissions);

    void logout(INTLBaseParams params);
}
