/*
 * Lists the FAQs of one group: init reads the group id and name from the arguments, sets the
 * header title and builds one tappable row per FAQ from the cached "faqmap" in DataCache. Tapping
 * a row packs the FAQ's id, title, group id and service type into a Bundle, under the keys
 * FaqDetailFragment.init reads, and passes it to the activity. groupId and lastTitle survive hide
 * and show, so showing the same group again only restores the title. Hiding asks the activity to
 * gc.
 */
package com.fenvitix.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitix.CustomerMainActivity;
import com.fenvitix.DataCache;
import com.fenvitix.api.customer.INTLCustomerFaqInfo;
import com.fenvitix.customer.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FaqListFragment extends BaseFragment {
    public final static String TAG = "FaqListFragment";
    private CustomerMainActivity parentActivity;
    private String groupId;
    /**
     * Put back in the header by showLastTitle when init returns early.
     */
    private String lastTitle;// 弹回时候要的资料

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentActivity = (CustomerMainActivity) getActivity();
        return inflater.inflate(R.layout.fragment_faqs_land,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            parentActivity.gc();
        } else {
            init();
        }
    }

    private void showLastTitle(){
        if(null == lastTitle || lastTitle.isEmpty())
            return;
        parentActivity.setHeaderTitle(lastTitle);
    }

    private void init() {
        String id = "";
        String name = "";
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            id = bundle.getString("group_id", "");
            name = bundle.getString("name", "");
            bundle.getString("desc", "");
        }

        // 重复进入同一个页面时直接拦截，只恢复标题
        if(groupId == id) {
            showLastTitle();
            return;
        }
        // Stored before the emptiness check, so an empty id also becomes the remembered group.
        groupId = id;

        if(groupId == null || groupId.isEmpty()) {
            showLastTitle();
            return;
        }

        View view = getView();
        lastTitle = name;
        parentActivity.setHeaderTitle(name);
        HashMap<String, Object> baseinfo = DataCache.getLocalBaseInfo();
        ArrayList<INTLCustomerFaqInfo> faqs = null;
        // If the cache, its "faqmap" or the group entry is missing, faqs stays null and render
        // only clears the panel.
        if (null != baseinfo && baseinfo.containsKey("faqmap")) {
            HashMap<String, ArrayList<INTLCustomerFaqInfo>> faqMap = (HashMap<String, ArrayList<INTLCustomerFaqInfo>>) baseinfo.get("faqmap");
            if (null != faqMap && faqMap.containsKey(groupId)) {
                faqs = (ArrayList<INTLCustomerFaqInfo>) faqMap.get(groupId);
            }
        }
        render(faqs,view);
    }

    private void render(ArrayList<INTLCustomerFaqInfo> faqs, View view){
        LinearLayout layoutPanel = (LinearLayout) view.findViewById(R.id.layoutFaqListPanel);
        // Cleared first, so a new group's rows replace the old ones instead of being appended.
        layoutPanel.removeAllViews();
        if (faqs == null || faqs.size() < 1)
            return;
        for(INTLCustomerFaqInfo faqInfo : faqs){
            layoutPanel.addView(createFaqText(faqInfo));
        }
    }

    private TextView createFaqText(INTLCustomerFaqInfo faqInfo){
        TextView tv = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.faqsItemHeight));
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        Drawable drawable = getResources().getDrawable(R.drawable.yzf_ic_arow);
        // setCompoundDrawables draws the drawable with the bounds already set on it, so without
        // setBounds the arrow would not appear.
        drawable.setBounds(0,0, getResources().getDimensionPixelSize(R.dimen.arrowIconWidth), getResources().getDimensionPixelSize(R.dimen.arrowIconHeight));
        tv.setCompoundDrawables(null,null,drawable,null);
        tv.setTextColor(getResources().getColor(R.color.text));
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setPadding(getResources().getDimensionPixelSize(R.dimen.faqsItemPaddingLeft),0,getResources().getDimensionPixelSize(R.dimen.faqsItemPaddingRight),0);
        tv.setSingleLine(true);
        // Pixel size with the PX unit, so the dimension is not scaled a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.nicknameText));
        tv.setText(faqInfo.title);

        final String faqId = faqInfo.id;
        final String title = faqInfo.title;
        final String group_id = faqInfo.group_id;
        final int serviceType = faqInfo.service_type;

        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These keys and types match what FaqDetailFragment.init reads; a missing key
                // would fall back to "" or 0 there.
                Bundle bundle = new Bundle();
                bundle.putString("faq_id", faqId);
                bundle.putString("title", title);
                bundle.putString("group_id", group_id);
                bundle.putInt("service_type", serviceType);
                parentActivity.transactionToFaqDetail(bundle);
            }
        });
        return tv;
    }

}
