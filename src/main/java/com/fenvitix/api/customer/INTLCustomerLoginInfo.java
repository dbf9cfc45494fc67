/*
 * The player's record as the customer-service server returns it, filled from one JSON object
 * through the @JsonProp keys; INTLCustomerLoginResult carries it under customer_user_info_.
 */
package com.fenvitix.api.customer;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player as the customer-service server knows them.
 */
public class INTLCustomerLoginInfo extends JsonSerializable {
    @JsonProp("userid")
    public String userid;

    @JsonProp("final_language_")
    public String final_language_;

    @JsonProp("app_avatar_ai_")
    public String app_avatar_ai_;

    @JsonProp("app_avatar_man_")
    public String app_avatar_man_;

    @JsonProp("msg_time_out_state_")
    public int msg_time_out_state_;

    @JsonProp("authorizer_appid_")
    public String authorizer_appid_;

    /**
     * Takes an already parsed object rather than text, unlike INTLCustomerLoginResult, which takes
     * the whole reply as a string.
     */
    public INTLCustomerLoginInfo(JSONObject json) throws JSONException {
        super(json);
    }
}
