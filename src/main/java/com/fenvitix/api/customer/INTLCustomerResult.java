/*
 * Result type for the customer API that adds msg_type_, bound to JSON key "msg_type_", to the
 * common INTLResult fields, and appends it in toString.
 */
package com.fenvitix.api.customer;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLCustomerResult extends INTLResult {

    @JsonProp("msg_type_")
    public int msg_type_;

    public INTLCustomerResult() {}

    /**
     * Sets only the return code; msg_type_ keeps Java's default of 0.
     */
    public INTLCustomerResult(int ret_code_) {
        this.ret_code_ = ret_code_;
    }

    public INTLCustomerResult(JSONObject o) throws JSONException {
        super(o);
    }

    public INTLCustomerResult(String json) throws JSONException {
        super(json);
    }

    public String toString() {
        String res = super.toString() + ", msgType = " + msg_type_ + "'";
        return res;
    }
}
