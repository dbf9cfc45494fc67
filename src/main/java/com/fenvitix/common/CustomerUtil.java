/*
 * Once INTLSDK has an activity, passes this plugin's name and version with the caller's tags to
 * IT.reportPlugin; otherwise it only logs a warning.
 */
package com.fenvitix.common;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

public class CustomerUtil {
    public static final String CUSTOMER_CHANNEL = "INTLCustomer";

    public static void initialize(String tags) {
        if (INTLSDK.getActivity() != null) {
            IT.reportPlugin(CUSTOMER_CHANNEL, "1.7.00.77", null, null,tags);
        } else {
            INTLLog.w("[ " + tags + "] must execute INTLSDK.initialize() first !!!");
        }
    }
}
