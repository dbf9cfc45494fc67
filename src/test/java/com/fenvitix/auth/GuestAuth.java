/*
 * A login plug-in whose login reports a "Guest" result at once, with channel id 3 and the
 * permissions string as guest_id in its plugin data. Its logout reports ret code 0. Both pass the
 * call's method id and seq id along.
 */
package com.fenvitix.auth;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.tools.IT;

/** A login plug-in for the tests: the "Guest" channel signs in the device at once. */
public class GuestAuth implements AuthInterface {
    /**
     * The seq id is not kept.
     */
    public GuestAuth(String seqId) {
    }

    @Override
    public void login(INTLBaseParams params, String permissions) {
        INTLAuthPluginResult result = new INTLAuthPluginResult(params.method_id_);
        result.channel_ = "Guest";
        result.channelid_ = 3;
        result.plugin_data_ = "{\"guest_id\":\"" + permissions + "\"}";
        IT.onPluginRetCallback(106, result, params.seq_id_);
    }

    @Override
    public void logout(INTLBaseParams params) {
        IT.onPluginRetCallback(105, new INTLResult(params.method_id_, 0), params.seq_id_);
    }
}
