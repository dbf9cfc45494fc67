package com.fenvitix.api.push;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

/**
 * A push notification as it reaches the game: its JSON and how it arrived (INTLPushType).
 */
public class INTLPushResult extends INTLResult {
    @JsonProp("notification_")
    public String notification_;

    @JsonProp("type_")
    public int type_;

    public INTLPushResult(int retCode) {
        this.ret_code_ = retCode;
    }

    public String toString() {
        return super.toString() + ", type = " + type_ + ", notification = " + notification_;
    }
}
