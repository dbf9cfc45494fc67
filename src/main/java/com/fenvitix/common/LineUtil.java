/*
 * Lazily creates one shared LineApiClient from the configured channel ID once an INTLSDK activity
 * exists. It also reports the plugin with a fixed SDK version string on every such call. Config
 * lookups supply defaults, so absent keys give an empty ID or an enabled version check.
 */
package com.fenvitix.common;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;

public class LineUtil {
    /**
     * Stays null until initialize runs with an activity and a non-empty channel ID.
     */
    public static LineApiClient lineApiClient = null;

    public static final int INTL_LINE_CHANNELID = 14;
    public static final String INTL_LINE_CHANNEL = "Line";
    public static final String INTL_LINE_PLUGIN = "INTLLine";

    public static final String LINE_CHANNEL_APPID = "LINE_CHANNEL_ID";
    public static final String LINE_CHECK_SDK_VERSION_ENABLE = "LINE_CHECK_SDK_VERSION_ENABLE";

    public static String getLineChannelID()
    {
        return INTLConfig.getConfig(LINE_CHANNEL_APPID,"");
    }

    public static boolean checkSDKVersionIsEnable()
    {
        return INTLConfig.getConfig(LINE_CHECK_SDK_VERSION_ENABLE,true);
    }
    public static String getLineSDKVersion(String tags) {
        String lineSDKVersion = "";
        try {
            lineSDKVersion = "5.4.0";
        } catch (Exception e) {
            INTLLog.e("[ " + tags + " ] catch exception : " + e.getMessage());
            lineSDKVersion = "";
        }
        return lineSDKVersion;
    }

    public static void initialize(String tags) {
        if (INTLSDK.getActivity() != null) {
            // The client is built only once, so a later call with a changed channel ID keeps the
            // first client.
            if (lineApiClient == null) {
                // With an empty ID no client is built, so a later call tries again and can succeed
                // once the config holds an ID.
                if (EmptyUtils.isEmpty(getLineChannelID())) {
                    INTLLog.i("[ " + tags + " ] config LINE_CHANNEL_ID is empty !");
                }else
                {
                    INTLLog.i("[ " + tags + " ] LINE_CHANNEL_ID is " + getLineChannelID());
                    lineApiClient = new LineApiClientBuilder(INTLSDK.getActivity(),getLineChannelID()).build();
                }
            }

            // The plugin is reported whether or not a client was built.
            IT.reportPlugin(INTL_LINE_PLUGIN, "1.7.00.77", INTL_LINE_CHANNEL, getLineSDKVersion(tags), tags);
        } else {
            INTLLog.e("[ " + tags + " ]must execute INTLSDK.initialize() first !!!");
        }
    }
}
