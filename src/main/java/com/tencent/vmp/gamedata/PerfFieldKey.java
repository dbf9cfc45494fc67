/*
 * Maps each field to the JSON key string used in the Oppo, Xiaomi and Samsung payloads.
 */
package com.tencent.vmp.gamedata;

public enum  PerfFieldKey {
    SCENEID("sceneId"),
    FPS("fps"),
    APPLY("apply"),
    LOADLEVEL("loadLevel"),
    /**
     * The player count is sent under the key "player".
     */
    USERCOUNT("player"),
    THREADTID("tid");

    PerfFieldKey(String value) {
        this.value = value;
    }

    private String value;

    public String getKey() {
        return value;
    }
}
