/*
 * A FAQ listed as similar to another, read from one JSON object with only its id, title and group
 * id; INTLCustomerFaqInfo keeps these in similar_faqs.
 */
package com.fenvitix.api.customer;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLCustomerSimilarFaqInfo extends JsonSerializable {
    @JsonProp("id")
    public String id;

    @JsonProp("title")
    public String title;

    @JsonProp("group_id")
    public String group_id;

    public INTLCustomerSimilarFaqInfo(JSONObject json) throws JSONException {
        super(json);
    }
}
