/*
 * Carries out friend-channel requests on Facebook. share() and sendMessage() route each request by
 * its type_ and by the "mode" value in extra_json_. A request goes to a share or Messenger dialog,
 * a game request (invite) dialog, the friend finder dialog, or a gaming-services media upload.
 * Link, image and video content is built first, image content asynchronously through
 * IT.queryBitmap, and is handed back through an INTLInnerCallback before any dialog is shown. Each
 * dialog registers its FacebookCallback on the one shared mCallbackManager and, just before
 * show(), queues an activity event handler that forwards the activity result to that manager.
 */
package com.fenvitix.friend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.gamingservices.GameRequestDialog;
import com.facebook.gamingservices.GamingImageUploader;
import com.facebook.gamingservices.GamingVideoUploader;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.fenvitix.FacebookLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.friend.INTLFriendResult;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.common.FacebookUtil;
import com.fenvitix.core.INTLInnerCallback;
import com.fenvitix.core.INTLMethodID;
import com.fenvitix.core.INTLObserverID;
import com.fenvitix.core.friend.FriendInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every outcome reported from here goes through IT.onPluginRetCallback, tagged with the request's
 * seq id so the caller can match it to its request.
 */
public class FacebookFriend implements FriendInterface {
    /**
     * Tag passed to IT.reportLog once an invite dialog has been shown.
     */
    private final String FACEBOOK_FRIEND_REPORT_TYPE = "FacebookFriend";
    /**
     * Application context read from the current activity in the constructor; it is used only for
     * the Facebook and Messenger installation checks.
     */
    private Context mCurCtx = null;
    
    /**
     * Package names given to INTLTools.isAppInstalled: the Facebook package is required before
     * image or video content is built for the share method, and the Messenger package before a
     * link is sent with the send-message method.
     */
    private final String FB_PACKAGE_NAME = "com.facebook.katana";
    private final String MESSENGER_PACKAGE_NAME = "com.facebook.orca";
    /**
     * One manager shared by every dialog this class opens. The handler queued by
     * addFBFriendCallBackToMessageQueue passes activity results to it, and it dispatches them to
     * whichever FacebookCallback the dialogs registered.
     */
    private CallbackManager mCallbackManager = null;

    private final String FACEBOOK_INVITE_TYPE = "inviteType";  // "batch" means invite the users listed in userList
    private final String FACEBOOK_INVITE_BATCH = "batch";
    private final String FACEBOOK_INVITE_USER_LIST = "userList"; // The recipient User IDs
    private final String FACEBOOK_INVITE_RESULT_PEOPLE_JSON_NAME = "RequestRecipients";
    private final String FACEBOOK_TAGGABLE_PEOPLE_LIST = "friends";
    /**
     * Same key as FACEBOOK_SHARE_MODE_KEY. Invite mode is read only for type 10003 and share mode
     * only for types 10002 and 10004, so the two readings never meet on one request.
     */
    private final String FACEBOOK_INVITE_MODE_KEY = "mode";
    /**
     * Any mode value other than FACEBOOK_INVITE_PLAYER_FINDER takes the classic game request path
     * through invite().
     */
    private final int FACEBOOK_INVITE_CLASSIC = 0;
    private final int FACEBOOK_INVITE_PLAYER_FINDER = 1;
    
    private final String FACEBOOK_SHARE_MODE_KEY = "mode";
    /**
     * Any share mode other than FACEBOOK_SHARE_FOR_GAMING falls back to the regular share dialog
     * in sendOrShareLinkOrIMG.
     */
    private final int FACEBOOK_SHARE_CLASSIC = 0;
    private final int FACEBOOK_SHARE_FOR_GAMING = 1;

    /**
     * INTLSDK.getActivityCur() must return an activity here, because its application context is
     * read at once. FacebookUtil.initialize runs before the callback manager is created.
     */
    public FacebookFriend(String seqId) {
        INTLLog.i("[" + seqId + "] FacebookFriend init");
        mCurCtx = INTLSDK.getActivityCur().getApplicationContext();
        FacebookUtil.initialize(seqId);
        if(mCallbackManager == null){
            mCallbackManager = CallbackManager.Factory.create();
        }
    }

    @Override
    public boolean isBackendSupported(INTLBaseParams baseParams, int reqType) {
        // No request type is reported as backend-supported, whatever reqType is.
        return false;
    }

