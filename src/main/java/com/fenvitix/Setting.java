/*
 * Holds twelve public String fields with no methods or logic; callers read and write them
 * directly.
 */
package com.fenvitix;

public class Setting {

    public String openID;
    public String nickname;
    public String sign;
    public String headimg;
    public String data;
    public String customParam1;
    public String customParam2;
    public String customParam3;
    public String customParam4;
    public String customParam5;
    public String lang;
    public String lvl;

}
