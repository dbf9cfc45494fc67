package com.fenvitix.api.customer;

import com.fenvitix.tools.json.JsonList;
import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;

import java.util.List;

/**
 * The help centre's FAQs of one language: all of them, the hot ones and the groups.
 */
public class INTLCustomerFaqList extends JsonSerializable {
    @JsonList("com.fenvitix.api.customer.INTLCustomerFaqInfo")
    @JsonProp("faqs")
    public List<INTLCustomerFaqInfo> faqs;

    @JsonList("com.fenvitix.api.customer.INTLCustomerFaqInfo")
    @JsonProp("hotfaqs")
    public List<INTLCustomerFaqInfo> hotfaqs;

    @JsonList("com.fenvitix.api.customer.INTLCustomerGroupInfo")
    @JsonProp("groups")
    public List<INTLCustomerGroupInfo> groups;

    public INTLCustomerFaqList(String json) throws JSONException {
        super(json);
    }
}
