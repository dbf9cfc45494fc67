/*
 * Maps report items to the numeric string keys used in the vivo payloads. Key "4" is not assigned
 * to any constant.
 */
package com.tencent.vmp.gamedata;

public enum ReportItemKey {
    GAMEVERSION("1"),
    SCENE("2"),
    FPS("3"),
    MODELQUALITY("5"),
    PICQUALITY("6"),
    VISIBLEPLAYER("7"),
    NETDELAY("8"),
    GAMERESULT("9"),
    SYSTEMINFO("10"),
    APPLYLEVEL("11"),
    TIMETYPE("12"),
    TIMEVALUE("13"),
    THREADID("14"),
    THREADSTATUS("15"),
    /**
     * OTHERINFO is the highest key, "16".
     */
    OTHERINFO("16");


    ReportItemKey(String key) {
        this.key = key;
    }

    private String key;

    public String getKey() {
        return key;
    }
}
