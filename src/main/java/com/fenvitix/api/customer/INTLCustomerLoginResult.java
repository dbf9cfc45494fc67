/*
 * Parses the user-info reply text. Besides INTLResult's fields, it reads the nested
 * customer_user_info_ object into an INTLCustomerLoginInfo.
 */
package com.fenvitix.api.customer;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;

/**
 * The server's answer to the user-info query.
 */
public class INTLCustomerLoginResult extends INTLResult {
    @JsonProp("customer_user_info_")
    public INTLCustomerLoginInfo customer_user_info_;

    public INTLCustomerLoginResult(String json) throws JSONException {
        super(json);
    }
}
