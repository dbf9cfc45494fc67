/*
 * With an INTLSDK activity present, passes the plugin name and version to IT.reportPlugin without
 * a channel or SDK version; otherwise it logs a warning.
 */
package com.fenvitix.common;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class TwitterUtil {
    public static final String TWITTER_CHANNEL = "INTLTwitter";
    public static final String TWITTER_Pugin = "INTLTwitter";

    public static void initialize(String tags) {
        if (INTLSDK.getActivity() != null) {
            IT.reportPlugin(TWITTER_Pugin, "1.7.00.77", null, null, tags);
        } else {
            INTLLog.w("[ " + tags + "] must execute INTLSDK.initialize() first !!!");
        }
    }
}
