/*
 * Builds self-help entries from a comma-separated config value of indexes into langKeys. Each kept
 * index becomes an entry whose title comes from INTLCustomer.getLanguageWithKey. A bad part is
 * logged and skipped without dropping the rest of the list.
 */
package com.fenvitix.bean;

import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.foundation.INTLLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelfHelpToolItemInfo {
    public String title;
    public int pageIndex;
    public SelfHelpToolItemInfo(String title, int pageIndex) {
        this.title = title;
        this.pageIndex = pageIndex;
    }

    /**
     * A key's position in this list is the number used in the config, so reordering it changes
     * what each configured number means.
     */
    private static final List<String> langKeys = Arrays.asList("deleteAccount", "downloadData", "withdrawPrivacyConsent", "withdrawUserAgreementConsent", "withdrawParentalConsent");

    public static List<SelfHelpToolItemInfo> getSelfHelpItems(){
        String ids = INTLConfig.getConfig("CUSTOMER_SELF_HELP_IDS","");
        String[] splits = ids.split(",");
        List<SelfHelpToolItemInfo> list = new ArrayList<>();
        for (String split : splits) {
            try {
                int index = Integer.parseInt(split);
                // Index 1 is dropped even when configured, so downloadData is never listed; for
                // example, "0,1,3" yields entries for 0 and 3 only.
                if (index!=1) {
                    String s = langKeys.get(index);
                    String title = INTLCustomer.getLanguageWithKey(s);
                    list.add(new SelfHelpToolItemInfo(title, index));
                }
            }catch (NumberFormatException | IndexOutOfBoundsException ex){
                INTLLog.w("CUSTOMER_SELF_HELP_IDS: Wrong Config");
            }
        }
        return list;
    }
}