    @Override
    public void queryFriends(INTLBaseParams baseParams, int offset, int limit, boolean useGameUser) {
        // Friend lists are not queried through this plugin. The call is answered at once with code
        // 7 on the query-friend observer, not on the base result observer used by every other
        // method here.
        INTLLog.w("[" + baseParams.seq_id_+ "] queryFriends is backend interface, it should not execute here");
        INTLFriendResult result = new INTLFriendResult();
        result.ret_code_ = 7;
        result.ret_msg_ = IT.getRetMsg(result.ret_code_);
        result.method_id_ = INTLMethodID.INTL_METHOD_ID_FRIEND_QUERY_FRIENDS;
        IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_QUERY_FRIEND_RESULT, result, baseParams.seq_id_);
    }

    @Override
    public boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        // No request here needs the channel uid, whatever reqInfo holds.
        return false;
    }

    @Override
    public void share(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[" + baseParams.seq_id_+ "] with args reqInfo : " + reqInfo.toString());
        // Type 10001 always shares a link through the share dialog. For 10002 and 10004, a mode of
        // 1 in extra_json_ uploads to the gaming media library instead: {"mode":1} with type 10002
        // goes to shareImgOrVideoForGaming. Any other type gets code 7 under the share method id.
        switch (reqInfo.type_) {
            case 10001:
                sendOrShareLinkOrIMG(baseParams.method_id_, reqInfo, baseParams.seq_id_);
                break;
            case 10002:
            case 10004:
                int shareMode = IT.getJsonInt(reqInfo.extra_json_, FACEBOOK_SHARE_MODE_KEY);
                if(shareMode == FACEBOOK_SHARE_FOR_GAMING){
                    shareImgOrVideoForGaming(baseParams, reqInfo);
                } else {
                    sendOrShareLinkOrIMG(baseParams.method_id_, reqInfo, baseParams.seq_id_);
                }
                break;
            default:
                INTLLog.w("[" + baseParams.seq_id_+ "] ,no support for facebook share type : " + reqInfo.type_);
                IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                        new INTLResult(INTLMethodID.INTL_METHOD_ID_FRIEND_SHARE, 7),
                        baseParams.seq_id_);
                break;
        }
    }

    @Override
    public void sendMessage(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo) {
        INTLLog.i("[" + baseParams.seq_id_+ "] with args reqInfo : " + reqInfo.toString());
        // Type 10001 sends a link through Messenger. Type 10003 opens the friend finder when
        // extra_json_ holds mode 1 and the game request dialog otherwise. Any other type gets code
        // 7 under the send-message method id.
        switch (reqInfo.type_) {
            case 10001:
                sendOrShareLinkOrIMG(baseParams.method_id_, reqInfo, baseParams.seq_id_);
                break;
            case 10003:
                int inviteMode = IT.getJsonInt(reqInfo.extra_json_, FACEBOOK_INVITE_MODE_KEY);
                if(inviteMode == FACEBOOK_INVITE_PLAYER_FINDER) {
                    playerFinder(baseParams);
                } else {
                    invite(baseParams, reqInfo);
                }
                break;
            default:
                INTLLog.w("[ " + baseParams.seq_id_+ " ] no support for facebook share type : " + reqInfo.type_);
                IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                        new INTLResult(INTLMethodID.INTL_METHOD_ID_FRIEND_SEND_MESSAGE, 7),
                        baseParams.seq_id_);
                break;
        }
    }

    /**
     * Builds content for the request and, on success, shows it in a dialog chosen by methodID. The
     * same methodID is echoed in every result this path reports.
     */
    private void sendOrShareLinkOrIMG(final int methodID, final INTLFriendReqInfo reqInfo, final String seqID){
        INTLLog.i("[" + seqID + "] with args methodID : " + methodID + ", reqInfo : " + reqInfo);
        FacebookFriend.this.createFacebookLinkOrImageContent(methodID, reqInfo, seqID, new INTLInnerCallback<ShareContent>(){
            @Override
            public void onNotify(ShareContent shareContent){
                // A null content handed to onNotify is reported as code 3 and no dialog is made.
                if(shareContent == null){
                    INTLLog.w("[" + methodID + "] the shareContent is null, please check !");
                    IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                            new INTLResult(methodID, 3, 3,
                                    "the shareContent is null, please check !"), seqID);
                    return;
                }
                FacebookDialogBase<ShareContent, Sharer.Result> dialog;
                // The send-message method selects the Messenger dialog and the share method the
                // Facebook share dialog. Any other id is rejected with code 7 before a callback is
                // registered.
                if(methodID == INTLMethodID.INTL_METHOD_ID_FRIEND_SEND_MESSAGE){
                    Activity currentActivity = INTLSDK.getActivityCur();
                    dialog = new MessageDialog(currentActivity);
                } else if(methodID == INTLMethodID.INTL_METHOD_ID_FRIEND_SHARE){
                    Activity currentActivity = INTLSDK.getActivityCur();
                    dialog = new ShareDialog(currentActivity);
                } else {
                    INTLLog.w("[" + seqID + "] sendOrShareLinkOrIMG not support methodID : " + methodID);
                    IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                            new INTLResult(methodID, 7, 7,
                                    "sendOrShareLinkOrIMG not support methodID: " + methodID), seqID);
                    return;
                }
                // The callback is registered before canShow is checked, so it stays attached even
                // when the dialog then cannot be shown and the error below is reported.
                dialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        INTLLog.i( "["+seqID+"] sendOrShareLinkOrIMG methodID : " + methodID + " , onSuccess called, result :  " + result.toString());
                        IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                                new INTLResult(methodID, 0, 0,
                                        methodID == INTLMethodID.INTL_METHOD_ID_FRIEND_SEND_MESSAGE ? "show Messenger dialog success" : "show facebook share success"), seqID);
                    }

                    @Override
                    public void onCancel() {
                        INTLLog.i("[" + seqID + "] sendOrShareLinkOrIMG methodID : " + methodID + " , onCancel called");
                        IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                                new INTLResult(methodID, 2), seqID);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        INTLLog.i("[" + seqID + "] sendOrShareLinkOrIMG methodID : " + methodID + " , onError called, error : " + e.toString());
                        IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                                new INTLResult(methodID, 9999, -1, e.getMessage()), seqID);
                    }
                });
                // The activity event handler is queued only when the dialog will really be shown.
                // The activity result reaches mCallbackManager only through that handler, so it
                // must be queued before show().
                if(dialog.canShow(shareContent)){
                    FacebookFriend.this.addFBFriendCallBackToMessageQueue(seqID);
                    dialog.show(shareContent);
                } else {
                    INTLLog.w("[" + seqID + "] facebook share or send dialog can not show now");
                    IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                            new INTLResult(methodID, 9999, -1, "share or send dialog can not show now"), seqID);
                }
            }
            @Override
            public void onResult(INTLResult baseResult) {
                // Errors from content building, such as an empty link or a missing bitmap, are
                // passed on as they are.
                INTLLog.w( "[" +seqID + "] INTLInnerCallback onResult : " + baseResult );
                IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT, baseResult, seqID);
            }
        });
    }

    /**
     * Produces exactly one of three outcomes: onNotify with built content, onResult with an error,
     * or a direct plugin callback followed by a return when a required app is missing. Link, image
     * and video content is selected by reqInfo.type_ (10001, 10002, 10004). Taggable people are
     * added only for the share method.
     */
    private void createFacebookLinkOrImageContent(final int methodID, final INTLFriendReqInfo reqInfo, final String seqID, final INTLInnerCallback<ShareContent> callbackInterface){
        INTLLog.i("[" + seqID + "] with args methodID : " + methodID + ", reqInfo : " + reqInfo);

        if (reqInfo.type_ == 10001) {
            //LINK SHARE
            if(EmptyUtils.isNonEmpty(reqInfo.link_)){
                // Sending a link with the send-message method goes through MessageDialog, so the
                // Messenger package must be installed. The error is reported straight to the plugin
                // callback, bypassing callbackInterface.
                if(methodID == INTLMethodID.INTL_METHOD_ID_FRIEND_SEND_MESSAGE && !INTLTools.isAppInstalled(mCurCtx, MESSENGER_PACKAGE_NAME)){
                    INTLLog.w("[" + seqID + "] need Messenger installed or login!");
                    IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                            new INTLResult(methodID, 15, -1,
                                    "need Messenger installed or login!"), seqID);
                    return;
                }
                ShareLinkContent.Builder linkBuilder = new ShareLinkContent.Builder();
                // Uri.parse does not validate its input, so any non-empty string becomes the
                // content URL.
                Uri uri = Uri.parse(reqInfo.link_);
                linkBuilder.setContentUrl(uri);
                // Tags are applied only when sharing; a link sent through Messenger carries none.
                if(methodID == INTLMethodID.INTL_METHOD_ID_FRIEND_SHARE){
                    setShareTaggablePeople(linkBuilder, reqInfo, seqID);
                }
                callbackInterface.onNotify(linkBuilder.build());
            } else {
                INTLLog.w("[" + seqID + "] the link is null when share/send link, please check!");
                callbackInterface.onResult(new INTLResult(methodID, 11, 11,
                        "the link is null when share/send link, please check!"));
            }
        } else if (reqInfo.type_ == 10002) {
            //IMAGE SHARE
            if (EmptyUtils.isNonEmpty(reqInfo.image_path_)) {
                // For the share method the Facebook app package must be installed before image
                // content is built.
                if(methodID == INTLMethodID.INTL_METHOD_ID_FRIEND_SHARE && !INTLTools.isAppInstalled(mCurCtx, FB_PACKAGE_NAME)){
                    INTLLog.w("[" + seqID + "] need Messenger installed or login!");
                    IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                            new INTLResult(methodID, 15, -1,
                                    "need Messenger installed or login!"), seqID);
                    return;
                }
                final SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
                final SharePhoto.Builder photoBuilder = new SharePhoto.Builder();
                // The bitmap is fetched asynchronously and looked up by image_path_ in the
                // returned map. A bitmap that is missing or already recycled is reported as code 3
                // instead of being built into the photo, since a recycled bitmap can no longer be
                // drawn.
                IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
                    public void onNotify(HashMap<String, Bitmap> bitmapMap) {
                        if(!EmptyUtils.isEmpty(bitmapMap) && bitmapMap.get(reqInfo.image_path_) != null && !bitmapMap.get(reqInfo.image_path_).isRecycled()){
                            photoBuilder.setBitmap(bitmapMap.get(reqInfo.image_path_));
                            photoBuilder.setUserGenerated(true);
                            builder.addPhoto(photoBuilder.build());
                            if(methodID == INTLMethodID.INTL_METHOD_ID_FRIEND_SHARE){
                                setShareTaggablePeople(builder, reqInfo, seqID);
                            }
                            callbackInterface.onNotify(builder.build());
                        } else {
                            INTLLog.w("[" + seqID + "] query bitmap onNotify: can't find imagePath: " + reqInfo.image_path_);
                            callbackInterface.onResult(new INTLResult(methodID, 3, -1,
                                    "query bitmap onNotify, can't find imagePath : " + reqInfo.image_path_));
                        }
                    }
                    public void onResult(INTLResult baseResult) {
                        INTLLog.w("[" + seqID + "] query bitmap onResult, imagePath : " + reqInfo.image_path_ + ", message : " + baseResult.third_msg_);
                        // Overwrites method_id_ with this request's methodID, so the failure is
                        // reported under share or send-message.
                        baseResult.method_id_ = methodID;
                        callbackInterface.onResult(baseResult);
                    }
                }, reqInfo.image_path_);
            } else {
                INTLLog.w("[" + seqID + "] the imagePath is null when share/send image, please check!");
                callbackInterface.onResult(new INTLResult(methodID, 11, 11,
                        "the imagePath is null when share/send image, please check!"));
            }
        } else if(reqInfo.type_ == 10004){
            //VIDEO SHARE
            if (EmptyUtils.isNonEmpty(reqInfo.media_path_)) {
                if(methodID == INTLMethodID.INTL_METHOD_ID_FRIEND_SHARE && !INTLTools.isAppInstalled(mCurCtx, FB_PACKAGE_NAME)){
                    INTLLog.w("[" + seqID + "] need Messenger installed or login!");
                    IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                            new INTLResult(methodID, 15, -1,
                                    "need Messenger installed or login!"), seqID);
                    return;
                }
                File mediaFile = new File(reqInfo.media_path_);
                ShareVideo video = new ShareVideo.Builder()
                        .setLocalUrl(Uri.fromFile(mediaFile))
                        .build();
                ShareVideoContent.Builder builder = new ShareVideoContent.Builder()
                        .setVideo(video);
                if(methodID == INTLMethodID.INTL_METHOD_ID_FRIEND_SHARE){
                    setShareTaggablePeople(builder, reqInfo, seqID);
                }
                callbackInterface.onNotify(builder.build());
            } else {
                INTLLog.w("[" + seqID + "] the mediaPath is null when share/send video, please check!");
                callbackInterface.onResult(new INTLResult(methodID, 11, 11,
                        "the mediaPath is null when share/send video, please check!"));
            }
        } else {
            INTLLog.w("[" + seqID + "] not support type : " + reqInfo.type_);
            callbackInterface.onResult(new INTLResult(methodID, 7, 7,
                    "not support type : " + reqInfo.type_));
        }
    }
    
    /**
     * Copies the "friends" array from extra_json_ into the builder's people ids:
     * {"friends":["123","456"]} gives ["123","456"]. A missing key leaves the builder untouched. A
     * JSON parse error is only logged, so the share still goes ahead, untagged.
     */
    private void setShareTaggablePeople(final ShareContent.Builder builder, final INTLFriendReqInfo reqInfo, final String seqID){
        try{
            JSONObject extraJson = new JSONObject(reqInfo.extra_json_);
            if(extraJson.has(FACEBOOK_TAGGABLE_PEOPLE_LIST)){
                JSONArray userList = extraJson.getJSONArray(FACEBOOK_TAGGABLE_PEOPLE_LIST);
                List <String> recipients = new ArrayList<>();
                for(int i = 0; i < userList.length(); i++){
                    String userId = userList.getString(i);
                    recipients.add(userId);
                }
                builder.setPeopleIds(recipients);
            } else {
                INTLLog.i("[" + seqID + "] friends is null, not set taggable people");
            }
        }catch (JSONException e) {
            INTLLog.w("[" + seqID + "] set share taggable people error for json exception, message : " + e.getMessage());
        }
    }

    /**
     * Shows a game request. Title and description are both required; otherwise code 11 is reported
     * before any dialog is made. Every result uses the send-message method id, whatever
     * baseParams.method_id_ holds.
     */
    private void invite(final INTLBaseParams baseParams, final INTLFriendReqInfo reqInfo) {
        if(EmptyUtils.isEmpty(reqInfo.title_) || EmptyUtils.isEmpty(reqInfo.description_)){
            INTLLog.w("[" + baseParams.seq_id_+ "] title or description in reqInfo is empty");
            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                    new INTLResult(INTLMethodID.INTL_METHOD_ID_FRIEND_SEND_MESSAGE, 11, 11,
                            " title or desc in reqInfo is empty"), baseParams.seq_id_);
            return;
        }
        // The dialog is created from INTLSDK.getActivity(), while the other dialogs in this class
        // use INTLSDK.getActivityCur().
        final GameRequestDialog gameRequestDialog = new GameRequestDialog(INTLSDK.getActivity());
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        builder.setTitle(reqInfo.title_);
        builder.setMessage(reqInfo.description_);
        // Batch mode needs inviteType "batch" in extra_json_:
        // {"inviteType":"batch","userList":["111","222"]} addresses the request to those two ids.
        // Without it, the request gets the APP_NON_USERS filter instead of a recipient list.
        if(EmptyUtils.isNonEmpty(reqInfo.extra_json_)
                && FACEBOOK_INVITE_BATCH.equals(IT.getJsonString(reqInfo.extra_json_, FACEBOOK_INVITE_TYPE))) {
            try {
                JSONObject extraJson = new JSONObject(reqInfo.extra_json_);
                // A batch request without a userList array throws here. That is reported as code
                // 11, and no dialog is shown.
                JSONArray userList = extraJson.getJSONArray(FACEBOOK_INVITE_USER_LIST);
                List <String> recipients = new ArrayList<>();
                for(int i = 0; i < userList.length(); i++){
                    String userId = userList.getString(i);
                    recipients.add(userId);
                }
                builder.setRecipients(recipients);
            }catch (JSONException e) {
                INTLLog.w("[" + baseParams.seq_id_ + "] invite userList json parse error, message : " + e.getMessage());
                IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                        new INTLResult(INTLMethodID.INTL_METHOD_ID_FRIEND_SEND_MESSAGE, 11, 11,
                                " invite userList json parse error, message : " + e.getMessage()), baseParams.seq_id_);
                return;
            }
        } else{
            builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
        }
        
        GameRequestContent content = builder.build();
        // Unlike the share path, the callback and the activity handler are set up only when the
        // dialog can be shown.
        if(gameRequestDialog.canShow(content)){
            gameRequestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                @Override
                public void onSuccess(GameRequestDialog.Result result) {
                    INTLLog.i("[" + baseParams.seq_id_+ "] invite dialog success called.");
                    INTLResult retResult = new INTLResult(INTLMethodID.INTL_METHOD_ID_FRIEND_SEND_MESSAGE, 0, 0, "show invite dialog success");
                    // Recipients returned by the dialog go back as
                    // {"RequestRecipients":["111","222"]} in extra_json_. A null result or an
                    // empty list leaves extra_json_ unset, and the success code is reported either
                    // way.
                    if(result != null && result.getRequestRecipients() != null && result.getRequestRecipients().size() > 0){
                        // return the invited recipients in extra_json_
                        JSONObject jsonObject = new JSONObject();
                        try {
                            JSONArray jsonArray = new JSONArray();
                            for(String RequestRecipient : result.getRequestRecipients()){
                                jsonArray.put(RequestRecipient);
                            }
                            jsonObject.put(FACEBOOK_INVITE_RESULT_PEOPLE_JSON_NAME, jsonArray);
                        }catch (JSONException e) {
                            INTLLog.w("[" + baseParams.seq_id_+ "] invite request recipients json parse error, message : " + e.getMessage());
                        }
                        retResult.extra_json_ = jsonObject.toString();
                    } else {
                        INTLLog.i("[" + baseParams.seq_id_+ "] GameRequestDialog.Result is null");
                    }

                    IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT, retResult, baseParams.seq_id_);
                }

                @Override
                public void onCancel() {
                    INTLLog.i("[" + baseParams.seq_id_+ "] invite dialog cancelled.");
                    IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                            new INTLResult(INTLMethodID.INTL_METHOD_ID_FRIEND_SEND_MESSAGE, 2), baseParams.seq_id_);
                }

                @Override
                public void onError(FacebookException error) {
                    INTLLog.w("[" + baseParams.seq_id_+ "] invite dialog error : " + error.getMessage());
                    IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                            new INTLResult(INTLMethodID.INTL_METHOD_ID_FRIEND_SEND_MESSAGE, -1, -1,
                                    "invite dialog error : " + error.getMessage()), baseParams.seq_id_);
                }
            });
            addFBFriendCallBackToMessageQueue(baseParams.seq_id_);
            gameRequestDialog.show(content);
            // The report is logged right after show() returns, before the user has finished the
            // dialog.
            IT.reportLog(FACEBOOK_FRIEND_REPORT_TYPE, baseParams.seq_id_);
        } else {
            INTLLog.w("[" + baseParams.seq_id_+ "]facebook invite dialog can not show now");
            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                    new INTLResult(INTLMethodID.INTL_METHOD_ID_FRIEND_SEND_MESSAGE, 9999, 9999,
                            "invite dialog can not show now"), baseParams.seq_id_);
        }
    }

    /**
     * Stores the handler under the fixed key 2, the same key for every dialog here. The handler
     * forwards an activity result to mCallbackManager and then deletes key 2, so a later result is
     * not routed through it. onDestroy deletes the key as well when no result arrived.
     */
    private void addFBFriendCallBackToMessageQueue(final String seqID){
        FacebookLifeCycleObserver.mActivityMessageQueue.put(2, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                INTLLog.i("[" +seqID + "] onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                // Forwarding must come before the delete, because the registered FacebookCallback
                // fires from inside this call.
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(2);
            }
            @Override
            public void onDestroy() {
                INTLLog.i("[" +seqID + "] onDestroy");
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(2);
            }
        });
    }
    
    /**
     * Uploads the image or video to the gaming media library instead of opening a share dialog.
     * The access token is checked first, and checkGamingServiceValid reports its own error. title_
     * is handed to the uploader with the media. Completion arrives in MediaUploadCallback or
     * VideoUploadCallback, while an exception thrown when starting the upload becomes code 8.
     */
    private void shareImgOrVideoForGaming(final INTLBaseParams baseParams, final INTLFriendReqInfo reqInfo){
        final String seqID = baseParams.seq_id_;
        final int methodID = baseParams.method_id_;
        final String title = reqInfo.title_;
        INTLLog.i("[" + seqID + "] shareImgOrVideo baseParams = " + baseParams + ", reqInfo = " + reqInfo);
        if(!checkGamingServiceValid(baseParams)){
            return;
        }
        switch (reqInfo.type_) {
            case 10002:
                final String imagePath =  reqInfo.image_path_;
                IT.queryBitmap(new INTLInnerCallback<HashMap<String, Bitmap>>() {
                    public void onNotify(HashMap<String, Bitmap> bitmapMap) {
                        if(!EmptyUtils.isEmpty(bitmapMap) && bitmapMap.get(imagePath) != null && !bitmapMap.get(imagePath).isRecycled()){
                            // The current activity is read only after the bitmap arrives, because
                            // the query completes asynchronously.
                            final Activity curActivity = INTLSDK.getActivityCur();
                            if (curActivity == null) {
                                INTLLog.w("shareImgOrVideoForGaming error : activity is null");
                                IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                                        new INTLResult(methodID, -1, -1,
                                                "shareImgOrVideoForGaming error : activity is null"), seqID);
                                return;
                            }
                            GamingImageUploader gamingImageUploader = new GamingImageUploader(curActivity);
                            try{
                                gamingImageUploader.uploadToMediaLibrary(
                                        title,
                                        bitmapMap.get(imagePath),
                                        true,
                                        new MediaUploadCallback(false, methodID, seqID));
                            }catch (Exception e){
                                IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                                        new INTLResult(methodID, 8, 8,
                                                "GamingImageUploader upload image, file not found"), seqID);
                            }
                        } else {
                            INTLLog.w("[" + seqID + "] query bitmap onNotify: can't find imagePath: " + imagePath);
                            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                                    new INTLResult(methodID, 3, -1,
                                            "query bitmap onNotify, can't find imagePath : " + imagePath), seqID);
                        }
                    }

                    // Query failures keep their own codes but are stamped with this request's
                    // method id.
                    public void onResult(INTLResult baseResult) {
                        INTLLog.w("[" + seqID + "] query bitmap onResult, imagePath : " + imagePath + ", message : " + baseResult.third_msg_);
                        baseResult.method_id_ = methodID;
                        IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT, baseResult, seqID);
                    }
                }, reqInfo.image_path_);
                break;
            case 10004:
                // Video needs no bitmap query, so the activity is checked at once.
                final Activity curActivity = INTLSDK.getActivityCur();
                if (curActivity == null) {
                    INTLLog.w("shareImgOrVideoForGaming error : activity is null");
                    IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                            new INTLResult(methodID, -1, -1,
                                    "shareImgOrVideoForGaming error : activity is null"), seqID);
                    return;
                }
                File mediaFile = new File(reqInfo.media_path_);
                GamingVideoUploader gamingVideoUploader = new GamingVideoUploader(curActivity);
                try{
                    gamingVideoUploader.uploadToMediaLibrary(
                            title,
                            Uri.fromFile(mediaFile),
                            true,
                            new VideoUploadCallback(methodID, seqID));
                }catch (Exception e){
                    IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                            new INTLResult(methodID, 8, 8,
                                    "GamingVideoUploader upload video, file not found"), seqID);
                }
                break;
            default:
                // share() calls this method only for types 10002 and 10004, so the shown callers
                // never reach this branch.
                INTLLog.w("unexpected req type : " + reqInfo.media_path_);
        }
    }
    
    /**
     * Requires a current access token (code 10 otherwise) whose graph domain is "gaming" (code 13
     * otherwise). On failure it reports the error itself and returns false, so callers only need
     * to return.
     */
    private boolean checkGamingServiceValid(INTLBaseParams baseParams){
        if(null == AccessToken.getCurrentAccessToken()){
            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                    new INTLResult(baseParams.method_id_, 10, -1,
                            "need login first"), baseParams.seq_id_);
            return false;
        }
        if(!"gaming".equals(AccessToken.getCurrentAccessToken().getGraphDomain())){
            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                    new INTLResult(baseParams.method_id_, 13, -1,
                            "app type is not gaming services"), baseParams.seq_id_);
            return false;
        }
        return true;
    }
    
    /**
     * Opens the friend finder. The activity is checked before the gaming login, and every result
     * carries baseParams.method_id_.
     */
    private void playerFinder(final INTLBaseParams baseParams) {
        Activity currentActivity = INTLSDK.getActivityCur();
        if (currentActivity == null) {
            INTLLog.w("FriendFinderDialog error : activity is null");
            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                    new INTLResult(baseParams.method_id_, -1, -1,
                            "FriendFinderDialog error : activity is null"), baseParams.seq_id_);
            return;
        }
        if(!checkGamingServiceValid(baseParams)){
            return;
        }
        final FriendFinderDialog friendFinderDialog = new FriendFinderDialog(currentActivity);
        friendFinderDialog.registerCallback(mCallbackManager, new FacebookCallback<FriendFinderDialog.Result>() {
            @Override
            public void onSuccess(FriendFinderDialog.Result result) {
                INTLLog.i("[" + baseParams.seq_id_+ "] FriendFinderDialog success called.");
                IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                        new INTLResult(baseParams.method_id_, 0, 0,
                                "show FriendFinderDialog success"), baseParams.seq_id_);
            }

            @Override
            public void onCancel() {
                INTLLog.i("[" + baseParams.seq_id_+ "] FriendFinderDialog cancelled.");
                IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                        new INTLResult(baseParams.method_id_, 2), baseParams.seq_id_);
            }

            @Override
            public void onError(FacebookException error) {
                // error is guarded against null; in that case the message falls back to an empty
                // string.
                String errMsg = "";
                if(error != null){
                    errMsg = error.getMessage();
                }
                INTLLog.w("[" + baseParams.seq_id_+ "] FriendFinderDialog error : " + errMsg);
                IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                        new INTLResult(baseParams.method_id_, -1, -1,
                                "FriendFinderDialog error : " + errMsg), baseParams.seq_id_);
            }
        });
        addFBFriendCallBackToMessageQueue(baseParams.seq_id_);
        // An exception thrown while opening the finder becomes code 9999 with its localized
        // message instead of propagating to the caller.
        try {
            friendFinderDialog.show();
        } catch (Exception e) {
            INTLLog.w("open player finder error : " + e);
            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                    new INTLResult(baseParams.method_id_, 9999, -1, e.getLocalizedMessage()), baseParams.seq_id_);
        }
    }

    /**
     * Reports a gaming-services media upload on the friend result observer: 0 with the Graph
     * API's answer (the media id) in extra_json_, or 9999 with its error.
     */
    private static class MediaUploadCallback implements GraphRequest.Callback {
        /**
         * Only selects the word "image" or "video" in the result message.
         */
        private final boolean isVideo;
        /**
         * Package-private so that VideoUploadCallback can log with seqID.
         */
        final int methodID;
        final String seqID;

        MediaUploadCallback(boolean isVideo, int methodID, String seqID) {
            this.isVideo = isVideo;
            this.methodID = methodID;
            this.seqID = seqID;
        }

        @Override
        public void onCompleted(GraphResponse response) {
            String media = isVideo ? "video" : "image";
            // A Graph error gives code 9999, with the Graph error code as the second code and the
            // Graph error message in the text.
            if (response.getError() != null) {
                IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT,
                        new INTLResult(methodID, 9999, response.getError().getErrorCode(),
                                "upload " + media + " error : " + response.getError().getErrorMessage()), seqID);
                return;
            }
            INTLResult result = new INTLResult(methodID, 0, 0, "upload " + media + " success");
            // On success, the whole response JSON, when present, goes back in extra_json_;
            // otherwise only code 0 is reported.
            if (response.getJSONObject() != null) {
                result.extra_json_ = response.getJSONObject().toString();
            }
            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_FRIEND_BASE_RESULT, result, seqID);
        }
    }

    /**
     * Adds OnProgressCallback so that GamingVideoUploader can report progress, which is only
     * logged. Completion handling is inherited, with isVideo fixed to true.
     */
    private static class VideoUploadCallback extends MediaUploadCallback implements GraphRequest.OnProgressCallback {
        VideoUploadCallback(int methodID, String seqID) {
            super(true, methodID, seqID);
        }

        @Override
        public void onProgress(long current, long max) {
            INTLLog.i("[" + seqID + "] upload video " + current + " / " + max);
        }
    }
}
