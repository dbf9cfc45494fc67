/*
 * Runs a customer-service chat screen: it shows stored and server chat history, keeps a websocket
 * open for live replies, and sends typed text, tapped suggestions and picked images. Incoming
 * socket messages go into a bounded queue, and a timer moves them in batches to the
 * ChatRecyclerView on the UI thread. init and dispose are paired through onStart/onStop and
 * onHiddenChanged, so the socket, timer and queue exist only while the fragment is visible. init
 * uses chatRecycler, so it relies on onViewCreated having run first. Server replies with code 1019
 * cause a user-info re-query: history loading then retries, and sends show a local message marked
 * failed.
 */
package com.fenvitix.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvitix.Compress;
import com.fenvitix.Customer;
import com.fenvitix.CustomerMainActivity;
import com.fenvitix.CustomerManager;
import com.fenvitix.FileUtil;
import com.fenvitix.MsgUtil;
import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.api.customer.INTLCustomerHistoryResult;
import com.fenvitix.api.customer.INTLCustomerLoginInfo;
import com.fenvitix.api.customer.INTLCustomerMessage;
import com.fenvitix.api.customer.INTLCustomerSendMsgResponse;
import com.fenvitix.bean.PicResponse;
import com.fenvitix.customer.R;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.listener.AiClickListener;
import com.fenvitix.listener.ChatViewScrollListener;
import com.fenvitix.listener.IMessageListener;
import com.fenvitix.listener.INetWorkListener;
import com.fenvitix.preview.ImageViewer;
import com.fenvitix.widget.ChatRecyclerView;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class ChatFragment extends BaseFragment {
    public static final String TAG = "ChatFragment";

    /**
     * Upper bound on messages the timer task takes from msgCacheList per tick; with the 300 ms
     * period this allows at most 10 inserts per tick, about 33 per second.
     */
    public static final int MAX_QUENE_GET_COUNT = 10;
    private ChatRecyclerView chatRecycler;
    private String inputContent = "";
    private EditText msgContent;
    private MsgUtil msgUtil;
    /**
     * init sets it to "init" and HandleReconnect sets it to "reconnect"; onMessageConnect reads it
     * to choose between reloading history and sending the enter-session report.
     */
    private String mWsAction;
    /**
     * Counts reconnect attempts since the last successful connect; init and onMessageConnect reset
     * it to 0.
     */
    private int mWsReconnectSize;
    /**
     * init sets it to 30, and HandleReconnect gives up once mWsReconnectSize is greater than it.
     * Because the test is >, attempts run at counts 0 through 30, so 31 tries are made before it
     * stops.
     */
    private int mWsMaxRecounect;
    private CustomerMainActivity parentActivity;
    /**
     * Created in init and cancelled and set to null in dispose.
     */
    private Timer cacheTimer;
    /**
     * Capacity 50. offer() in OnCustomerReceiveText returns false and drops the message when the
     * queue is full, so the socket callback never blocks.
     */
    private ArrayBlockingQueue<INTLCustomerMessage> msgCacheList =
            new ArrayBlockingQueue<INTLCustomerMessage>(50);

    private boolean wsConnecting;


    /**
     * Passed to initWebSocket by HandleWs; it receives connect, incoming-text and close events
     * from the socket.
     */
    final IMessageListener mImessageListener = new IMessageListener() {

        @Override
        public void onMessageConnect() {
            // A successful connect restores the full reconnect budget for the next drop.
            mWsReconnectSize = 0;
            // After a drop, history is loaded again on a new thread with one retry allowed. On the
            // first connect, init has already loaded history, so only the report event is sent.
            if(mWsAction.equals("reconnect")) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        HandleGetHistory(1);
                    }
                }).start();
            }else {
                INTLCustomer.sendReportEvent("h5_user_enter_tempsession");
            }
        }

        @Override
        public void OnCustomerReceiveText(String text) {
            try {
                // The raw socket text is parsed into a message; if parsing fails, the message is
                // logged and dropped.
                INTLCustomerMessage customerMessage = new INTLCustomerMessage(text);
                HandleReportLastSeq(customerMessage.MsgId);
                // Queued rather than added directly, because the recycler may only be touched on
                // the UI thread; the cacheTimer task delivers it.
                msgCacheList.offer(customerMessage);
            }catch (Throwable throwable){
                INTLLog.e(Log.getStackTraceString(throwable));
            }
        }

        @Override
        public void onClose() {
            wsConnecting = false;
            // HandleReconnect sleeps 2 s on this callback's thread before it reconnects.
            HandleReconnect();
        }
    };

    public ChatFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        // This cast assumes the host activity is CustomerMainActivity; parentActivity is later
        // used for gc() and ImageViewer.
        parentActivity = (CustomerMainActivity)this.getActivity();
        return inflater.inflate(R.layout.fragment_chat_land, parent, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {
            super.onViewCreated(view, savedInstanceState);
            Button sendButton = (Button) view.findViewById(R.id.send);
            sendButton.setVisibility(View.VISIBLE);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button and the keyboard action both read the text and pass it on;
                    // HandleSendMsg clears both the field and the EditText.
                    inputContent = msgContent.getText().toString();
                    HandleSendMsg(inputContent);
                }


            });

            Button sendimagebutton = (Button) view.findViewById(R.id.sendimage);
            sendimagebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HandleSendImage(v);
                }
            });



            msgContent = (EditText) view.findViewById(R.id.msgContent);
            msgContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    inputContent = msgContent.getText().toString();
                    HandleSendMsg(inputContent);
                    // Returning false lets the default handling of the editor action run as well.
                    return false;
                }
            });

            // getView() already returns the view inflated in onCreateView, so this gives the same
            // result as view.findViewById.
            chatRecycler = (ChatRecyclerView) getView().findViewById(R.id.chatRecycler);
            chatRecycler.setAiClickListener(new AiClickListener() {
                @Override
                public void onClick(View view, String text) {
                    // Tapping an AI suggestion sends its text exactly as if the user had typed it.
                    HandleSendMsg(text);
                }
            });

            chatRecycler.setScrollEndListener(new ChatViewScrollListener() {
                @Override
                public void onScrollEnd() {
                    parentActivity.gc();
                }
            });
            renderLocalLang(sendButton, msgContent);
            ImageViewer.build(parentActivity);
        }catch (Throwable throwable){
            INTLLog.e(Log.getStackTraceString(throwable));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start while shown, paired with onStop. Paired with onHiddenChanged, which
        // disposes when hidden and inits again when shown.
        if (!isHidden()) init();
    }

    @Override
    public void onStop() {
        // Only while visible, because a hidden fragment was already disposed in onHiddenChanged;
        // this keeps dispose from running twice.
        if (!isHidden()) dispose();
        super.onStop();
    }

    /**
     * Closes the socket, clears the recycler, then stops the timer and empties the queue, so
     * messages still pending are not delivered to the cleared view.
     */
    private void dispose() {
        INTLCustomer.closeWebSocket();
        chatRecycler.dispose();
        // The null check covers dispose being called when no timer exists, for example a second
        // dispose without an init between them.
        if (cacheTimer != null) {
            cacheTimer.cancel();
            msgCacheList.clear();
            cacheTimer = null;
        }
        parentActivity.gc();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            dispose();
        } else {
            // Showing the fragment again rebuilds everything that dispose tore down: MsgUtil,
            // history, socket and timer.
            init();
        }
        super.onHiddenChanged(hidden);
    }

    private void init() {
        INTLCustomerLoginInfo customerLoginInfo = Customer.getLoginResultInfo();

        // isMonitor is true only when login info exists and msg_time_out_state_ equals 1; missing
        // login info gives false.
        Boolean isMonitor = customerLoginInfo != null && customerLoginInfo.msg_time_out_state_ == 1;
        chatRecycler.init(isMonitor);

        // A fresh MsgUtil is created on each init; HandleGetHistory sets its base path before any
        // read.
        msgUtil = new MsgUtil();
        mWsAction = "init";
        mWsReconnectSize = 0;
        mWsMaxRecounect = 30;

        // History loading and the socket start on one background thread, so initWebSocket is
        // called only after HandleGetHistory returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HandleGetHistory(1);
                HandleWs();
            }
        }).start();

        cacheTimer = new Timer();
        // The first run comes after a 2000 ms delay, then every 300 ms. Each run polls up to
        // MAX_QUENE_GET_COUNT times, waiting at most 10 ms per poll, and stops at the first empty
        // poll.
        cacheTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (msgCacheList == null || msgCacheList.size() == 0) return;
                    final List<INTLCustomerMessage> tmpList = new ArrayList<>();
                    for (int i = 0; i < MAX_QUENE_GET_COUNT; i++) {
                        INTLCustomerMessage msg = null;
                        try {
                            // With 13 messages queued, one tick takes 10. The next tick takes 3,
                            // then its fourth poll waits 10 ms, returns null and breaks the loop.
                            msg = msgCacheList.poll(10, TimeUnit.MILLISECONDS);
                        }catch (Throwable throwable){
                            INTLLog.e(Log.getStackTraceString(throwable));
                        }
                        if (msg == null) break;
                        tmpList.add(msg);
                    }

                    if (tmpList.size() > 0) {
                        // If the fragment is detached, getActivity() returns null and the batch is
                        // lost, because it was already removed from the queue.
                        Activity activity = ChatFragment.this.getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (chatRecycler != null) {
                                        chatRecycler.addMessages(tmpList);
                                    }
                                }
                            });
                        }
                    }
                }catch (Throwable throwable){
                    INTLLog.e(Log.getStackTraceString(throwable));
                }
            }
        }, 2000, 300);
    }

    /**
     * retry counts the re-attempts left. Each 1019 reply re-queries user info and calls again with
     * retry-1, so retry 1 allows up to two server queries: 1, then 0, then -1 returns at once.
     */
    public void HandleGetHistory(final int retry) {
        if(retry < 0) return ;

        try {
            final INTLCustomerLoginInfo channelInfo = Customer.getLoginResultInfo();
            // History is stored in a per-user "chathistory" directory. A null path stops the
            // method before any UI or network work. With no login info, the dereference throws and
            // the outer catch logs it.
            String path = getFileDirPath(channelInfo.userid, "chathistory");
            if (path == null) return;
            msgUtil.setBasePath(path);
            // The local maximum seq is sent to queryHistory, and the locally stored messages are
            // shown first on the UI thread.
            String seq = msgUtil.getLocalMaxSeq(channelInfo.userid);
            final List<INTLCustomerMessage> msgs = msgUtil.getMsg(channelInfo.userid);
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chatRecycler.addMessages(msgs);
                }
            });
            CustomerManager.getInstance().queryHistory(seq, new INetWorkListener() {
                @Override
                public void onNetWorkNotify(String result) {
                    try {
                        final INTLCustomerHistoryResult historyResult = new INTLCustomerHistoryResult(result);
                        // 校验失败
                        if (historyResult.Code == 1019) {
                            try {
                                // Errors from the re-query or the recursive load are swallowed.
                                // The recursive call reads and shows the local messages again.
                                CustomerManager.getInstance().reQueryUserInfo();
                                HandleGetHistory(retry - 1);
                            } catch (Exception ignored) {
                            }
                        } else {
                            // Any code other than 1019 is treated as data. A missing "msgs" key
                            // makes getJSONArray throw JSONException; the outer catch then logs it
                            // and nothing is saved or shown.
                            final List<INTLCustomerMessage> msgs = new ArrayList<INTLCustomerMessage>();
                            JSONArray jsonArray = null;
                            // A null Data leaves jsonArray null, so an empty list is saved and
                            // added.
                            if (historyResult.Data != null)
                                jsonArray = historyResult.Data.getJSONArray("msgs");
                            if (jsonArray != null) {
                                for (int index = 0; index < jsonArray.length(); ++index) {
                                    final INTLCustomerMessage customerMessage;
                                    try {
                                        // Entries that cannot be parsed are logged and skipped;
                                        // the rest are still shown.
                                        customerMessage = new INTLCustomerMessage(jsonArray.getString(index));
                                    }catch (Throwable throwable){
                                        INTLLog.e(Log.getStackTraceString(throwable));
                                        continue;
                                    }
                                    if (customerMessage != null) {
                                        // Inserting at index 0 reverses the server order: an array
                                        // [a, b, c] becomes the list [c, b, a].
                                        msgs.add(0, customerMessage);
                                    }
                                }
                            }
                            try {
                                // saveMsgs returns a seq string, which is passed to
                                // HandleReportLastSeq only when it is non-null and non-empty. A
                                // failure to save is logged, and the messages are still shown.
                                String lastSeq = msgUtil.saveMsgs(channelInfo.userid, msgs);
                                if (lastSeq != null && !lastSeq.isEmpty()) {
                                    HandleReportLastSeq(lastSeq);
                                }
                            }catch (Throwable throwable){
                                INTLLog.e(Log.getStackTraceString(throwable));
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    chatRecycler.addMessages(msgs);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        INTLLog.e(Log.getStackTraceString(e));
                    }
                }
            });
        }catch (Throwable throwable){
            INTLLog.e(Log.getStackTraceString(throwable));
        }
    }

    public void HandleSendMsg(final String content) {
        // Empty input returns without clearing anything. Otherwise the field is cleared at once,
        // before the network call on a new thread.
        if (content.length() == 0)
            return;
        inputContent = "";
        msgContent.setText("");
        new Thread() {
            public void run() {
                try {
                    CustomerManager.getInstance().sendTextMsg(content, new INetWorkListener() {
                        @Override
                        public void onNetWorkNotify(String result) {
                            try {
                                final INTLCustomerSendMsgResponse msgResponse = new INTLCustomerSendMsgResponse(result);
                                // 校验失败
                                if (msgResponse.result == 1019) {
                                    try {
                                        // Only a 1019 result produces output here: user info is
                                        // re-queried and a local text message marked failed is
                                        // added. Any other result adds nothing from this callback.
                                        CustomerManager.getInstance().reQueryUserInfo();
                                    } catch (Throwable throwable){
                                        INTLLog.e(Log.getStackTraceString(throwable));
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            long currentTimeMillis = System.currentTimeMillis();
                                            INTLCustomerMessage customerMessage = new INTLCustomerMessage();
                                            // The ID comes from the current milliseconds and
                                            // MsgTime from whole seconds cast to int. For 5000123
                                            // ms, the ID is "5000123" and MsgTime is 5000.
                                            customerMessage.MsgId = Long.toString(currentTimeMillis);
                                            customerMessage.MsgTime = (int) (currentTimeMillis / 1000);
                                            customerMessage.GroupId = "";
                                            customerMessage.FromType = "user";
                                            customerMessage.MsgType = "text";
                                            customerMessage.From = "";
                                            customerMessage.To = "AGENT";
                                            customerMessage.Content = content;
                                            customerMessage.setFailed(true);
                                            chatRecycler.addMessage(customerMessage);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                INTLLog.e(Log.getStackTraceString(e));
                            }
                        }
                    });
                } catch (Throwable throwable){
                    // If sendTextMsg itself throws, the same failed local message is built and
                    // added.
                    INTLLog.e(Log.getStackTraceString(throwable));
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long currentTimeMillis = System.currentTimeMillis();
                            INTLCustomerMessage customerMessage = new INTLCustomerMessage();
                            customerMessage.MsgId = Long.toString(currentTimeMillis);
                            customerMessage.MsgTime = (int) (currentTimeMillis / 1000);
                            customerMessage.GroupId = "";
                            customerMessage.FromType = "user";
                            customerMessage.MsgType = "text";
                            customerMessage.From = "";
                            customerMessage.To = "AGENT";
                            customerMessage.Content = content;
                            customerMessage.setFailed(true);
                            chatRecycler.addMessage(customerMessage);
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until onViewCreated has found the recycler; otherwise it scrolls to the newest
        // message each time the fragment resumes.
        if (chatRecycler != null) {
            chatRecycler.scrollToBottom();
        }
    }

    /**
     * synchronized on the fragment, so the init thread and reconnect threads cannot call
     * initWebSocket at the same time. Without login info it returns and does not connect.
     */
    synchronized public void HandleWs() {
        long nowtime = System.currentTimeMillis();
        INTLCustomerLoginInfo channelInfo = Customer.getLoginResultInfo();
        if (channelInfo == null) {
            return;
        }
        CustomerManager.getInstance().initWebSocket(mImessageListener);
    }

    private void HandleReconnect() {
        // The action is set before the budget check, so it stays "reconnect" even when no further
        // attempts are made.
        mWsAction = "reconnect";
        if (this.mWsReconnectSize > this.mWsMaxRecounect) {
            return;
        }

        try {
            // Blocks the thread that delivered onClose for 2 s. The counter increases only when
            // the sleep and HandleWs complete without an exception.
            Thread.sleep(2000);
            HandleWs();
            this.mWsReconnectSize += 1;
        } catch (Exception e) {
            INTLLog.e(Log.getStackTraceString(e));
        }
    }

    public void HandleReportLastSeq(final String lastSeq) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                INTLCustomerLoginInfo channelInfo = Customer.getLoginResultInfo();
            }
        }).start();
    }


    public void HandleSendImage(View view) {
        try {
            // Opens the gallery picker with request code 0; onActivityResult handles the result
            // without checking the request code.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 0);
        }catch (Throwable throwable){
            INTLLog.e(Log.getStackTraceString(throwable));
        }
    }

    public void imageUpLoad(final String compressPicturePath, final String imageType) {
        // Uploads the compressed file, URL-decodes the returned KfPicUrl as UTF-8, then sends it
        // as a picture message.
        CustomerManager.getInstance().uploadFile(compressPicturePath, new INetWorkListener() {
            @Override
            public void onNetWorkNotify(String result) {
                final PicResponse picResponse;
                try {
                    picResponse = new PicResponse(result);
                } catch (Throwable throwable){
                    // the compressed file is kept when the upload response can't be parsed
                    INTLLog.e(Log.getStackTraceString(throwable));
                    return;
                }
                try {
                    // The decoded URL is used both for sendPicMsg and for the failed message shown
                    // if sending fails.
                    final String kfpicurl = URLDecoder.decode(picResponse.KfPicUrl, "utf-8");
                    CustomerManager.getInstance().sendPicMsg(kfpicurl, new INetWorkListener() {
                        @Override
                        public void onNetWorkNotify(String result) {
                            try {
                                final INTLCustomerSendMsgResponse msgResponse = new INTLCustomerSendMsgResponse(result);
                                // 校验失败
                                if (msgResponse.result == 1019) {
                                    try {
                                        // Handles 1019 as text sending does: re-queries user info,
                                        // then adds a local image message marked failed.
                                        CustomerManager.getInstance().reQueryUserInfo();

                                    } catch (Throwable throwable){
                                        INTLLog.e(Log.getStackTraceString(throwable));
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            long currentTimeMillis = System.currentTimeMillis();
                                            INTLCustomerMessage customerMessage = new INTLCustomerMessage();
                                            customerMessage.MsgId = Long.toString(currentTimeMillis);
                                            customerMessage.MsgTime = (int) (currentTimeMillis / 1000);
                                            customerMessage.GroupId = "";
                                            customerMessage.FromType = "user";
                                            customerMessage.MsgType = "image";
                                            customerMessage.From = "";
                                            customerMessage.To = "AGENT";
                                            customerMessage.KfPicUrl = kfpicurl;
                                            customerMessage.setFailed(true);
                                            chatRecycler.addMessage(customerMessage);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // Unlike text sending, a send reply that cannot be parsed also
                                // shows a failed image message.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        long currentTimeMillis = System.currentTimeMillis();
                                        INTLCustomerMessage customerMessage = new INTLCustomerMessage();
                                        customerMessage.MsgId = Long.toString(currentTimeMillis);
                                        customerMessage.MsgTime = (int) (currentTimeMillis / 1000);
                                        customerMessage.GroupId = "";
                                        customerMessage.FromType = "user";
                                        customerMessage.MsgType = "image";
                                        customerMessage.From = "";
                                        customerMessage.To = "AGENT";
                                        customerMessage.KfPicUrl = kfpicurl;
                                        customerMessage.setFailed(true);
                                        chatRecycler.addMessage(customerMessage);
                                    }
                                });
                            }
                        }
                    });
                } catch (Throwable throwable){
                    INTLLog.e(Log.getStackTraceString(throwable));
                }
                // The file is deleted once sendPicMsg returns or throws. Only an unparsable upload
                // response skips this step.
                FileUtil.deleteFile(compressPicturePath);
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            INTLCustomerLoginInfo channelInfo = Customer.getLoginResultInfo();
            super.onActivityResult(requestCode, resultCode, data);
            Activity activity = this.getActivity();

            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri originalUri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                // Reads the file path from the DATA column. A null or empty cursor throws, and the
                // outer catch logs it.
                Cursor cursor = getActivity().getContentResolver().query(originalUri, proj, null, null, null);
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndex(proj[0]);
                String imagePath = cursor.getString(column_index);
                cursor.close();
                // The compressed copy goes into a "pictures" directory keyed by app ID and user ID
                // joined with "_", for example "a1_u9".
                String compressFileDir = getFileDirPath(String.format("%s_%s", channelInfo.authorizer_appid_, channelInfo.userid), "pictures");

                if (compressFileDir == null) return;

                String imageType = Compress.getImageType(imagePath);
                // Only jpeg, jpg and png are accepted; any other type returns silently with no
                // message shown.
                if (!imageType.equals("image/jpeg") && !imageType.equals("image/jpg") && !imageType.equals("image/png"))
                    return;
                // Splitting on "/" gives the file extension: "image/png" yields "png", so the file
                // becomes "img_" plus a yyyyMMdd_HHmmss stamp plus ".png".
                String[] items = imageType.split("\\/");

                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyyMMdd_HHmmss", Locale.CHINA);
                // The path returned by compressImage, not the one built here, is what gets
                // uploaded and later deleted.
                final String targetPath = Compress.compressImage(imagePath,
                        new File(compressFileDir, "img_" + sdf.format(new Date()) + "." + items[1]).getAbsolutePath(), 70);

                imageUpLoad(targetPath, imageType);
            }
        }catch (Throwable throwable){
            INTLLog.e(Log.getStackTraceString(throwable));
        }

    }

    private void renderLocalLang(Button button,EditText editText){
        // Button text and hint are looked up by key, so both follow the language that INTLCustomer
        // returns.
        button.setText(INTLCustomer.getLanguageWithKey("send"));
        editText.setHint(INTLCustomer.getLanguageWithKey("pleaseEnterYourQuestion"));
    }
}
