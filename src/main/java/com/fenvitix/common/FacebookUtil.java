/*
 * Initializes the Facebook SDK once an INTLSDK activity exists, using the app ID from config. It
 * then passes plugin, channel and SDK version details to IT.reportPlugin.
 */
package com.fenvitix.common;

import com.facebook.FacebookSdk;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class FacebookUtil {

    public static final int FACEBOOK_CHANNELID = 4;
    public static final String FACEBOOK_CHANNEL = "Facebook";
    public static final String FACEBOOK_PLUGIN = "INTLFacebook";
    static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";

    public static void initialize(String tags) {
        if (INTLSDK.getActivity() != null) {
            // An SDK that is already initialized is left as it is, but the report below still runs
            // on every call made while an activity exists.
            if (!FacebookSdk.isInitialized()) {
                String fbAppId = INTLConfig.getConfig(FACEBOOK_APP_ID, "");
                INTLLog.i("[ " + tags + " ] facebook app id : " + fbAppId);
                // The ID is set before sdkInitialize so it is in place when the SDK starts; a
                // missing config key passes an empty string.
                FacebookSdk.setApplicationId(fbAppId);
                FacebookSdk.sdkInitialize(INTLSDK.getActivity().getApplicationContext());
            } else {
                INTLLog.w("[ " + tags + " ] Facebook has init, not need to init again");
            }
            IT.reportPlugin(FACEBOOK_PLUGIN, "1.7.01.77", FACEBOOK_CHANNEL, FacebookSdk.getSdkVersion(), tags);
        } else {
            INTLLog.w("[ " + tags + "] must execute INTLSDK.initialize() first !!!");
        }
    }
}
