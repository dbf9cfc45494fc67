/*
 * Lists the self-help tools as tappable rows under a localized section title, and each row opens
 * its page through INTLCustomer. render clears the panel and adds one row per item from
 * SelfHelpToolItemInfo.getSelfHelpItems(). It runs both when the view is created and each time the
 * fragment is shown again.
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
import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.bean.SelfHelpToolItemInfo;
import com.fenvitix.customer.R;

import java.util.List;

public class SelfHelpToolFragment extends BaseFragment {
    private CustomerMainActivity parentActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentActivity = (CustomerMainActivity)getActivity();

        View view = inflater.inflate(R.layout.fragment_self_help_tool_land, container, false);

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
            // Rebuilding on show does not duplicate rows, because render clears the panel first.
            init();
        }
    }

    private void init() {
        render();
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // Removes itself from its manager before the view is torn down, allowing state loss.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        super.onDestroyView();
    }

    private void render() {
        LinearLayout layoutToolsPanel = (LinearLayout)getView().findViewById(R.id.layoutToolsPanel);
        TextView tvSelfHelpSectionTitle = (TextView)getView().findViewById(R.id.tvSelfHelpSectionTitle);
        tvSelfHelpSectionTitle.setText(INTLCustomer.getLanguageWithKey("dataSubjectRights"));
        // Cleared before adding, so each call leaves exactly one row per item currently returned.
        layoutToolsPanel.removeAllViews();
        List<SelfHelpToolItemInfo> itemInfos = SelfHelpToolItemInfo.getSelfHelpItems();
        for(SelfHelpToolItemInfo selfHelpToolItemInfo : itemInfos) {
            layoutToolsPanel.addView(createSelfHelpItem(selfHelpToolItemInfo));
        }
    }

    /**
     * Each row is a fixed-height, single-line TextView with a trailing arrow; the title is
     * ellipsized at the end and sized in pixels from the nickname text dimension.
     */
    private TextView createSelfHelpItem(final SelfHelpToolItemInfo info) {
        TextView txtFaq = new TextView(getContext());
        txtFaq.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.faqsItemHeight)));
        txtFaq.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

        Drawable ic_arrow = getResources().getDrawable(R.drawable.yzf_ic_arow);
        ic_arrow.setBounds(0, 0,
                getResources().getDimensionPixelSize(R.dimen.arrowIconWidth),
                getResources().getDimensionPixelSize(R.dimen.arrowIconHeight)
        );
        // 设置图标和显示文字
        txtFaq.setCompoundDrawables(null, null, ic_arrow, null);

        txtFaq.setTextColor(getResources().getColor(R.color.text));
        txtFaq.setEllipsize(TextUtils.TruncateAt.END);
        txtFaq.setSingleLine(true);
        txtFaq.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.nicknameText));
        txtFaq.setText(info.title);

        // 注册监听
        txtFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the item's page index is passed, so that value alone decides which page
                // opens.
                INTLCustomer.openSelfHelpPage(info.pageIndex);
            }
        });
        return txtFaq;
    }

}
