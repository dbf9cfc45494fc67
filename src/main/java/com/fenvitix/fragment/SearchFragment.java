/*
 * Lets the user search the FAQ titles cached in DataCache and open a match. init reads the
 * title-to-FAQ map, labels the cancel button and search box, shows the keyboard and attaches a
 * text watcher. Each edit calls createFaqView, which rebuilds the result list from the titles that
 * contain the typed text. Tapping a result passes that FAQ's ids to the activity's detail page,
 * and the footer's contact link opens chat.
 */
package com.fenvitix.fragment;

import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitix.CustomerMainActivity;
import com.fenvitix.DataCache;
import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.api.customer.INTLCustomerFaqInfo;
import com.fenvitix.customer.R;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.utils.KeyBoardUtils;

import java.util.HashMap;

public class SearchFragment extends BaseFragment {

    LinearLayout llSearchFaqGroup;
    EditText mEtSearch;
    /**
     * Maps each FAQ title to its FAQ, taken from the cache; the search matches against its keys.
     */
    HashMap<String, INTLCustomerFaqInfo> mFaqMap;

    private CustomerMainActivity parentActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentActivity = (CustomerMainActivity)getActivity();

        View view = inflater.inflate(R.layout.fragment_search, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden){
            parentActivity.gc();
        } else {
            // Running init again on show picks up any newer cached map and shows the keyboard
            // again.
            init();
        }
    }

    private void init() {
        HashMap<String, Object> localBaseInfo = DataCache.getLocalBaseInfo();
        if(localBaseInfo!=null){
            // Without the faqTitleMap key, mFaqMap keeps whatever it held before, possibly null,
            // and a null map makes searches show nothing.
            if (localBaseInfo.containsKey("faqTitleMap")) {
                mFaqMap = (HashMap<String, INTLCustomerFaqInfo>) localBaseInfo.get("faqTitleMap");
            }
        }
        llSearchFaqGroup = (LinearLayout) getView().findViewById(R.id.ll_searchFaq_group);
        TextView tvCancel = (TextView) getView().findViewById(R.id.tv_search_cancel);
        tvCancel.setText(INTLCustomer.getLanguageWithKey("cancel"));
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentActivity.doBack();
            }
        });
        final ImageView ivClear = (ImageView) getView().findViewById(R.id.iv_search_clear);

        try{
            mEtSearch = (EditText) getView().findViewById(R.id.et_search);
            mEtSearch.setHint(INTLCustomer.getLanguageWithKey("search"));
            KeyBoardUtils.showInput(getActivity(), mEtSearch);
            mEtSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear icon is visible only while there is text; emptying the box removes
                    // every result row and the footer.
                    ivClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                    if (s.toString().length() > 0) {
                        createFaqView(s.toString());
                    } else {
                        llSearchFaqGroup.removeAllViews();
                    }
                }
            });

            ivClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting empty text fires afterTextChanged, which clears the result list.
                    mEtSearch.setText("");
                    ivClear.setVisibility(View.GONE);
                }
            });
        } catch (Throwable t) {
            INTLLog.e(Log.getStackTraceString(t));
        }
    }

    private void createFaqView(final String keyword) {
        // With a null or empty map it returns before clearing, so any rows already on screen stay.
        if (mFaqMap == null || mFaqMap.size() == 0) {
            return;
        }
        llSearchFaqGroup.removeAllViews();
        int matches = 0;
        // Matching is a case-sensitive substring test on titles: keyword "pay" matches "Repayment"
        // but not "Payment". Rows follow HashMap iteration order, not any sort.
        for (final String key : mFaqMap.keySet()) {
            if (key.contains(keyword)) {
                matches = matches + 1;
                TextView txtFaq = new TextView(getContext());
                txtFaq.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.faqsItemHeight)));
                txtFaq.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                txtFaq.setTextColor(getResources().getColor(R.color.text_main));
                txtFaq.setPadding(getResources().getDimensionPixelSize(R.dimen.faqsItemPaddingLeft),0,getResources().getDimensionPixelSize(R.dimen.faqsItemPaddingRight),0);
                txtFaq.setSingleLine(true);
                // Size in scaled pixels, the default unit for this overload.
                txtFaq.setTextSize(15);
                txtFaq.setText(key);
                // setBackground needs API 16; older devices keep the default background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    txtFaq.setBackground(getActivity().getResources().getDrawable(R.drawable.yzf_selector_cardclick));
                }
                llSearchFaqGroup.addView(txtFaq);
                txtFaq.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        INTLCustomerFaqInfo faqInfo = mFaqMap.get(key);
                        bundle.putString("faq_id", faqInfo.id);
                        bundle.putString("title",  faqInfo.title);
                        bundle.putString("group_id",  faqInfo.group_id);
                        parentActivity.transactionToFaqDetail(bundle);
                        INTLCustomer.reportCustomerEvent("search2faq", faqInfo.id);
                    }
                });
            }
        }
        // The footer with the notice text and underlined contact link is added only after at least
        // one matching row; with no matches the list stays empty.
        if (matches > 0) {
            View bottomLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_search_bottom, null, false);
            TextView tvContact = (TextView) bottomLayout.findViewById(R.id.tv_search_contactUs);
            TextView tvNotice = (TextView) bottomLayout.findViewById(R.id.tv_search_notice);
            tvNotice.setText(INTLCustomer.getLanguageWithKey("searchNoResult"));
            tvContact.setText(INTLCustomer.getLanguageWithKey("contactUs"));
            tvContact.setPaintFlags(tvContact.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            tvContact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    parentActivity.transactionToChat();
                    INTLCustomer.reportCustomerEvent("search2ai","");
                }
            });
            llSearchFaqGroup.addView(bottomLayout);
        }
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // Removes this fragment from its manager; commitAllowingStateLoss lets the commit go
        // through even after the activity's state has been saved.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        super.onDestroyView();
    }
}
