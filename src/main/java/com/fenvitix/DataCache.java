/*
 * Caches the FAQ list per language, in a form ready for display. create trims hot FAQs and groups
 * to fixed maximums, groups FAQs by group id, indexes them by id and by title, and stores all five
 * structures under the given language. getLocalBaseInfo reads the entry for the SDK's current
 * language and returns null when nothing was cached for it.
 */
package com.fenvitix;

import com.fenvitix.api.customer.INTLCustomerFaqInfo;
import com.fenvitix.api.customer.INTLCustomerFaqList;
import com.fenvitix.api.customer.INTLCustomerGroupInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataCache {
    public static final int MAX_HOT_FAQ_COUNT = 5;
    public static final int MAX_GROUP_COUNT = 6;

    /**
     * Map from language to a map with the keys hotfaqs, groups, faqmap, faqidmap and faqTitleMap.
     */
    static HashMap<String, HashMap<String, Object>> baseInfoMap = new HashMap<>();

    public static void create(INTLCustomerFaqList faqlistInfo, String lang) {
        if (faqlistInfo == null) return;

        if (faqlistInfo != null) {
            HashMap<String, List<INTLCustomerFaqInfo>> faqmap = new HashMap<>();
            HashMap<String, INTLCustomerFaqInfo> faqidmap = new HashMap<>();
            HashMap<String, INTLCustomerFaqInfo> faqTitleMap = new HashMap<>();


            List<INTLCustomerFaqInfo> hotfaqs = new ArrayList<>();
            int num = 0;
            // Keeps the first five hot FAQs in order, e.g. eight given yields the first five,
            // while the loop still walks the whole list.
            for (INTLCustomerFaqInfo faq : faqlistInfo.hotfaqs) {
                if (num < MAX_HOT_FAQ_COUNT) {
                    num++;
                    hotfaqs.add(faq);
                }
            }

            for (INTLCustomerFaqInfo faq : faqlistInfo.faqs) {
                if (!faqmap.containsKey(faq.group_id)) {
                    faqmap.put(faq.group_id, new ArrayList<INTLCustomerFaqInfo>());
                }

                faqmap.get(faq.group_id).add(faq);
                // When two FAQs share an id or a title, the later one replaces the earlier in that
                // index.
                faqidmap.put(faq.id, faq);
                faqTitleMap.put(faq.title, faq);
            }

            List<INTLCustomerGroupInfo> groups = new ArrayList<>();
            num = 0;
            for (INTLCustomerGroupInfo group : faqlistInfo.groups) {
                // Keeps at most the first six groups and stops at the limit.
                if (num >= MAX_GROUP_COUNT) break;

                groups.add(group);
                num++;
            }

            HashMap<String, Object> baseInfo = new HashMap<>();
            baseInfo.put("hotfaqs", hotfaqs);
            baseInfo.put("groups", groups);
            baseInfo.put("faqmap", faqmap);
            baseInfo.put("faqidmap", faqidmap);
            baseInfo.put("faqTitleMap", faqTitleMap);

            // Replaces any earlier entry for the same language.
            baseInfoMap.put(lang, baseInfo);
        }
    }

    public static HashMap<String, Object> getLocalBaseInfo() {
        String language = Customer.getSDKLanguage();
        return baseInfoMap.get(language);
    }

}
