/*
 * Extends INTLResult with the account fields. INTLAuth fills them after the back-end sign-in; the
 * result sent for a missing plug-in leaves them unset.
 */
package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

/**
 * The result of a login: the account it opened and the channel it came through.
 */
public class INTLAuthResult extends INTLResult {
    @JsonProp("openid_")
    public String openid_;

    /**
     * Set to 1 when the back end reports the account's first login, else 0.
     */
    @JsonProp("first_login_")
    public int first_login_;

    @JsonProp("channel_")
    public String channel_;

    @JsonProp("channelid_")
    public int channelid_;

    public INTLAuthResult() {
    }

    public INTLAuthResult(int methodId, int retCode, int thirdCode) {
        super(methodId, retCode, thirdCode);
    }

    public INTLAuthResult(int methodId, int retCode, int thirdCode, String thirdMsg) {
        super(methodId, retCode, thirdCode, thirdMsg);
    }

    /**
     * The only constructor that also sets the SDK's own message.
     */
    public INTLAuthResult(int methodId, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        super(methodId, retCode, thirdCode, thirdMsg);
        this.ret_msg_ = retMsg;
    }

    public String toString() {
        return super.toString() + ", openid = '" + openid_ + "', channel = '" + channel_ + "', channelID = " + channelid_
                + ", firstLogin = " + first_login_;
    }
}
