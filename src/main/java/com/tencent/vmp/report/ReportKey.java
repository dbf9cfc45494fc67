/*
 * Gives report fields the numeric-string keys "0" to "21", so FPS maps to "5". The strings are
 * explicit, so reordering the constants does not change the keys that are sent.
 */
package com.tencent.vmp.report;

public enum ReportKey {
    BATTERY_TEMP("0"),
    MAIN_VERCODE("1"),
    SUB_VERCODE("2"),
    TIME_STAMP("3"),
    SCENE("4"),
    FPS("5"),
    FRAME_MISS("6"),
    FPS_TARGET("7"),
    MODEL_LEVEL("8"),
    EFFECT_LEVEL("9"),
    HD_MODEL("10"),
    USERS_COUNT("11"),
    NET_LATENCY("12"),
    RECORDING("13"),
    URGENT_SIGNAL("14"),
    SERVER_IP("15"),
    ROLE_STATUS("16"),
    CPU_RATE("17"),
    USED_MEM("18"),
    FREE_MEM("19"),
    ADJUST_TEMP("20"),
    MAP_ID("21");

    private String key;

    ReportKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return key;
    }
}
