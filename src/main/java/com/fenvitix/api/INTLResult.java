package com.fenvitix.api;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result of an SDK call: the method it answers, the SDK's code and message, and the code and
 * message of the third-party service behind it.
 */
public class INTLResult extends JsonSerializable {
    @JsonProp("method_id_")
    public int method_id_;

    @JsonProp("ret_code_")
    public int ret_code_;

    @JsonProp("ret_msg_")
    public String ret_msg_;

    @JsonProp("third_code_")
    public int third_code_;

    @JsonProp("third_msg_")
    public String third_msg_;

    @JsonProp("extra_json_")
    public String extra_json_;

    public INTLResult() {
    }

    public INTLResult(JSONObject json) throws JSONException {
        super(json);
    }

    public INTLResult(String json) throws JSONException {
        super(json);
    }

    public INTLResult(int methodId, int retCode) {
        this.method_id_ = methodId;
        this.ret_code_ = retCode;
    }

    public INTLResult(int methodId, int retCode, int thirdCode) {
        this(methodId, retCode);
        this.third_code_ = thirdCode;
    }

    public INTLResult(int methodId, int retCode, int thirdCode, String thirdMsg) {
        this(methodId, retCode, thirdCode);
        this.third_msg_ = thirdMsg;
    }

    /** A result whose method id the caller sets afterwards. */
    public INTLResult(int retCode, int thirdCode, String thirdMsg) {
        this.ret_code_ = retCode;
        this.third_code_ = thirdCode;
        this.third_msg_ = thirdMsg;
    }

    public String toString() {
        return "methodID = " + method_id_ + ", retCode = " + ret_code_ + ", retMsg = '" + ret_msg_
                + "', thirdCode = " + third_code_ + ", thirdMsg = '" + third_msg_ + "', extraJson = '" + extra_json_ + "'";
    }
}
