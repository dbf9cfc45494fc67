package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;
import com.fenvitix.tools.json.JsonProp;

/**
 * A channel plug-in's login: the channel and the channel's own credentials as JSON.
 */
public class INTLAuthPluginResult extends INTLResult {
    @JsonProp("channel_")
    public String channel_;

    @JsonProp("channelid_")
    public int channelid_;

    @JsonProp("plugin_data_")
    public String plugin_data_;

    public INTLAuthPluginResult(int methodId) {
        super(methodId, 0);
    }

    public String toString() {
        return super.toString() + ", channel = '" + channel_ + "', channelID = " + channelid_ + ", pluginData = '" + plugin_data_ + "'";
    }
}
