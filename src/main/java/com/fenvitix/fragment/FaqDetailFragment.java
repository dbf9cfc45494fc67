/*
 * Shows one FAQ answer: init reads the FAQ id, title and service type from the fragment arguments,
 * render requests the HTML body through CustomerManager and lists similar FAQs from the cached
 * base info as underlined links. The faqId field is shared state: render skips work when it is
 * unchanged, the asynchronous body is applied only while it still matches, and votes and event
 * reports use it. Like and dislike share the actionSubmitted flag, which reset clears on every
 * render. Showing the fragment again re-runs init, and hiding it asks the activity to gc.
 */
package com.fenvitix.fragment;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitix.CustomerMainActivity;
import com.fenvitix.CustomerManager;
import com.fenvitix.DataCache;
import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.api.customer.INTLCustomerFaqInfo;
import com.fenvitix.api.customer.INTLCustomerSimilarFaqInfo;
import com.fenvitix.customer.R;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.listener.INetWorkListener;
import com.fenvitix.utils.FaqImageGetter;

import java.util.HashMap;
import java.util.List;

public class FaqDetailFragment extends BaseFragment {
    public final static String TAG = "FaqDetailFragment";
    private CustomerMainActivity parentActivity;
    private String faqId;
    /**
     * Set by renderInvokeZan and cleared by reset, so only one vote is handled per render.
     */
    private Boolean actionSubmitted = false;
    /**
     * Restored by showLastTitle when render returns early for a repeated or empty id.
     */
    private String lastTitle;// 弹回时候要的资料
    private TextView tvContent;
    private LinearLayout layoutFaqDetailSimilar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentActivity = (CustomerMainActivity) getActivity();
        return inflater.inflate(R.layout.fragment_faqdetail_land,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView unSolvedTextView = (TextView) view.findViewById(R.id.btnFaqDetailContact);
        // OR-ing keeps the existing paint flags and adds only the underline.
        unSolvedTextView.setPaintFlags(unSolvedTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        unSolvedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.transactionToChat();
                INTLCustomer.reportCustomerEvent("faq2ai", faqId);
            }
        });
        Button zanButton = (Button) view.findViewById(R.id.btnFaqDetailZan);
        zanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After either vote, both buttons are ignored until the next render calls reset.
                if (actionSubmitted)
                    return;
                // Type 1 selects the like text and active drawable; showAlert true makes them
                // visible.
                renderInvokeZan(1,true);
                INTLCustomer.reportCustomerEvent("faq_like", faqId);
            }
        });
        Button unZanButton = (Button) view.findViewById(R.id.btnFaqDetailUnan);
        unZanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionSubmitted)
                    return;
                renderInvokeZan(2,true);
                INTLCustomer.reportCustomerEvent("faq_dislike", faqId);
            }
        });
        tvContent = (TextView) getView().findViewById(R.id.tvFaqDetailContent);
        layoutFaqDetailSimilar = (LinearLayout) view.findViewById(R.id.layoutFaqDetailSimilar);
        // Runs after both view fields are set, because clearText and renderSimilarFaqs use them.
        init();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Re-reads the arguments; if a similar-FAQ link moved faqId to another id, the
            // argument id now differs, so the fragment goes back to the FAQ it was opened with.
            init();
        } else {
            parentActivity.gc();
        }
    }

    /**
     * Called at the start of every render, including early returns, so vote state is cleared
     * whenever the page is shown again.
     */
    private void reset() {
        View view = getView();
        actionSubmitted = false;
        ((Button) view.findViewById(R.id.btnFaqDetailZan)).setBackgroundDrawable(getResources().getDrawable(R.drawable.yzf_ic_zan));
        ((Button) view.findViewById(R.id.btnFaqDetailUnan)).setBackgroundDrawable(getResources().getDrawable(R.drawable.yzf_ic_unzan));
        TextView textView = (TextView) view.findViewById(R.id.tvFaqDetailZanText);
        textView.setVisibility(View.GONE);
    }

    private void clearText(){
        tvContent.setText("");
        layoutFaqDetailSimilar.removeAllViews();
    }

    /**
     * Missing arguments or keys fall back to "" and 0; an empty id makes render only restore the
     * title.
     */
    private void init() {
        String id = "";
        String title = "";
        String group_id = "";
        int serviceType = 0;
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            id = bundle.getString("faq_id", "");
            title = bundle.getString("title", "");
            group_id = bundle.getString("group_id", "");
            serviceType = bundle.getInt("service_type", 0);
        }
        render(id, title, group_id, serviceType);
        // Uses the field, not the local id, so an empty argument id reports the FAQ shown before,
        // or null if none was.
        INTLCustomer.reportCustomerEvent("faq_visit", faqId);
    }
    private void showLastTitle(){
        if(null == lastTitle || lastTitle.isEmpty())
            return;
        parentActivity.setHeaderTitle(lastTitle);
    }

    private void render(String id, String title, String group_id, int serviceType){
        reset();
        // 重复进入同一个页面时直接拦截，只恢复标题
        if(TextUtils.equals(faqId, id)) {
            showLastTitle();
            return;
        }
        // faqId is left unchanged here, so a later visit with the old id still counts as a repeat.
        if(id == null || id.isEmpty()) {
            showLastTitle();
            return;
        }
        // Without this, the previous body and similar links would stay visible until the new reply
        // arrives.
        clearText();// 换需要换页面，先重置text
        // Assigned before loadData, which captures it as the id that the reply must match.
        faqId = id;
        View view = getView();
        renderLocalLang(view,serviceType);
        loadData();
        lastTitle = title;
        parentActivity.setHeaderTitle(title);
        // Similar FAQs come from the cached "faqidmap", keyed by FAQ id; if any level is missing,
        // render ends with only the body request in flight.
        HashMap<String, Object> baseinfo = DataCache.getLocalBaseInfo();
        if (null != baseinfo && baseinfo.containsKey("faqidmap")) {
            HashMap<String, INTLCustomerFaqInfo> faqIdMap = (HashMap<String, INTLCustomerFaqInfo>) baseinfo.get("faqidmap");
            if (null == faqIdMap || !faqIdMap.containsKey(faqId)) {
                return;
            }
            INTLCustomerFaqInfo faqInfo = (INTLCustomerFaqInfo) faqIdMap.get(faqId);
            if (null == faqInfo)
                return;
            renderSimilarFaqs(faqInfo.similar_faqs, view);
        }
    }

    //获取远程页面内容
    private void loadData(){
        // The listener may be called off the UI thread, so the view update is posted to it. Only the
        // FAQ still shown gets its body, and a detached fragment renders nothing.
        final String requestedId = faqId;
        CustomerManager.getInstance().queryFaqContent(faqId,new INetWorkListener() {
            @Override
            public void onNetWorkNotify(final String data) {
                Activity activity = getActivity();
                if(null == activity) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example, open A and tap similar FAQ B before A's body arrives: A's
                        // reply finds faqId equal to "B" and is dropped.
                        if(requestedId.equals(faqId)) renderFaqContent(data);
                    }
                });
            }
        });
    }
    private void renderLocalLang(View view,int serviceType){
        LinearLayout llContactUs = (LinearLayout) view.findViewById(R.id.ll_contactUs);
        // Service type 0 hides the contact row; similar-FAQ links always pass 0, so FAQs reached
        // that way never show it.
        if(serviceType == 0){
            llContactUs.setVisibility(View.GONE);
        }else {
            TextView textViewContact = (TextView) view.findViewById(R.id.btnFaqDetailContact);
            textViewContact.setText(INTLCustomer.getLanguageWithKey("contactUs"));
            llContactUs.setVisibility(View.VISIBLE);
        }

        TextView tvFaqDetailHelpfull =  (TextView) view.findViewById(R.id.tvFaqDetailHelpfull);
        tvFaqDetailHelpfull.setText(INTLCustomer.getLanguageWithKey("helpGuides1"));
        TextView tvFaqDetailHelpfull2 =  (TextView) view.findViewById(R.id.tvFaqDetailHelpfull2);
        tvFaqDetailHelpfull2.setText(INTLCustomer.getLanguageWithKey("helpGuides2"));
    }

    private void renderFaqContent(String data){
        // A null reply leaves the body blank, as clearText left it.
        if(null == data){
            return;
        }

        try {
            // 可以把html 文件中的图片设为动态获取
            FaqImageGetter imgGetter = new FaqImageGetter(tvContent,getActivity());

            Spanned sp;

            // API 24 and up use the flags overload with legacy mode; older versions use the
            // two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                sp = Html.fromHtml(data, Html.FROM_HTML_MODE_LEGACY,imgGetter,null);
            } else {
                sp = Html.fromHtml(data, imgGetter, null);
            }

            tvContent.setText(sp);
        } catch (Throwable e){
            INTLLog.e(Log.getStackTraceString(e));
        }

    }

    /**
     * Public. With showAlert false it only sets the flag, which blocks both buttons with no
     * visible change; any type other than 1 is treated as dislike.
     */
    public void renderInvokeZan(int type,Boolean showAlert){
        actionSubmitted = true;
        View view = getView();
        if(showAlert){
            TextView textView = (TextView) view.findViewById(R.id.tvFaqDetailZanText);
            textView.setText(INTLCustomer.getLanguageWithKey(type == 1? "zanGuides":"unZanGuides"));
            textView.setVisibility(View.VISIBLE);
            ((Button) view.findViewById(type == 1? R.id.btnFaqDetailZan:R.id.btnFaqDetailUnan)).setBackgroundDrawable(getResources().getDrawable(type == 1? R.drawable.yzf_ic_zanactive:R.drawable.yzf_ic_unzanactive));
        }
    }

    //相似问题
    private void renderSimilarFaqs(List<INTLCustomerSimilarFaqInfo> faqs, View view){
        // Adds nothing; the container was already emptied by clearText.
        if (faqs == null || faqs.size() < 1)
            return;
        for(INTLCustomerSimilarFaqInfo similarFaqInfo : faqs){
            layoutFaqDetailSimilar.addView(createSimilarText(similarFaqInfo));
        }
    }


    private TextView createSimilarText(INTLCustomerSimilarFaqInfo similarFaqInfo){
        TextView tv = new TextView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The top margin separates the links from each other and from whatever sits above them.
        params.setMargins(0, getResources().getDimensionPixelSize(R.dimen.faqItemGaq),0,0);
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER_VERTICAL);

        tv.setTextColor(getResources().getColor(R.color.highlight_notice));
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setSingleLine(true);
        // Pixel size with the PX unit, so the dimension is not scaled a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.nicknameText));
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv.setGravity(Gravity.LEFT);
        tv.setText(similarFaqInfo.title);

        final String currentId = similarFaqInfo.id;
        final String title = similarFaqInfo.title;
        final String group_id = similarFaqInfo.group_id;
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renders in place, with no fragment transaction and no change to the arguments;
                // group_id is passed but render does not use it.
                render(currentId,title,group_id,0);
            }
        });
        return tv;
    }

}
