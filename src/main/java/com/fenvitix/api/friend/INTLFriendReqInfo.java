package com.fenvitix.api.friend;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the game asks a friend plug-in to share or send. Text fields the game leaves out are empty.
 */
public class INTLFriendReqInfo extends JsonSerializable {
    @JsonProp("type_")
    public int type_;

    @JsonProp("title_")
    public String title_ = "";

    @JsonProp("description_")
    public String description_ = "";

    @JsonProp("link_")
    public String link_ = "";

    @JsonProp("image_path_")
    public String image_path_ = "";

    @JsonProp("media_path_")
    public String media_path_ = "";

    @JsonProp("extra_json_")
    public String extra_json_ = "";

    public INTLFriendReqInfo() {
    }

    public INTLFriendReqInfo(String json) throws JSONException {
        readJson(new JSONObject(json));
    }

    public String toString() {
        return toJSONObject().toString();
    }
}
