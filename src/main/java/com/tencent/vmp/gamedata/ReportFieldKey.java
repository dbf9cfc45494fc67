/*
 * Maps fields to the JSON key strings used in the Huawei payloads.
 */
package com.tencent.vmp.gamedata;

public enum ReportFieldKey {
    SCENEID("sceneId"),
    LEVEL("level"),
    FPS("fps"),
    OBJECTCOUNT("objectCount"),
    EFFECT("effect"),
    SAFEPOWERMODE("safePowerMode"),
    LATENCY("latency"),
    /**
     * Its key string is "apply", the same as PerfFieldKey.APPLY, so thread payloads share one
     * shape.
     */
    APPLYLEVEL("apply"),
    TIMETYPE("timeType"),
    TIMEVALUE("time"),
    THREADTID("tid");



    ReportFieldKey(String key) {
        this.key = key;
    }

    private String key;

    public String getKey() {
        return key;
    }


}
