package com.fenvitix.api.customer;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;

/**
 * The server's answer to a sent message: result 0 when it took it.
 */
public class INTLCustomerSendMsgResponse extends JsonSerializable {
    @JsonProp("result")
    public int result;

    public INTLCustomerSendMsgResponse(String json) throws JSONException {
        super(json);
    }
}
