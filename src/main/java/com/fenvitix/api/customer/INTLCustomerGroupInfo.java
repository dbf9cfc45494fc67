/*
 * A help-centre FAQ group, read from one JSON object through its @JsonProp keys;
 * INTLCustomerFaqList holds a list of these under "groups".
 */
package com.fenvitix.api.customer;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLCustomerGroupInfo extends JsonSerializable {
    @JsonProp("id")
    public String id;

    @JsonProp("name")
    public String name;

    @JsonProp("desc")
    public String desc;

    @JsonProp("img")
    public String img;

    public INTLCustomerGroupInfo(JSONObject json) throws JSONException {
        super(json);
    }
}
