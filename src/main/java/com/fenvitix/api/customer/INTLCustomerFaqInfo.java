package com.fenvitix.api.customer;

import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A FAQ: its group, the platform it is for (1 is not this one), whether it is a notice, and
 * whether its page offers contact with an agent (service_type other than 0).
 */
public class INTLCustomerFaqInfo extends JsonSerializable {
    @JsonProp("id")
    public String id;

    @JsonProp("title")
    public String title;

    @JsonProp("group_id")
    public String group_id;

    @JsonProp("platform")
    public int platform;

    @JsonProp("notice")
    public int notice;

    @JsonProp("service_type")
    public int service_type;

    @JsonList("com.fenvitix.api.customer.INTLCustomerSimilarFaqInfo")
    @JsonProp("similar_faqs")
    public List<INTLCustomerSimilarFaqInfo> similar_faqs;

    public INTLCustomerFaqInfo(JSONObject json) throws JSONException {
        super(json);
    }
}
