/*
 * Integer identifiers for results, in the same hundred-number blocks as INTLMethodID. A method and
 * its result often share a number, such as 1101 for customer launch UI and customer result, or 703
 * for device level. Every value in this class is distinct.
 */
package com.fenvitix.core;

public class INTLObserverID {
    /**
     * 101~199 for auth results
     */
    public static final int INTL_OBSERVER_ID_AUTH_RESULT = 101;
    public static final int INTL_OBSERVER_ID_AUTH_BASE_RESULT = 102;
    public static final int INTL_OBSERVER_ID_AUTH_REALNAME = 103;
    public static final int INTL_OBSERVER_ID_AUTH_WAKE_UP = 104;
    public static final int INTL_OBSERVER_ID_AUTH_LOGOUT_PLUGIN = 105;// 退出插件
    public static final int INTL_OBSERVER_ID_AUTH_LOGIN_PLUGIN = 106;// 登录插件
    /**
     * Account results take 107, directly after the login plugin's 106.
     */
    public static final int INTL_OBSERVER_ID_AUTH_ACCOUNT_RESULT = 107;
    /**
     * The ID token result is 108, while the ID token query in INTLMethodID is 130.
     */
    public static final int INTL_OBSERVER_ID_AUTH_ID_TOKEN_RESULT = 108;
    /**
     * 201~299 for friend/share
     */
    public static final int INTL_OBSERVER_ID_FRIEND_BASE_RESULT = 201;
    public static final int INTL_OBSERVER_ID_FRIEND_QUERY_FRIEND_RESULT = 202;
    /**
     * 301~399 for webview
     */
    public static final int INTL_OBSERVER_ID_WEBVIEW_RESULT = 301;
    public static final int INTL_OBSERVER_ID_WEBVIEW_JS_SHARE = 302;
    /**
     * 401~499 for push
     */
    public static final int INTL_OBSERVER_ID_PUSH_BASE_RESULT = 401;
    public static final int INTL_OBSERVER_ID_PUSH_RECEIVE_NOTIFICATION_RESULT = 402;
    /**
     * 501~599 for notice
     */
    public static final int INTL_OBSERVER_ID_NOTICE_RESULT = 501;
    /**
     * 601~699 for tools
     */
    public static final int INTL_OBSERVER_ID_TOOLS_RESULT = 601;
    /**
     * 701~799 for analytics
     */
    public static final int INTL_OBSERVER_ID_ANALYTICS_CRASH_EXTRA_MESSAGE = 701;
    /**
     * Takes 703 and leaves 702 unused, the same as in INTLMethodID.
     */
    public static final int INTL_OBSERVER_ID_DEVICE_LEVEL = 703;
    /**
     * 901~999 for compliance
     */
    public static final int INTL_OBSERVER_ID_COMPLIANCE_RESULT = 901;
    /**
     * Compliance holds 901 and 902, a block with no counterpart in INTLMethodID.
     */
    public static final int INTL_OBSERVER_ID_COMPLIANCE_CREDITCARD_CHECKOUT = 902;
    /**
     * 1101 for customer result
     */
    public static final int INTL_OBSERVER_ID_CUSTOMER_RESULT = 1101;
    /**
     * 1201 for LBS reuslt
     */
    public static final int INTL_OBSERVER_ID_LBS_RESULT = 1201;

    /**
     * 1301~1399 for extend reuslt
     */
    public static final int INTL_OBSERVER_ID_EXTEND_RESULT = 1301;
    /**
     * The DNS result at 1401 has no block comment, the same as in INTLMethodID.
     */
    public static final int INTL_OBSERVER_ID_DNS_RESULT = 1401;
}
