package com.fenvitix;

import com.fenvitix.api.customer.INTLCustomerLoginInfo;

/**
 * The help centre's player: the game's Setting (its lang is the screens' language) and the
 * server's user info once loaded.
 */
public class Customer {
    public static Setting cfg = new Setting();

    private static INTLCustomerLoginInfo loginResultInfo;

    public static Setting getSetting() {
        return cfg;
    }

    public static String getSDKLanguage() {
        return cfg.lang;
    }

    public static synchronized INTLCustomerLoginInfo getLoginResultInfo() {
        return loginResultInfo;
    }

    public static synchronized void setLoginResultInfo(INTLCustomerLoginInfo info) {
        loginResultInfo = info;
    }
}
