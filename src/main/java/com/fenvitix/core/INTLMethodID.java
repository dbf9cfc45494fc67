/*
 * Integer identifiers for method calls, grouped in blocks of one hundred as the block comments
 * mark. Updates (1001 to 1003) and DNS (1401) sit outside any marked block. No two constants share
 * a value. Because these are compile-time constants, code using them embeds the number and must be
 * recompiled after a change.
 */
package com.fenvitix.core;

public class INTLMethodID {
    /**
     * 101~199 for auth plugins
     */
    public static final int INTL_METHOD_ID_AUTH_AUTOLOGIN = 101;
    /**
     * Auth IDs continue without gaps from 101 through 125.
     */
    public static final int INTL_METHOD_ID_AUTH_LOGIN = 102;
    public static final int INTL_METHOD_ID_AUTH_BIND = 103;
    public static final int INTL_METHOD_ID_AUTH_GET_AUTH_RESULT = 104;
    public static final int INTL_METHOD_ID_AUTH_SWITCH_USER = 105;// 切换用户
    public static final int INTL_METHOD_ID_AUTH_QUERY_USER_INFO = 106;
    public static final int INTL_METHOD_ID_AUTH_LOGOUT = 107;
    public static final int INTL_METHOD_ID_AUTH_LOGIN_WITH_CONFIRM_CODE = 108;
    public static final int INTL_METHOD_ID_AUTH_WAKEUP = 109;
    public static final int INTL_METHOD_ID_AUTH_SCHEME = 110;
    public static final int INTL_METHOD_ID_AUTH_RESET_GUEST = 111;
    public static final int INTL_METHOD_ID_AUTH_QUERY_CAN_BIND = 112;
    public static final int INTL_METHOD_ID_AUTH_QUERY_ACTIVE_USER = 113;
    public static final int INTL_METHOD_ID_AUTH_SHOW_ACCOUNT_PICKER = 114;
    public static final int INTL_METHOD_ID_AUTH_CHECK_ACTIVE_USER = 115;
    public static final int INTL_METHOD_ID_AUTH_NEED_REFRESH_USER = 116;
    public static final int INTL_METHOD_ID_AUTH_REQUEST_VERIFY_CODE = 117;
    public static final int INTL_METHOD_ID_AUTH_RESET_PASSWORD = 118;
    public static final int INTL_METHOD_ID_AUTH_MODIFY_ACCOUNT = 119;
    public static final int INTL_METHOD_ID_AUTH_LOGIN_WITH_CODE = 120;
    public static final int INTL_METHOD_ID_AUTH_QUERY_REGISTER_STATUS = 121;
    public static final int INTL_METHOD_ID_AUTH_QUERY_VERIFY_CODE_STATUS = 122;
    public static final int INTL_METHOD_ID_AUTH_QUERY_IS_RECEIVE_EMAIL = 123;
    public static final int INTL_METHOD_ID_AUTH_REGISTER = 124;
    public static final int INTL_METHOD_ID_AUTH_MODIFY_PROFILE = 125;

    /**
     * Set apart from the run above but still inside the 101~199 auth block; the matching ID token
     * result in INTLObserverID is 108.
     */
    public static final int INTL_METHOD_ID_QUERY_ID_TOKEN = 130;
    /**
     * 201~299 for social plugins
     */
    public static final int INTL_METHOD_ID_FRIEND_SHARE = 201;
    public static final int INTL_METHOD_ID_FRIEND_SEND_MESSAGE = 202;
    public static final int INTL_METHOD_ID_FRIEND_QUERY_FRIENDS = 203;

    /**
     * 301~399 for gui plugins
     */
    public static final int INTL_METHOD_ID_WEBVIEW_CLOSE_URL = 301;
    public static final int INTL_METHOD_ID_WEBVIEW_GET_ENCRYPT_URL = 302;
    public static final int INTL_METHOD_ID_WEBVIEW_JS_CALL = 303;
    public static final int INTL_METHOD_ID_WEBVIEW_JS_SHARE = 304;
    public static final int INTL_METHOD_ID_WEBVIEW_JS_SEND_MESSAGE = 305;
    /**
     * 401~499 for push plugins
     */
    public static final int INTL_METHOD_ID_PUSH_REGISTER = 401;
    /**
     * Push IDs run without gaps from 401 to 411, including the show, click and account entries
     * below the callback.
     */
    public static final int INTL_METHOD_ID_PUSH_UNREGISTER = 402;
    public static final int INTL_METHOD_ID_PUSH_SET_TAG = 403;
    public static final int INTL_METHOD_ID_PUSH_DELETE_TAG = 404;
    public static final int INTL_METHOD_ID_PUSH_ADD_LOCAL_NOTIFICATION = 405;
    public static final int INTL_METHOD_ID_PUSH_CLEAR_LOCAL_NOTIFICATIONS = 406;
    public static final int INTL_METHOD_ID_PUSH_NOTIFICATION_CALLBACK = 407;

    public static final int INTL_METHOD_ID_PUSH_NOTIFICATION_SHOW = 408;

    public static final int INTL_METHOD_ID_PUSH_NOTIFICATION_CLICK = 409;


    public static final int INTL_METHOD_ID_PUSH_SET_ACCOUNT = 410;

    public static final int INTL_METHOD_ID_PUSH_DELETE_ACCOUNT = 411;
    /**
     * 501~599 for notice plugins
     */
    public static final int INTL_METHOD_ID_NOTICE_REQUEST_DATA = 501;

    /**
     * 601~699 for tools plugins
     */
    public static final int INTL_METHOD_ID_TOOLS_OPEN_DEEP_LINK = 601;
    /**
     * The tools block uses only 601 and 602.
     */
    public static final int INTL_METHOD_ID_TOOLS_CONVERT_SHORT_URL = 602;

    /**
     * 701~799 for analytics plugins
     */
    public static final int INTL_METHOD_ID_ANALYTICS_CRASH_EXTRA_MESSAGE = 701;
    /**
     * Device level takes 703, so 702 is unused in this block; INTLObserverID uses 703 as well.
     */
    public static final int INTL_METHOD_ID_DEVICE_LEVEL = 703;

    /**
     * The three update IDs have no block comment of their own; the UDPATE spelling is part of each
     * constant's name and must be used as it stands.
     */
    public static final int INTL_METHOD_ID_UDPATE_NEW_VERSION_INFO = 1001;
    public static final int INTL_METHOD_ID_UDPATE_PROGRESS = 1002;
    public static final int INTL_METHOD_ID_UDPATE_RESULT = 1003;
    /**
     * 1101 ~ 1199 for customer plugin
     */
    public static final int INTL_METHOD_ID_CUSTOMER_LAUNCH_UI = 1101;
    /**
     * 1201 ~ 1299 for lbs
     */
    public static final int INTL_METHOD_ID_LBS_REQUEST_IPINFO = 1201;

    /**
     * 1301 ~ 1399 for extend
     */
    public static final int INTL_METHOD_ID_EXTEND_INVOKE = 1301;

    /**
     * Like 1101, 1201 and 1301 above, this number is shared with a result ID in INTLObserverID.
     */
    public static final int INTL_METHOD_ID_DNS_QUERY_IP_BY_HOST = 1401;
}
