/*
 * Chat message list: incoming messages are filtered to a fixed set of types, deduplicated by
 * message id and appended to the list handed to ChatViewAdapter. The adapter is then told of the
 * inserted rows, and the view may scroll to the end. init must run before any add, since every add
 * returns early while no adapter exists. dispose clears the lists and the adapter, so adds are
 * ignored again until the next init. Size changes publish the usable chat width to ChatConfig and
 * scroll to the last row, and an idle scroll state is reported to the scroll listener.
 */
package com.fenvitix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitix.ChatConfig;
import com.fenvitix.adapter.ChatViewAdapter;
import com.fenvitix.adapter.WrapContentLinearLayoutManager;
import com.fenvitix.api.customer.INTLCustomerMessage;
import com.fenvitix.customer.R;
import com.fenvitix.listener.AiClickListener;
import com.fenvitix.listener.ChatViewScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatRecyclerView extends RecyclerView {

  public static final String TAG = "ChatRecyclerView";
  private static final int MAX_LAYOUT_COUNT = 30;
  private static final int LOOP_STEP = 3;
  private static final int MIN_MSG_COUNT = 10;
  private ArrayList<INTLCustomerMessage> msgList = new ArrayList<>();
  private ChatViewAdapter chatAdapter;
  /**
   * Message ids already in msgList; only the keys matter, and each value is 1.
   */
  private HashMap<String, Integer> msgMap = new HashMap<String, Integer>();
  private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
  private AiClickListener listener;
  private int curLayoutCount;
  private int maxLayoutCount;

  private ChatViewScrollListener scrollListener;
  private Boolean showMsgTime;

  /**
   * The listener reaches the adapter only in init, so it must be set before init to take effect.
   */
  public void setAiClickListener(AiClickListener listener) {
    this.listener = listener;
  }

  public void setScrollEndListener(ChatViewScrollListener scrollListener) {
    this.scrollListener = scrollListener;
  }

  public ChatRecyclerView(Context context) {
    super(context);
  }

  /**
   * Of the three constructors, only this one, the one used when inflating from XML, installs the
   * layout manager and the idle-scroll callback.
   */
  public ChatRecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setLayoutManager(new WrapContentLinearLayoutManager(getContext()));
    this.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // 滚动停止时回调
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          if (ChatRecyclerView.this.scrollListener != null) {
            ChatRecyclerView.this.scrollListener.onScrollEnd();
          }
        }
      }
    });
  }

  public ChatRecyclerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void init(Boolean showMsgTime) {
    this.showMsgTime = showMsgTime;
    chatAdapter = new ChatViewAdapter(msgList, getContext(), this.showMsgTime);
    chatAdapter.setAiClickListener(this.listener);
    setAdapter(chatAdapter);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldW, int oldH) {
    if (w > 0) {
      // Example: a width of 1080 with sessionInputPaddingLeft 32 gives a chat width of 1016, with
      // the padding taken on both sides. A width of 0 leaves the previous value.
      int maxWidth = w - getResources().getDimensionPixelSize(R.dimen.sessionInputPaddingLeft) * 2;
      ChatConfig.chatWindowWidth = maxWidth;
    }
    super.onSizeChanged(w, h, oldW, oldH);
    this.requestLayout();
    scrollToBottom();
  }

  /**
   * After this chatAdapter is null, so every add does nothing until init builds a new adapter. The
   * id map is cleared too, so ids seen before are accepted again.
   */
  public void dispose() {
    msgList.clear();
    msgMap.clear();
    this.chatAdapter = null;
    this.setAdapter(null);
    removeAllViews();
    removeLayoutListener();
  }

  public void addMessages(List<INTLCustomerMessage> messages, Boolean shouldScrollToBottom) {
    if (chatAdapter == null) {
      return;
    }
    boolean hasChanged = false;
    List<INTLCustomerMessage> validMsgs = new ArrayList<>();
    if (messages != null && messages.size() > 0) {
      for (INTLCustomerMessage msg : messages) {
        if (filterMessage(msg)) {
          hasChanged = true;
          validMsgs.add(msg);
        }
      }
    }

    // hasChanged only means some message passed the filter. pushMessageToList then reports whether
    // any of them had a new id; all the new rows are notified.
    int before = msgList.size();
    // Example: with 5 rows, a batch of 3 in which one id is already known gives 7 rows and
    // notifyItemRangeInserted(5, 2).
    if (hasChanged && pushMessageToList(validMsgs)) {
      chatAdapter.notifyItemRangeInserted(before, msgList.size() - before);
      if (shouldScrollToBottom) {
        scrollToBottom();
      }
    }
  }

  public void addMessages(List<INTLCustomerMessage> messages) {
    addMessages(messages, true);
  }

  /**
   * Single-message path; the one new row is notified at the last position.
   */
  public void addMessage(INTLCustomerMessage message, Boolean shouldScrollToBottom) {
    if (chatAdapter == null) {
      return;
    }
    if (filterMessage(message)) {
      if (pushMessageToList(message)) {
        itemInserted();
        if (shouldScrollToBottom) {
          scrollToBottom();
        }
      }
    }
  }

  public void addMessage(INTLCustomerMessage message) {
    addMessage(message, true);
  }

  /**
   * Ids are recorded as each message is pushed, so a repeated id within the same batch is also
   * kept only once, at its first occurrence.
   */
  private Boolean pushMessageToList(List<INTLCustomerMessage> queue) {
    Boolean hasChanged = false;
    Boolean shouldScrollToBottom = false;
    for (INTLCustomerMessage msg : queue) {
      if (pushMessageToList(msg)) {
        hasChanged = true;
      }
    }
    return hasChanged;
  }

  private Boolean pushMessageToList(INTLCustomerMessage message) {
    Boolean hasChanged = false;
    if (!msgMap.containsKey(message.getMsgId())) {
      msgMap.put(message.getMsgId(), 1);
      msgList.add(message);
      hasChanged = true;
    }
    return hasChanged;
  }

  private Boolean isImageMessage(INTLCustomerMessage msg) {
    if (msg != null) {
      String msgType = msg.MsgType != null ? msg.MsgType : "";
      if ("image".equals(msgType)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Allow-list of message types; a null message or a null type is rejected, and type names are
   * matched case-sensitively.
   */
  private Boolean filterMessage(INTLCustomerMessage msg) {
    if (msg != null) {
      String msgType = msg.MsgType != null ? msg.MsgType : "";
      if ("text".equals(msgType) ||
        "image".equals(msgType) ||
        "h5text".equals(msgType) ||
        "satisfaction".equals(msgType) ||
        "agent".equals(msgType) ||
        "transfer".equals(msgType) ||
        "finish".equals(msgType) ||
        "EnterAI".equals(msgType)
      ) {
        return true;
      }
    }
    return false;
  }

  public void scrollToBottom() {
    // 确保适配器存在时才滚动
    if (chatAdapter != null) {
      this.scrollToPosition(msgList.size() - 1);
    }
  }

  private void itemInserted() {
    if (chatAdapter != null) {
      chatAdapter.notifyItemInserted(msgList.size() - 1);
    }
  }

  /**
   * Does nothing while no layout listener is held; otherwise it unregisters the listener and
   * resets both layout counters.
   */
  private void removeLayoutListener() {
    if (layoutListener != null) {
      this.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
      layoutListener = null;
      curLayoutCount = 0;
      maxLayoutCount = 0;
    }
  }
}
