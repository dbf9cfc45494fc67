/*
 * JSON-mapped progress snapshot passed to OnUpdateProgressNotify. It holds the overall sizes and
 * progress, the current step and that step's progress, speed, remaining time and an error message,
 * each bound by @JsonProp.
 */
package com.fenvitix.api.update;

import com.fenvitix.tools.json.JsonProp;
import com.fenvitix.tools.json.JsonSerializable;

public class INTLUpdateProgress extends JsonSerializable {

    @JsonProp("methodID")
    public int method_id_;

    @JsonProp("total_size")
    public long total_size_;

    @JsonProp("finished_size")
    public long finished_size_;

    @JsonProp("total_progress")
    public double total_progress_;

    @JsonProp("speed")
    public long speed_;

    @JsonProp("error_msg")
    public String error_msg_;

    @JsonProp("update_step")
    public int update_step_;

    @JsonProp("step_progress")
    public double step_progress_;

    @JsonProp("remain_time")
    public int remain_time_;
}
