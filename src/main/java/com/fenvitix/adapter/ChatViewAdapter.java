/*
 * Binds a list of chat messages to RecyclerView rows, and picks one of seven row layouts for each
 * message. getItemViewType maps each message's type string and sender to a view-type constant, and
 * onCreateViewHolder inflates the matching holder. onBindViewHolder then calls that holder's
 * render, which runs the shared base render (avatar and time label) before filling its own views.
 * The adapter and all holders share msgList, context and showMsgTime, and resend and rating taps
 * run network calls on new threads that return to the UI thread through context, so context must
 * be an Activity. Rows are forced to ChatConfig.chatWindowWidth whenever that value is positive.
 */
package com.fenvitix.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvitix.ChatConfig;
import com.fenvitix.Customer;
import com.fenvitix.CustomerManager;
import com.fenvitix.KfAvatarCache;
import com.fenvitix.TimeUtil;
import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.api.customer.INTLCustomerLoginInfo;
import com.fenvitix.api.customer.INTLCustomerMessage;
import com.fenvitix.bean.AIMessage;
import com.fenvitix.customer.R;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.listener.AiClickListener;
import com.fenvitix.listener.INetWorkListener;
import com.fenvitix.widget.ChatImageView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter keeps the caller's list reference, not a copy, so any outside change to that list
 * must be followed by the matching notify call before RecyclerView reads it again.
 */
public class ChatViewAdapter extends RecyclerView.Adapter<ChatViewAdapter.BaseChatView> {

    Context context;
    /**
     * Must be non-null, because render unboxes it. It is only read during render, so changing it
     * affects rows only once they are rebound.
     */
    Boolean showMsgTime;
    ArrayList<INTLCustomerMessage> msgList;

    /**
     * Left variants are chosen for messages whose FromType is not "user", and right variants for
     * "user". MSG_AGENT is also the fallback for a null list, a null entry or an unrecognised
     * type.
     */
    private static final int MSG_AGENT = 1;
    private static final int MSG_TEXT_LEFT = 2;
    private static final int MSG_IMAGE_LEFT = 3;
    private static final int MSG_AI = 4;
    private static final int MSG_STATIS = 5;

    private static final int MSG_TEXT_RIGHT = 22;
    private static final int MSG_IMAGE_RIGHT = 33;

    private AiClickListener listener;

    public ChatViewAdapter(ArrayList<INTLCustomerMessage> msgList, Context context, Boolean showMsgTime) {
        this.msgList = msgList;
        this.context = context;
        this.showMsgTime = showMsgTime;
    }

