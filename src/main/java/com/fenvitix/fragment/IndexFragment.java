/*
 * Shows the customer-service home screen inside a CustomerMainActivity: the player's profile, a
 * contact button, a fixed number of hot FAQ rows and up to six FAQ group tiles. Once the view
 * exists, getFaqJson queries the FAQ list from a background thread, drops entries whose platform
 * is 1, stores the result in DataCache, and posts renderFaq to the UI thread. renderCurInfo then
 * reads the cached hot FAQs and groups back out of DataCache and asks the activity for either the
 * error panel or the main panel. Clicks hand a Bundle to the activity, which does the navigation,
 * and doOnRefresh repeats the whole fetch.
 */
package com.fenvitix.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitix.Customer;
import com.fenvitix.CustomerMainActivity;
import com.fenvitix.CustomerManager;
import com.fenvitix.DataCache;
import com.fenvitix.Setting;
import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.api.customer.INTLCustomerFaqInfo;
import com.fenvitix.api.customer.INTLCustomerFaqList;
import com.fenvitix.api.customer.INTLCustomerGroupInfo;
import com.fenvitix.customer.R;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.listener.INetWorkListener;
import com.fenvitix.widget.ChatImageView;
import com.fenvitix.widget.RedHotButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class IndexFragment extends BaseFragment {
    public final static String TAG = "IndexFragment";

    /**
     * Kept as a field so the click listener can clear its red badge when the user opens the chat.
     */
    RedHotButton btnContact;

    /**
     * Host activity, cast once when the view is created; every navigation and panel switch goes
     * through it, so this fragment only works inside a CustomerMainActivity.
     */
    private CustomerMainActivity parentActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if any other activity hosts the fragment.
        parentActivity = (CustomerMainActivity)getActivity();

        // Inflated without attaching; the fragment manager attaches the returned view itself.
        View indexMain = inflater.inflate(R.layout.fragment_index_land, container, false);

        return indexMain;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Setting setting = Customer.getSetting();
        // Each profile field is applied only when non-empty, so blank values leave the layout's
        // defaults in place; a level of "12" shows as "lv.12".
        if(null!=setting){
            if (null!=setting.nickname && setting.nickname.length() > 0) {
                TextView tvNickname = (TextView)view.findViewById(R.id.tvNickname);
                tvNickname.setText(setting.nickname);
            }
            if (null!=setting.lvl && setting.lvl.length() > 0) {
                TextView tvLevel = (TextView)view.findViewById(R.id.tvLevel);
                tvLevel.setText("lv." + setting.lvl);
            }
            if (null!=setting.headimg && setting.headimg.length() > 0) {
                ChatImageView ivAvatarIcon = (ChatImageView)view.findViewById(R.id.ivAvatarIcon);
                ivAvatarIcon.loadImage(setting.headimg);
            }
        }
        btnContact = (RedHotButton)view.findViewById(R.id.btnContact);
        Drawable chatDrawable = getResources().getDrawable(R.drawable.contact);
        int chatDrawableWidth = getResources().getDimensionPixelSize(R.dimen.contactIconWidth);
        chatDrawable.setBounds(0, 0, chatDrawableWidth, chatDrawableWidth);
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the unread badge before leaving for chat, then reports the home-to-chat
                // event.
                btnContact.setRedHot(false);
                parentActivity.transactionToChat();
                INTLCustomer.reportCustomerEvent("homepage2kf","");
            }
        });

        // The FAQ fetch started here finishes asynchronously, and its rendering happens later on
        // the UI thread.
        renderLocalLang();
        getFaqJson();
        checkNewMessage();
        // Reported once per view creation, so a recreated home view counts as another visit.
        INTLCustomer.reportCustomerEvent("homepage_visit","");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding triggers cleanup; showing again does not re-render, so fresh FAQ data comes
        // only from doOnRefresh.
        if(hidden){
            parentActivity.gc();
        }
    }

    @Override
    public void doOnRefresh() {
        super.doOnRefresh();

        // Refresh re-runs the whole fetch, replacing the cached data and rebuilding both the hot
        // FAQ rows and the group tiles.
        getFaqJson();
    }

    /**
     * Starts the query from a new thread so the UI thread is not blocked; the result is processed
     * in the listener and drawn through runOnUiThread.
     */
    private void getFaqJson() {
        new Thread() {
            @Override
            public void run() {
                try{
                    // Read before the query so the cache entry is tagged with the language in
                    // effect when the request was made.
                    final String lang = Customer.getSDKLanguage();
                    CustomerManager customerManager = CustomerManager.getInstance();
                    customerManager.queryFaqList(new INetWorkListener() {
                        @Override
                        public void onNetWorkNotify(String ret) {
                            INTLCustomerFaqList faqInfo = null;
                            // A JSONException leaves faqInfo null; it is still passed to
                            // DataCache.create below, and the render step then decides from the
                            // cache what to show.
                            try{

                                faqInfo = new INTLCustomerFaqList(ret);
                                List<INTLCustomerFaqInfo> faqs = faqInfo.faqs;
                                List<INTLCustomerFaqInfo> hotfaqs = faqInfo.hotfaqs;

                                // Iterator.remove deletes in place without a
                                // ConcurrentModificationException; for faqs with platforms 0, 1
                                // and 2, only the 0 and 2 entries remain.
                                Iterator<INTLCustomerFaqInfo> faqIt = faqs.iterator();
                                while(faqIt.hasNext()) {
                                    if(faqIt.next().platform == 1) {
                                        faqIt.remove();
                                    }
                                }
                                faqInfo.faqs = faqs;

                                // Hot FAQs get the same platform filter, so an entry with platform
                                // 1 cannot appear in the hot rows either.
                                Iterator<INTLCustomerFaqInfo> hotIt = hotfaqs.iterator();
                                while(hotIt.hasNext()) {
                                    if(hotIt.next().platform == 1) {
                                        hotIt.remove();
                                    }
                                }
                                faqInfo.hotfaqs = hotfaqs;
                            }
                            catch (JSONException e) {
                                INTLLog.e(Log.getStackTraceString(e));
                            }
                            // renderCurInfo later reads the processed sections back through
                            // DataCache.getLocalBaseInfo, not from faqInfo directly.
                            DataCache.create(faqInfo, lang);
                            // runOnUiThread keeps all view changes on the UI thread whichever
                            // thread delivers the network result; a detached fragment renders nothing.
                            final Activity activity = getActivity();
                            if(null != activity) activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    renderFaq();
                                }
                            });
                        }
                    });
                } catch (Throwable t) {
                    // Any Throwable that reaches here is logged, and the error panel is shown only
                    // while the fragment is still attached to an activity.
                    INTLLog.e(Log.getStackTraceString(t));
                    final Activity activity = getActivity();
                    if(null != activity) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                parentActivity.showErrorPanel();
                            }
                        });
                    }
                }
            }
        }.start();
    }

    private void checkNewMessage() {
        new Thread() {
            @Override
            public void run() {
                // Unread message check currently does nothing.
            }
        }.start();
    }

    /**
     * Wraps rendering so a failure while building views is logged instead of crashing the UI
     * thread; in that case no panel switch happens.
     */
    private void renderFaq() {
        try{
            renderCurInfo();
        } catch(Throwable t) {
            INTLLog.e(Log.getStackTraceString(t));
        }
    }

    private void renderCurInfo() {
        // Counts missing sections, and any count above zero selects the error panel. With hot FAQs
        // present but no groups, the hot rows are built, checkCount becomes 1 and the error panel
        // is still shown.
        int checkCount = 0;
        HashMap<String, Object> localBaseInfo = DataCache.getLocalBaseInfo();
        if(localBaseInfo != null){
            // Unchecked casts: the cache holds untyped values under the keys hotfaqs and groups,
            // and this method relies on them being these list types.
            List<INTLCustomerFaqInfo> hotFaqs = (List<INTLCustomerFaqInfo>)localBaseInfo.get("hotfaqs");
            List<INTLCustomerGroupInfo> faqGroups = (List<INTLCustomerGroupInfo>)localBaseInfo.get("groups");

            if(hotFaqs==null || hotFaqs.size() <=0){
                checkCount = checkCount + 1;
            } else {
                LinearLayout layoutFaqPanel = (LinearLayout)getView().findViewById(R.id.layoutFaqPanel);
                // Cleared first so a refresh replaces the rows instead of adding a second set.
                layoutFaqPanel.removeAllViews();
                int n = hotFaqs.size();
                // Always builds exactly five rows: 3 hot FAQs give 3 filled rows and 2 blank ones,
                // while 8 show only the first 5. The last row gets no bottom border.
                for(int i=0; i < DataCache.MAX_HOT_FAQ_COUNT; ++i) {
                    if(i < n) {
                        layoutFaqPanel.addView(createHotFaq(hotFaqs.get(i), (i == DataCache.MAX_HOT_FAQ_COUNT - 1)));
                    } else {
                        layoutFaqPanel.addView(createHotFaq(null, (i == DataCache.MAX_HOT_FAQ_COUNT - 1)));
                    }
                }
            }
            if(faqGroups ==null || faqGroups.size()<=0){
                checkCount = checkCount + 1;
            } else {
                createFaqGroup(faqGroups);
            }
        } else {
            // Having no cached data at all counts as an error, regardless of either list.
            checkCount = 1;
        }
        boolean isError = checkCount>0;
        if(isError){
            parentActivity.showErrorPanel();
        } else {
            parentActivity.showMainPanel();
        }
    }

    /**
     * Builds one hot FAQ row; a null faq gives a blank row with the plain arrow, no text and no
     * click listener. isLast suppresses the bottom border so the final row draws no divider.
     */
    private LinearLayout createHotFaq(final INTLCustomerFaqInfo faq, Boolean isLast) {
        LinearLayout layoutHotFaq = new LinearLayout(getContext());
        // A weight of 1.0 with MATCH_PARENT height makes all rows, blank ones included, split the
        // panel's height equally; the top margin of one border width separates them.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        layoutParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.borderWidth), 0, 0);
        layoutHotFaq.setLayoutParams(layoutParams);
        if(!isLast)
            layoutHotFaq.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bottom));
        layoutHotFaq.setOrientation(LinearLayout.HORIZONTAL);
        TextView txtHotFaq = new TextView(getContext());
        LinearLayout.LayoutParams llayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        llayoutParams.gravity = Gravity.CENTER_VERTICAL;
        txtHotFaq.setLayoutParams(llayoutParams);
        txtHotFaq.setGravity(Gravity.LEFT);

        // A notice flag of 1 adds a leading notice icon, a different arrow and the highlight
        // color; any other value, or a null faq, gets the plain arrow and the normal text color.
        if(null!=faq && faq.notice == 1) {
            Drawable ic_notice = getResources().getDrawable(R.drawable.yzf_ic_notice);
            ic_notice.setBounds(0, 0,
                    getResources().getDimensionPixelSize(R.dimen.arrowIconWidth),
                    getResources().getDimensionPixelSize(R.dimen.arrowIconHeight)
                    );
            Drawable ic_arrow = getResources().getDrawable(R.drawable.yzf_ic_arownotice);
            ic_arrow.setBounds(0, 0,
                    getResources().getDimensionPixelSize(R.dimen.arrowIconWidth),
                    getResources().getDimensionPixelSize(R.dimen.arrowIconHeight)
                    );
            // 设置图标和显示文字
            txtHotFaq.setCompoundDrawables(ic_notice, null, ic_arrow, null);
            txtHotFaq.setCompoundDrawablePadding(4);
            int colorNotice = getResources().getColor(R.color.highlight_notice);
            txtHotFaq.setTextColor(colorNotice);
        } else {
            Drawable ic_arrow = getResources().getDrawable(R.drawable.yzf_ic_arow);
            ic_arrow.setBounds(0, 0,
                    getResources().getDimensionPixelSize(R.dimen.arrowIconWidth),
                    getResources().getDimensionPixelSize(R.dimen.arrowIconHeight)
            );
            // 设置图标和显示文字
            txtHotFaq.setCompoundDrawables(null, null, ic_arrow, null);
            int color = getResources().getColor(R.color.text);
            txtHotFaq.setTextColor(color);
        }

        // A single line with an end ellipsis keeps long titles from growing a row; the text size
        // is applied in pixels because the dimension is read as a pixel size.
        txtHotFaq.setEllipsize(TextUtils.TruncateAt.END);
        txtHotFaq.setPadding(0, 0, 4, 0);
        txtHotFaq.setSingleLine(true);
        txtHotFaq.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.nicknameText));
        if(null!=faq) {
            txtHotFaq.setText(faq.title);
            // Fields are copied into finals when the row is built, and the click sends those
            // copies.
            final String faqId = faq.id;
            final String title = faq.title;
            final String groupId = faq.group_id;
            final int service_type = faq.service_type;
            txtHotFaq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("faq_id", faqId);
                    bundle.putString("title", title);
                    bundle.putString("group_id", groupId);
                    bundle.putInt("service_type", service_type);
                    // The activity receives the ids, title and service type and opens the FAQ
                    // detail page.
                    parentActivity.transactionToFaqDetail(bundle);
                }
            });
        }
        layoutHotFaq.addView(txtHotFaq);
        return layoutHotFaq;
    }

    /**
     * Fills the layout's six fixed group slots in list order, with group i going to slot i, so
     * four groups fill slots 1 to 4 and leave slots 5 and 6 untouched here.
     */
    private void createFaqGroup(List<INTLCustomerGroupInfo> faqGroups) {
        View view = getView();
        final LinearLayout layoutGroup1 = (LinearLayout)view.findViewById(R.id.layoutGroup1);
        final LinearLayout layoutGroup2 = (LinearLayout)view.findViewById(R.id.layoutGroup2);
        final LinearLayout layoutGroup3 = (LinearLayout)view.findViewById(R.id.layoutGroup3);
        final LinearLayout layoutGroup4 = (LinearLayout)view.findViewById(R.id.layoutGroup4);
        final LinearLayout layoutGroup5 = (LinearLayout)view.findViewById(R.id.layoutGroup5);
        final LinearLayout layoutGroup6 = (LinearLayout)view.findViewById(R.id.layoutGroup6);

        final ChatImageView groupIcon1 = (ChatImageView)view.findViewById(R.id.groupIcon1);
        final ChatImageView groupIcon2 = (ChatImageView)view.findViewById(R.id.groupIcon2);
        final ChatImageView groupIcon3 = (ChatImageView)view.findViewById(R.id.groupIcon3);
        final ChatImageView groupIcon4 = (ChatImageView)view.findViewById(R.id.groupIcon4);
        final ChatImageView groupIcon5 = (ChatImageView)view.findViewById(R.id.groupIcon5);
        final ChatImageView groupIcon6 = (ChatImageView)view.findViewById(R.id.groupIcon6);

        final TextView groupTitle1 = (TextView)view.findViewById(R.id.groupTitle1);
        final TextView groupTitle2 = (TextView)view.findViewById(R.id.groupTitle2);
        final TextView groupTitle3 = (TextView)view.findViewById(R.id.groupTitle3);
        final TextView groupTitle4 = (TextView)view.findViewById(R.id.groupTitle4);
        final TextView groupTitle5 = (TextView)view.findViewById(R.id.groupTitle5);
        final TextView groupTitle6 = (TextView)view.findViewById(R.id.groupTitle6);

        final TextView groupDesc1 = (TextView)view.findViewById(R.id.groupDesc1);
        final TextView groupDesc2 = (TextView)view.findViewById(R.id.groupDesc2);
        final TextView groupDesc3 = (TextView)view.findViewById(R.id.groupDesc3);
        final TextView groupDesc4 = (TextView)view.findViewById(R.id.groupDesc4);
        final TextView groupDesc5 = (TextView)view.findViewById(R.id.groupDesc5);
        final TextView groupDesc6 = (TextView)view.findViewById(R.id.groupDesc6);
        // Four parallel lists with matching indices let the loop reach a slot's container, icon,
        // title and description with one index.
        List<LinearLayout> layoutGroups = new ArrayList<LinearLayout>();
        layoutGroups.add(layoutGroup1);
        layoutGroups.add(layoutGroup2);
        layoutGroups.add(layoutGroup3);
        layoutGroups.add(layoutGroup4);
        layoutGroups.add(layoutGroup5);
        layoutGroups.add(layoutGroup6);

        List<ChatImageView> imageGroupIcons = new ArrayList<ChatImageView>();
        imageGroupIcons.add(groupIcon1);
        imageGroupIcons.add(groupIcon2);
        imageGroupIcons.add(groupIcon3);
        imageGroupIcons.add(groupIcon4);
        imageGroupIcons.add(groupIcon5);
        imageGroupIcons.add(groupIcon6);

        List<TextView> textGroupTitles = new ArrayList<TextView>();
        textGroupTitles.add(groupTitle1);
        textGroupTitles.add(groupTitle2);
        textGroupTitles.add(groupTitle3);
        textGroupTitles.add(groupTitle4);
        textGroupTitles.add(groupTitle5);
        textGroupTitles.add(groupTitle6);

        List<TextView> textGroupDescs = new ArrayList<TextView>();
        textGroupDescs.add(groupDesc1);
        textGroupDescs.add(groupDesc2);
        textGroupDescs.add(groupDesc3);
        textGroupDescs.add(groupDesc4);
        textGroupDescs.add(groupDesc5);
        textGroupDescs.add(groupDesc6);

        int i=0;
        for(final INTLCustomerGroupInfo faqGroup : faqGroups) {
            // The page has six group slots; further groups are not shown.
            if(i >= layoutGroups.size()) break;
            LinearLayout layoutGroup = layoutGroups.get(i);
            ChatImageView imgGroupIcon = imageGroupIcons.get(i);
            TextView txtGroupTitle = textGroupTitles.get(i);
            TextView txtGroupDesc = textGroupDescs.get(i);
            // 数据填充
            imgGroupIcon.loadImage(faqGroup.img);
            txtGroupTitle.setText(faqGroup.name);
            txtGroupDesc.setText(faqGroup.desc);
            // 注册监听
            final String groupId = faqGroup.id;
            final String groupName = faqGroup.name;
            final String groupDesc = faqGroup.desc;
            // Tapping anywhere in the slot opens that group's FAQ list, passing its id, name and
            // description.
            layoutGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("group_id", groupId);
                    bundle.putString("name", groupName);
                    bundle.putString("desc", groupDesc);
                    parentActivity.transactionToFaqs(bundle);
                }
            });
            ++i;
        }
    }

    private void renderLocalLang() {
        // Needs the inflated view to exist already, so it can only run from onViewCreated onward.
        View view = getView();
        ((TextView) view.findViewById(R.id.tvContactText)).setText(INTLCustomer.getLanguageWithKey("contactUs"));
    }
}
