package com.fenvitix.api.customer;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat history after a sequence: Code 0, and the messages under Data's "msgs".
 */
public class INTLCustomerHistoryResult extends JsonSerializable {
    @JsonProp("Code")
    public int Code;

    @JsonProp("Data")
    public JSONObject Data;

    public INTLCustomerHistoryResult(String json) throws JSONException {
        super(json);
    }
}