    /**
     * Removes the first entry whose MsgId matches the given message's MsgId and returns the
     * position it had, or -1 when message is null or nothing matches. It only edits the list, so
     * the caller must send the notify calls. TextUtils.equals treats two nulls as equal, so a
     * message with a null MsgId removes the first entry that also has a null id.
     */
    public int delMessage(INTLCustomerMessage message) {
        int index = -1;
        if(message != null) {
            for(int i=0;i<msgList.size();i++) {
                if(TextUtils.equals(message.MsgId, msgList.get(i).MsgId)) {
                    // Stops at the first match, so any later entries with the same id stay in the
                    // list.
                    msgList.remove(i);
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    public void setAiClickListener(AiClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public BaseChatView onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        BaseChatView view = createLayoutView(viewGroup, type);
        return view;
    }

    /**
     * Each branch inflates against the parent without attaching, so the view gets layout params
     * from the parent while RecyclerView does the attaching. Any type not matched here, including
     * MSG_AGENT, gets the agent layout.
     */
    private BaseChatView createLayoutView(ViewGroup viewGroup, int type) {
        BaseChatView ret = null;
        if(type == MSG_TEXT_LEFT) {
            ret = new ChatLeftTextViewHolder(
                    LayoutInflater.from(viewGroup.getContext()).inflate(
                            R.layout.chat_text_left_layout,
                            viewGroup, false
                    )
            );
        } else if(type == MSG_TEXT_RIGHT) {
            ret = new ChatRightTextViewHolder(
                    LayoutInflater.from(viewGroup.getContext()).inflate(
                            R.layout.chat_text_right_layout,
                            viewGroup, false
                    )
            );
        } else if(type == MSG_IMAGE_LEFT) {
            ret = new ChatLeftImageViewHolder(
                    LayoutInflater.from(viewGroup.getContext()).inflate(
                            R.layout.chat_image_left_layout,
                            viewGroup, false
                    )
            );
        } else if(type == MSG_IMAGE_RIGHT) {
            ret = new ChatRightImageViewHolder(
                    LayoutInflater.from(viewGroup.getContext()).inflate(
                            R.layout.chat_image_right_layout,
                            viewGroup, false
                    )
            );
        } else if(type == MSG_AI) {
            ret = new ChatAIViewHolder(
                    LayoutInflater.from(viewGroup.getContext()).inflate(
                            R.layout.chat_ai_layout,
                            viewGroup, false
                    )
            );
        } else if(type == MSG_STATIS) {
            ret = new ChatStatisViewHolder(
                    LayoutInflater.from(viewGroup.getContext()).inflate(
                            R.layout.chat_statis_layout,
                            viewGroup, false
                    )
            );
        } else {
            ret = new ChatAgentViewHolder(
                    LayoutInflater.from(viewGroup.getContext()).inflate(
                            R.layout.chat_agent_layout,
                            viewGroup, false
                    )
            );
        }
        // Inflating with a parent leaves params on the root view, which this relies on. The width
        // is only overridden when chatWindowWidth is positive; otherwise the layout's own width
        // stays.
        ViewGroup.LayoutParams layoutParams = ret.itemView.getLayoutParams();
        if(ChatConfig.chatWindowWidth > 0) {
            layoutParams.width = ChatConfig.chatWindowWidth;
        }
        return ret;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseChatView baseChatView, int position) {
        if(msgList == null) {
            return;
        }

        INTLCustomerMessage message = msgList.get(position);
        // A null entry skips render, so the recycled holder keeps whatever it showed for its
        // previous message.
        if(message == null) {
            return;
        }

        baseChatView.render(message);
    }

    @Override
    public int getItemCount() {
        if(msgList == null) {
            return 0;
        }
        return msgList.size();
    }

    /**
     * The result picks the holder class in createLayoutView. For example, FromType "user" with
     * type "image" gives MSG_IMAGE_RIGHT (33), and any other FromType, including null, gives
     * MSG_IMAGE_LEFT (3).
     */
    @Override
    public int getItemViewType(int position) {
        if(msgList == null) {
            return MSG_AGENT;
        }

        INTLCustomerMessage message = msgList.get(position);
        if(message == null) {
            return MSG_AGENT;
        }

        String msgType = message.getMsgType();
        Boolean isOther = true;
        if("user".equals(message.FromType)) {
            isOther = false;
        }
        // The type groups here must stay in step with the checks in BaseChatView.render, so that a
        // row's layout and its avatar and time handling agree on which types are system notices.
        switch (msgType) {
            case "finish":
            case "EnterAI":
            case "agent":
            case "transfer":
                return MSG_AGENT;
            case "text":
                return isOther ? MSG_TEXT_LEFT : MSG_TEXT_RIGHT;
            case "image":
                return isOther ? MSG_IMAGE_LEFT : MSG_IMAGE_RIGHT;
            case "h5text":
                return MSG_AI;
            case "satisfaction":
                return MSG_STATIS;
        }
        return MSG_AGENT;
    }

    /**
     * Base holder for every row. ivAvatar may be missing from a layout because render checks it
     * for null, but tvSessionTime is used without a check, so every row layout must contain
     * R.id.tvSessionTime.
     */
    class BaseChatView extends RecyclerView.ViewHolder {
        ImageView ivAvatar;
        TextView tvSessionTime;

        public BaseChatView(View itemView) {
            super(itemView);
            ivAvatar = (ImageView)itemView.findViewById(R.id.ivAvatar);
            tvSessionTime = (TextView)itemView.findViewById(R.id.tvSessionTime);

            // Re-applies the configured width after each layout pass whenever the params width
            // differs from it. Comparing first means setLayoutParams, which requests another
            // layout, is only called when a change is needed, so the layout does not repeat
            // endlessly.
            itemView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                    if (layoutParams == null) {
                        return;
                    }
                    if(ChatConfig.chatWindowWidth > 0 && layoutParams.width != ChatConfig.chatWindowWidth) {
                        layoutParams.width = ChatConfig.chatWindowWidth;
                        itemView.setLayoutParams(layoutParams);
                    }
                }
            });
        }

        /**
         * Shared part of every row's render; each subclass calls it first and then fills its own
         * views.
         */
        public void render(INTLCustomerMessage message) {
            String fromType = message.getFromType();
            Boolean isOther = true;
            Boolean isAi = false;
            if("user".equals(fromType)) {
                isOther = false;
            }
            // isAi chooses the AI avatar URL over the human one, and both "AI" and "ai" count as
            // AI.
            if("AI".equals(fromType) || "ai".equals(fromType)) {
                isAi = true;
            }
            String msgType = message.getMsgType();
            // The avatar is set only for non-user messages of the four content types; the system
            // notice types never touch it. Without login info the avatar view keeps whatever image
            // it already had.
            if(isOther) {
                if("text".equals(msgType) || "image".equals(msgType)
                        || "h5text".equals(msgType) || "satisfaction".equals(msgType)) {
                    if(ivAvatar != null) {
                        INTLCustomerLoginInfo customerInfo = Customer.getLoginResultInfo();
                        if (customerInfo != null) {
                            String avatarUrl = isAi ? customerInfo.app_avatar_ai_ : customerInfo.app_avatar_man_;
                            KfAvatarCache.getInstance(context, avatarUrl).addView(ivAvatar);
                        }
                    }
                }
            }
            // Tells TimeUtil.format whether the row is one of the four system notice types, which
            // are the same types routed to MSG_AGENT.
            boolean isSystemMsg = false;
            if("agent".equals(msgType) || "transfer".equals(msgType)
                    || "finish".equals(msgType) || "EnterAI".equals(msgType))  {
                isSystemMsg = true;
            }
            String msgTime = TimeUtil.format(message.getMsgTime(), isSystemMsg);
            // The time text is set even when the label is hidden, so flipping showMsgTime and
            // rebinding is enough to show it.
            tvSessionTime.setVisibility(showMsgTime ? View.VISIBLE : View.GONE);
            tvSessionTime.setText(msgTime);
            View self = this.itemView;
            // Logs the row's size around the invalidate; before the row's first layout pass both
            // values read 0.
            Log.i("BaseChatViewRender", "self.width:" + self.getWidth());
            Log.i("BaseChatViewRender", "self.height:" + self.getHeight());
            Log.i("BaseChatViewRender", "invalidate before");
            // Any throwable from the redraw request is logged, so it cannot abort the bind of this
            // row.
            try {
                this.itemView.invalidate();
            } catch (Throwable throwable) {
                INTLLog.e(Log.getStackTraceString(throwable));
            }
            Log.i("BaseChatViewRender", "invalidate end");
        }
    }

    /**
     * Incoming text row. A null content is shown as empty text.
     */
    class ChatLeftTextViewHolder extends BaseChatView {
        public TextView tvTextLeft;

        public ChatLeftTextViewHolder(View itemView) {
            super(itemView);
            tvTextLeft = (TextView)itemView.findViewById(R.id.tvTextLeft);
        }

        @Override
        public void render(INTLCustomerMessage message) {
            super.render(message);
            Object contentValue = message.getContent();
            String content = "";
            if(contentValue != null) {
                content = contentValue.toString();
            }
            // Content is parsed as HTML, so tags become styling and entities such as &amp; are
            // decoded; a literal '<' in plain text may be read as markup.
            Spanned text = Html.fromHtml(content);
            tvTextLeft.setText(text);
        }
    }

    /**
     * Outgoing text row, with a resend icon that appears only for messages marked as failed.
     */
    class ChatRightTextViewHolder extends BaseChatView {
        public TextView tvTextRight;
        public ImageView ivResend;

        public ChatRightTextViewHolder(View itemView) {
            super(itemView);
            tvTextRight = (TextView)itemView.findViewById(R.id.tvTextRight);
            ivResend = (ImageView)itemView.findViewById(R.id.ivResend);
        }

        @Override
        public void render(INTLCustomerMessage message) {
            super.render(message);
            Object contentValue = message.getContent();
            String content = "";
            if(contentValue != null) {
                content = contentValue.toString();
            }
            Spanned text = Html.fromHtml(content);
            tvTextRight.setText(text);
            // The click listener is replaced on every bind, so a recycled holder always resends
            // its current message. The else branch hides the icon because a recycled view may
            // still show it from an earlier failed row.
            if(message.getFailed()) {
                ivResend.setVisibility(View.VISIBLE);
                // Resend sends the raw content string, not the HTML-rendered text shown in the
                // row.
                final String textToResend = content;
                ivResend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap starts its own thread and its own send, so repeated taps send
                        // repeatedly.
                        Thread thread = new Thread() {
                            public void run() {
                                try {
                                    CustomerManager.getInstance().sendTextMsg(textToResend, new INetWorkListener() {
                                        @Override
                                        public void onNetWorkNotify(String errorMsg) {
                                            ((Activity)context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Runs on the UI thread because it edits msgList and
                                                    // notifies the adapter. The callback never reads
                                                    // errorMsg, so the failed entry is removed for
                                                    // whatever result is reported.
                                                    int index = delMessage(message);
                                                    // An index of -1 means the entry is already gone,
                                                    // for example after an earlier tap's callback
                                                    // removed it, so nothing is notified.
                                                    if(index >= 0) {
                                                        notifyItemRemoved(index);
                                                        ivResend.setVisibility(View.GONE);
                                                        // Rebinds rows from the removed position onward so
                                                        // the rows that moved up render for their new
                                                        // positions. For example, removing index 3 from 10
                                                        // entries calls this with start 3 and count 9.
                                                        notifyItemRangeChanged(index, getItemCount());
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } catch (Throwable throwable) {
                                    INTLLog.e(Log.getStackTraceString(throwable));
                                }
                            }
                        };
                        thread.start();
                    }
                });
            } else {
                ivResend.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Incoming image row with preview enabled, loaded from the message's KfPicUrl.
     */
    class ChatLeftImageViewHolder extends BaseChatView {
        public ChatImageView ivImageLeft;

        public ChatLeftImageViewHolder(View itemView) {
            super(itemView);
            ivImageLeft = (ChatImageView)itemView.findViewById(R.id.ivImageLeft);
            ivImageLeft.setNeedPreview(true);
            ivImageLeft.setAlign(2);
        }

        @Override
        public void render(INTLCustomerMessage message) {
            super.render(message);

            String picUrl = message.getKfPicUrl();
            if(picUrl != null && !picUrl.isEmpty()) {
                try {
                    // The stored URL is percent-decoded before loading: %2F becomes '/' and '+'
                    // becomes a space. A malformed escape makes URLDecoder throw, which is logged
                    // and leaves the image unloaded.
                    picUrl = URLDecoder.decode(picUrl);
                    ivImageLeft.loadImage(picUrl, true);
                } catch (Throwable throwable) {
                    INTLLog.e(Log.getStackTraceString(throwable));
                }
            }
        }
    }

    /**
     * Outgoing image row with the same loading as the incoming one, plus a resend icon for failed
     * messages.
     */
    class ChatRightImageViewHolder extends BaseChatView {
        public ChatImageView ivImageRight;
        public ImageView ivpicResend;

        public ChatRightImageViewHolder(View itemView) {
            super(itemView);
            ivImageRight = (ChatImageView)itemView.findViewById(R.id.ivImageRight);
            ivImageRight.setNeedPreview(true);
            ivImageRight.setAlign(3);
            ivpicResend = (ImageView)itemView.findViewById(R.id.ivpicResend);
        }

        @Override
        public void render(INTLCustomerMessage message) {
            super.render(message);

            String picUrl = message.getKfPicUrl();
            if(picUrl != null && !picUrl.isEmpty()) {
                try {
                    picUrl = URLDecoder.decode(picUrl);
                    ivImageRight.loadImage(picUrl, true);
                } catch (Throwable throwable) {
                    INTLLog.e(Log.getStackTraceString(throwable));
                }
            }
            if(message.getFailed()) {
                ivpicResend.setVisibility(View.VISIBLE);
                // Captures picUrl after the decode above, so the decoded URL is resent. If
                // decoding threw, the assignment never happened and the raw value is sent.
                final String picUrlToResend = picUrl;
                ivpicResend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Thread thread = new Thread() {
                            public void run() {
                                try {
                                    // Follows the same flow as the text resend, using sendPicMsg:
                                    // whatever result is reported, the failed entry is removed on
                                    // the UI thread.
                                    CustomerManager.getInstance().sendPicMsg(picUrlToResend, new INetWorkListener() {
                                        @Override
                                        public void onNetWorkNotify(String errorMsg) {
                                            ((Activity)context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    int index = delMessage(message);
                                                    if(index >= 0) {
                                                        notifyItemRemoved(index);
                                                        ivpicResend.setVisibility(View.GONE);
                                                        notifyItemRangeChanged(index, getItemCount());
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } catch (Throwable throwable) {
                                    INTLLog.e(Log.getStackTraceString(throwable));
                                }
                            }
                        };
                        thread.start();
                    }
                });
            } else {
                ivpicResend.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Renders an "h5text" message whose content string is parsed into an AIMessage. It shows a
     * headline, one secondary line, and up to 100 tappable option rows whose taps go to the
     * adapter's AiClickListener.
     */
    class ChatAIViewHolder extends BaseChatView {
        private TextView tvAiTitle1;
        private TextView tvAiTitle2;
        private LinearLayout layoutAiResults;

        public ChatAIViewHolder(View itemView) {
            super(itemView);
            tvAiTitle1 = (TextView)itemView.findViewById(R.id.tvAiTitle1);
            tvAiTitle2 = (TextView)itemView.findViewById(R.id.tvAiTitle2);
            layoutAiResults = (LinearLayout)itemView.findViewById(R.id.layoutAiResults);
        }

        @Override
        public void render(INTLCustomerMessage message) {
            super.render(message);

            Object contentValue = message.getContent();
            // With null content the views are not reset, so they keep their state from the
            // previous bind.
            if(contentValue == null) {
                return;
            }

            // Everything is hidden and cleared first because holders are recycled; each block
            // below turns its view back on only when its field has text.
            tvAiTitle1.setVisibility(View.GONE);
            tvAiTitle2.setVisibility(View.GONE);
            layoutAiResults.removeAllViews();

            AIMessage aiMessage = null;
            try {
                // Content is cast to String. A non-String content or a parse failure is dropped
                // without logging, which leaves aiMessage null and the row showing only the base
                // views.
                aiMessage = new AIMessage((String)contentValue);
            } catch (Throwable throwable) { }

            if(aiMessage != null) {
                try {
                    String ai_content = aiMessage.ai_content;
                    String fuzzy_question_words = aiMessage.fuzzy_question_words;
                    String relevant_question_words = aiMessage.relevant_question_words;
                    List<String> select_list = aiMessage.select_list;
                    if(ai_content != null && !ai_content.isEmpty()) {
                        tvAiTitle1.setText(ai_content);
                        tvAiTitle1.setVisibility(View.VISIBLE);
                    }

                    // fuzzy_question_words takes priority; relevant_question_words is shown only
                    // when the fuzzy text is null or empty.
                    if (fuzzy_question_words != null && !fuzzy_question_words.isEmpty()) {
                        tvAiTitle2.setText(fuzzy_question_words);
                        tvAiTitle2.setVisibility(View.VISIBLE);
                    } else if (relevant_question_words != null && !relevant_question_words.isEmpty()) {
                        tvAiTitle2.setText(relevant_question_words);
                        tvAiTitle2.setVisibility(View.VISIBLE);
                    }

                    if (select_list != null && select_list.size() > 0) {
                        // index is pre-incremented, so it is 1 for the first option, and index ==
                        // count marks the last one. With 3 options, only the third gets isLast
                        // true and therefore has no bottom border.
                        int count = select_list.size();
                        int index = 0;
                        for (String text : select_list) {
                            // The break fires when index reaches 101, so at most 100 options are
                            // added. With more than 100, index never equals count, so no added row
                            // is marked last.
                            if (++index > 100) break;
                            layoutAiResults.addView(
                                    createText(text, context, index == count));
                        }
                    }
                } catch (Throwable throwable) {
                    INTLLog.e(Log.getStackTraceString(throwable));
                }
            }
        }

        /**
         * Builds one option row: a fixed height from sessionMessageAIItemHeight, a right-side
         * arrow, a single line ending in an ellipsis, and a tap that passes this option's text to
         * the listener.
         */
        private TextView createText(String text, Context context, Boolean isLast) {
            TextView tv = new TextView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.sessionMessageAIItemHeight));
            tv.setLayoutParams(layoutParams);
            // Uses the same dimension as the layout params, so the row height stays fixed whatever
            // the text size.
            tv.setHeight(context.getResources().getDimensionPixelSize(R.dimen.sessionMessageAIItemHeight));
            // Every option except the last gets the bottom-border background, which acts as a
            // divider between rows.
            if (!isLast) {
                tv.setBackgroundDrawable(
                        context.getResources().getDrawable(R.drawable.border_bottom));
            }
            Drawable drawable = context.getResources().getDrawable(R.drawable.yzf_ic_arow);
            // setCompoundDrawables draws a drawable at its current bounds, so the arrow is sized
            // here from arrowIconWidth and arrowIconHeight; with empty bounds it would not show.
            drawable.setBounds(0,0,
                    context.getResources().getDimensionPixelSize(R.dimen.arrowIconWidth),
                    context.getResources().getDimensionPixelSize(R.dimen.arrowIconHeight));
            tv.setCompoundDrawables(null,null,drawable,null);
            tv.setEllipsize(TextUtils.TruncateAt.END); // 文本末尾省略
            tv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
            tv.setSingleLine();
            // The size is given in pixels because getDimensionPixelSize has already converted the
            // dimen; the default sp unit would scale it a second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimensionPixelSize(R.dimen.nicknameText));
            tv.setTextColor(context.getResources().getColor(R.color.text));
            tv.setText(text);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // listener is read at tap time, so setAiClickListener can be called after rows
                    // exist. With no listener set, taps do nothing.
                    if (listener != null) {
                        listener.onClick(v, text);
                    }
                }
            });
            return tv;
        }
    }

    /**
     * Satisfaction row: star ImageButtons from layoutStatisStars, a description of the chosen
     * score, and a confirm button that reports it. resultIndex holds the chosen score from 1 to
     * the star count, or -1 for none. result is non-empty once a score has been submitted or
     * arrived in the content, and that locks the stars.
     */
    class ChatStatisViewHolder extends BaseChatView {
        LinearLayout layoutStatisStars;
        Button btnStatisConfirm;
        TextView tvStatisTitle;
        TextView tvStatisDesc;

        private int resultIndex = -1;
        private String sessionid;
        private String msgid;
        private String result;
        ArrayList<ImageButton> btnStarList = new ArrayList<>();
        INTLCustomerMessage curMsg;

        public ChatStatisViewHolder(View itemView) {
            super(itemView);
            layoutStatisStars = (LinearLayout)itemView.findViewById(R.id.layoutStatisStars);
            btnStatisConfirm = (Button)itemView.findViewById(R.id.btnStatisConfirm);
            tvStatisTitle = (TextView)itemView.findViewById(R.id.tvStatisTitle);
            tvStatisDesc = (TextView)itemView.findViewById(R.id.tvStatisDesc);

            // These texts do not depend on the message, so they are set once when the holder is
            // created rather than on each bind.
            tvStatisTitle.setText(INTLCustomer.getLanguageWithKey("pleaseRateOurService"));
            btnStatisConfirm.setText(INTLCustomer.getLanguageWithKey("yes"));

            // Every child of layoutStatisStars must be an ImageButton, or the cast throws. Child i
            // gives score i + 1, so the third star gives 3.
            int count = layoutStatisStars.getChildCount();
            for(int i=0;i<count;i++) {
                ImageButton ibtn = (ImageButton)layoutStatisStars.getChildAt(i);
                final int starResult = i + 1;
                ibtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Once result is set, star taps are ignored so a submitted score cannot be
                        // changed.
                        if(result != null && !result.isEmpty()) {
                            return;
                        }
                        resultIndex = starResult;
                        rendenStar(resultIndex);
                    }
                });
                btnStarList.add(ibtn);
            }


            btnStatisConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is reported until a star is chosen, because render resets
                    // resultIndex to -1.
                    if(resultIndex < 1) {
                        return;
                    }
                    // The row's score and ids are taken at the tap, as the row may be rebound
                    // before the thread runs.
                    final String resultStr = "" + resultIndex;
                    final String ratedSession = sessionid;
                    final String ratedMsg = msgid;
                    final INTLCustomerMessage ratedMessage = curMsg;
                    Thread thread = new Thread() {
                        public void run() {
                            try {
                                // The confirm button stays visible until the callback has run on
                                // the UI thread, so each tap before then starts another report.
                                CustomerManager.getInstance().reportSatisfy(ratedSession, ratedMsg, resultStr, new INetWorkListener() {
                                    @Override
                                    public void onNetWorkNotify(String response) {
                                        // The score is written into the message's own JSONObject,
                                        // so a later rebind of this row shows it as submitted.
                                        // The content must be a JSONObject, and this runs for
                                        // any response.
                                        JSONObject jsonObject = (JSONObject)ratedMessage.getContent();
                                        if(jsonObject != null) {
                                            try {
                                                jsonObject.put("result", resultStr);
                                            } catch (JSONException e) {
                                                INTLLog.e(Log.getStackTraceString(e));
                                            }
                                        }
                                        ((Activity)context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Setting result here locks further star taps on
                                                // this holder, matching the locked state render
                                                // restores from the stored "result".
                                                result = resultStr;
                                                btnStatisConfirm.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                });
                            } catch (Throwable throwable) {
                                INTLLog.e(Log.getStackTraceString(throwable));
                            }
                        }
                    };
                    thread.start();
                }
            });
        }

        /**
         * Stars with position below resultIndex are drawn active and the rest inactive;
         * resultIndex 3 lights the first three. A value of -1 lights none, and a value at or above
         * the star count lights all.
         */
        private void rendenStar(int resultIndex) {
            int count = btnStarList.size();
            for(int i=0;i<count;i++) {
                ImageButton iBtn = btnStarList.get(i);
                if(i<resultIndex) {
                    iBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.statis_active));
                } else {
                    iBtn.setImageDrawable(context.getResources().getDrawable(R.drawable.statis));
                }
            }

            // Only scores 1 to 5 have a description. Any other value leaves the text as it was,
            // which render has just cleared to empty.
            switch (resultIndex) {
                case 1:
                    tvStatisDesc.setText(INTLCustomer.getLanguageWithKey("veryUnsatisfied"));
                    break;
                case 2:
                    tvStatisDesc.setText(INTLCustomer.getLanguageWithKey("unsatisfied"));
                    break;
                case 3:
                    tvStatisDesc.setText(INTLCustomer.getLanguageWithKey("ordinary"));
                    break;
                case 4:
                    tvStatisDesc.setText(INTLCustomer.getLanguageWithKey("satisfied"));
                    break;
                case 5:
                    tvStatisDesc.setText(INTLCustomer.getLanguageWithKey("verySatisfied"));
                    break;
            }
        }

        /**
         * Resets all per-message state first because holders are recycled, then reads sessionid
         * and result from the content, which must be a JSONObject.
         */
        @Override
        public void render(INTLCustomerMessage message) {
            super.render(message);
            resultIndex = -1;
            sessionid = "";
            result = "";
            msgid = message.MsgId;
            curMsg = message;
            tvStatisDesc.setText("");
            try {
                JSONObject jsonObject = (JSONObject) message.getContent();
                if(jsonObject != null) {
                    // Both keys must be present. JSONObject.get throws for a missing key, and the
                    // outer catch logs it before the button and stars are updated.
                    Object sessionidObj = jsonObject.get("sessionid");
                    Object resultObj = jsonObject.get("result");
                    if(sessionidObj != null) {
                        sessionid = sessionidObj.toString();
                    }
                    if(resultObj != null) {
                        result = resultObj.toString();
                    }
                    // A stored result hides the confirm button and restores the score, so "4"
                    // lights four stars with the "satisfied" text. A non-numeric result is logged
                    // and leaves resultIndex at -1, which lights no stars.
                    if(result != null && !result.isEmpty()) {
                        btnStatisConfirm.setVisibility(View.GONE);
                        try {
                            resultIndex = Integer.parseInt(result);
                        } catch (Throwable throwable) {
                            INTLLog.e(Log.getStackTraceString(throwable));
                        }
                    } else {
                        btnStatisConfirm.setVisibility(View.VISIBLE);
                    }
                    rendenStar(resultIndex);
                }
            } catch (Throwable throwable) {
                INTLLog.e(Log.getStackTraceString(throwable));
            }
        }
    }

