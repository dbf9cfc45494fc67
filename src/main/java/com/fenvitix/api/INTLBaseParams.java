package com.fenvitix.api;

/**
 * What the core hands a plug-in with each call: the request's sequence id, the method id of
 * core/INTLMethodID and the game's extra JSON.
 */
public class INTLBaseParams {
    public String seq_id_;
    public int method_id_;
    public String extra_json_;

    public INTLBaseParams(String seqId, int methodId, String extraJson) {
        this.seq_id_ = seqId;
        this.method_id_ = methodId;
        this.extra_json_ = extraJson;
    }

    public String toString() {
        return "seqID = " + seq_id_ + ", methodID = " + method_id_ + ", extraJson = " + extra_json_;
    }
}
