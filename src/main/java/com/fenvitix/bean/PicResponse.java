/*
 * Response record with two int fields and one String field, each tagged with its JSON key;
 * building it from JSON is left to JsonSerializable and may throw JSONException.
 */
package com.fenvitix.bean;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PicResponse extends JsonSerializable {
    @JsonProp(value = "result")
    public int result;

    @JsonProp(value = "code")
    public int code;

    @JsonProp(value = "KfPicUrl")
    public String KfPicUrl;

    /**
     * The no-argument constructor leaves result and code at 0 and KfPicUrl null.
     */
    public PicResponse(){}

    public PicResponse(String jsonStr) throws JSONException{
        super(jsonStr);
    }
    public PicResponse(JSONObject jsonObject) throws JSONException{
        super(jsonObject);
    }
}