    /**
     * System notice row for the agent, finish, transfer and EnterAI types. Any type that
     * getItemViewType does not recognise also lands here and shows empty text.
     */
    class ChatAgentViewHolder extends BaseChatView {
        public TextView tvAgent;

        public ChatAgentViewHolder(View itemView) {
            super(itemView);
            tvAgent = (TextView)itemView.findViewById(R.id.tvAgent);
        }

        @Override
        public void render(INTLCustomerMessage message) {
            super.render(message);

            String msgType = message.getMsgType();
            String text = "";
            // All four localized strings are looked up on every bind; a type not in the switch
            // leaves text empty.
            String GetAgent = INTLCustomer.getLanguageWithKey("acquireHelpFromAgent");
            String SwitchAgent = INTLCustomer.getLanguageWithKey("transferringToAgent");
            String Finish = INTLCustomer.getLanguageWithKey("sessionEnded");
            String GetAi = INTLCustomer.getLanguageWithKey("acquireHelpFromBots");

            switch (msgType) {
                case "agent":
                    text = GetAgent;
                    break;
                case "finish":
                    text = Finish;
                    break;
                case "transfer":
                    text = SwitchAgent;
                    break;
                case "EnterAI":
                    text = GetAi;
                    break;
            }
            // Only the "agent" notice gets the green spot and its padding. The else branch clears
            // both explicitly because a recycled view may still carry them.
            if("agent".equals(msgType)) {
                tvAgent.setCompoundDrawablesWithIntrinsicBounds(context.getResources().
                        getDrawable(R.drawable.bg_green_spot), null,null,null);
                tvAgent.setCompoundDrawablePadding(context.getResources().
                        getDimensionPixelSize(R.dimen.sessionSpotWidth));
            } else {
                tvAgent.setCompoundDrawablesWithIntrinsicBounds(null, null,null,null);
                tvAgent.setCompoundDrawablePadding(0);
            }
            tvAgent.setText(text);
        }
    }
}
