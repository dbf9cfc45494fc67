/*
 * JSON-mapped details of an available new version, as delivered to
 * INTLUpdateObserver.OnUpdateNewVersionInfoNotify. Each field binds to the JSON key named in its
 * @JsonProp.
 */
package com.fenvitix.api.update;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

public class INTLUpdateNewVersionInfo extends JsonSerializable {
    @JsonProp("methodID")
    public int method_id_;

    @JsonProp("action_type")
    public int action_type_;

    @JsonProp("version")
    public String version_;

    @JsonProp("game_defined_str")
    public String game_defined_str_;

    @JsonProp("new_version_type")
    public int new_version_type_;

    @JsonProp("need_download_size")
    public long need_download_size_;
}
