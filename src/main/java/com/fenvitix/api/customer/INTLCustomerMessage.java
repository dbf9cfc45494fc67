package com.fenvitix.api.customer;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;

/**
 * A chat message. Content is text, or a JSON object for cards (a rating request holds sessionid and
 * result). MsgTime is in seconds. The failed flag is local: a send the server did not take.
 */
public class INTLCustomerMessage extends JsonSerializable {
    @JsonProp("MsgId")
    public String MsgId;

    @JsonProp("GroupId")
    public String GroupId;

    @JsonProp("FromType")
    public String FromType;

    @JsonProp("MsgType")
    public String MsgType;

    @JsonProp("From")
    public String From;

    @JsonProp("To")
    public String To;

    @JsonProp("MsgTime")
    public int MsgTime;

    @JsonProp("Content")
    public Object Content;

    @JsonProp("KfPicUrl")
    public String KfPicUrl;

    @JsonProp("KfVoiceUrl")
    public String KfVoiceUrl;

    @JsonProp("KfVideoUrl")
    public String KfVideoUrl;

    @JsonProp("MediaId")
    public String MediaId;

    @JsonProp("Event")
    public String Event;

    private boolean failed;

    public INTLCustomerMessage() {
    }

    public INTLCustomerMessage(String json) throws JSONException {
        super(json);
    }

    public String getMsgId() {
        return MsgId;
    }

    public String getMsgType() {
        return MsgType;
    }

    public String getFromType() {
        return FromType;
    }

    public int getMsgTime() {
        return MsgTime;
    }

    public Object getContent() {
        return Content;
    }

    public String getKfPicUrl() {
        return KfPicUrl;
    }

    public boolean getFailed() {
        return failed;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }

    public String toJSONString() {
        return toJSONObject().toString();
    }
}
