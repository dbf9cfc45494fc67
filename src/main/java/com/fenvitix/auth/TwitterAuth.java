/*
 * Implements Twitter sign-in through a web login page, plus sign-out. Login reads the login URL
 * and game id from INTLConfig and registers an activity handler under key 1 of the Twitter
 * lifecycle queue; the handler forwards the matching activity result to TwitterWrapper. Login then
 * starts the wrapper's login with a callback. That callback turns a session's token and secret
 * into a login-plugin result tagged with the Twitter channel, or maps failures to auth-result
 * codes. The handler reports a failure if the activity is destroyed before any matching result
 * arrives.
 */
package com.fenvitix.auth;

import android.content.Intent;

import com.fenvitix.TwitterLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.common.TwitterUtil;
import com.fenvitix.core.INTLMethodID;
import com.fenvitix.core.INTLObserverID;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.fenvitix.wrapper.TwitterWrapper;
import com.fenvitix.wrapper.TwitterWrapperCallback;
import com.fenvitix.wrapper.TwitterWrapperSession;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterAuth implements AuthInterface {

    /**
     * Channel id and name attached to successful login results; the failure results in this class
     * leave them unset.
     */
    public final static int TWITTER_CHANNELID = 9;
    public final static String TWITTER_CHANNEL = "Twitter";
    private final String TWITTER_LOGIN_REPORT_TYPE = "TwitterLogin";
    /**
     * Config keys for the web login URL and for the game id appended to it as a query parameter.
     */
    private final String LABEL_TWITTER_WEB_LOGIN_URL = "TWITTER_WEB_LOGIN_URL";
    private final String LABEL_GAME_ID = "GAME_ID";

    public TwitterAuth(String caller) {
        INTLLog.i("[ " + caller + "] TwitterLogin initialize start ");
        TwitterUtil.initialize(caller);
    }


    @Override
    public void login(final INTLBaseParams params, String permissions) {
        INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_ + ", Twitter login with permissions : " + permissions + ", extra : " + params.extra_json_);
        String url = INTLConfig.getConfig(LABEL_TWITTER_WEB_LOGIN_URL, "");

        // Without a configured URL, login fails at once with code 11; no handler is registered and
        // no report is logged.
        if (EmptyUtils.isEmpty(url)) {
            INTLAuthResult plugin_result = new INTLAuthResult(params.method_id_, 11,
                    "Twitter using web login but login url is empty", -1, "");
            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_RESULT, plugin_result, params.seq_id_);
            INTLLog.i("[ " + params.seq_id_ + " ] Twitter using web login but login url is empty");
            return;
        }

        String gameid = INTLConfig.getConfig(LABEL_GAME_ID, "");
        // The game id is appended as is, so URL "U" with GAME_ID "42" becomes "U?gameid=42", and a
        // missing game id leaves "U?gameid=".
        url = url.concat("?gameid=").concat(gameid);

        INTLLog.i("[ " + params.seq_id_ + " ] TwitterLoginUsingWeb, TwitterWeb login with url: " + url);

        // The handler is registered before TwitterWrapper.login so that the activity result can be
        // passed back to the wrapper, which then drives the callback below.
        TwitterLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {

            // Set once a matching result arrives, so that onDestroy can tell a finished login from
            // an abandoned one.
            private boolean bActivityCallbackFlag = false;

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                INTLLog.i("[ " + params.seq_id_ + " ] Twitter onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);

                if (requestCode == TwitterWrapper.getRequestCode()) {
                    bActivityCallbackFlag = true;
                    // The wrapper receives the result before the handler is removed; unrelated
                    // request codes are ignored.
                    TwitterWrapper.onActivityResult(requestCode, resultCode, data);
                    TwitterLifeCycleObserver.mActivityMessageQueue.delete(1);
                }
            }

            @Override
            public void onDestroy() {
                INTLLog.i("[ " + params.seq_id_ + " ] Twitter lifecycle onDestroy");
                TwitterLifeCycleObserver.mActivityMessageQueue.delete(1);
                // Only a destroy with no prior matching result reports failure code 2.
                if (!bActivityCallbackFlag) {
                    IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_RESULT, new INTLAuthResult(params.method_id_,
                            2, "twitter error occur", -1, "activity destroyed with out twitter callback"), params.seq_id_);
                }
            }
        });


        TwitterWrapper.login(INTLSDK.getActivity(), url, new TwitterWrapperCallback() {
            @Override
            public void onSuccess(TwitterWrapperSession session) {
                String oauth_token, oauth_secret;
                // Success needs a session with a non-empty token and secret. A null session, or
                // either value empty, falls through to a 9999 result.
                if (session != null) {
                    String userId = session.getUserId();
                    String userName = session.getUserName();
                    INTLLog.i("[ " + params.seq_id_ + " ] Twitter success data, userId : " + userId + ", userName : " + userName);
                    oauth_token = session.getAuthToken();
                    oauth_secret = session.getAuthTokenSecret();
                    if (!EmptyUtils.isEmpty(oauth_token) && !EmptyUtils.isEmpty(oauth_secret)) {
                        fillParamsWithAccessToken(params.method_id_, params.seq_id_, oauth_token, oauth_secret);
                        return;
                    }
                }

                INTLLog.e("[ " + params.seq_id_ + " ] Twitter login success, but return empty TwitterSession | TwitterAuthToken");
                IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_RESULT, new INTLAuthResult(params.method_id_, 9999, "Twitter error occur",
                        -1,
                        "Twitter login success, but return empty TwitterSession | TwitterAuthToken"), params.seq_id_);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                INTLLog.e("[ " + params.seq_id_ + " ] Twitter login failure, code : " + errorCode + ", msg : " + msg);

                int retCode = 0;
                int thirdCode = 0;
                // Wrapper error code 0 becomes return code 2 with third-party code 1. Any other
                // code becomes 9999 and is passed through, so 5 gives 9999/5.
                switch (errorCode) {
                    case 0:
                        retCode = 2;
                        thirdCode = 1;
                        break;
                    default:
                        retCode = 9999;
                        thirdCode = errorCode;
                        break;
                }
                IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_RESULT, new INTLAuthResult(params.method_id_, retCode,
                        thirdCode, "Twitter login failure, " + "exception : " + msg), params.seq_id_);
            }
        });

        // The login report is sent once the web login has started, whatever its outcome.
        IT.reportLog(TWITTER_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    @Override
    public void logout(INTLBaseParams params) {
        TwitterWrapper.logout(INTLSDK.getActivity().getApplicationContext());
        INTLLog.i("[ " + params.seq_id_ + " ] Twitter logout success");
        // The result carries the logout method id, not params.method_id_. It is sent without
        // waiting on or checking the wrapper's logout.
        IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_LOGOUT_PLUGIN, new INTLResult(INTLMethodID.INTL_METHOD_ID_AUTH_LOGOUT, 0), params.seq_id_);
        // Logout is reported under the same report type as login.
        IT.reportLog(TWITTER_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    /**
     * Builds the success result with plugin data such as {"oauth_token":"t","oauth_secret":"s"}.
     * If building the JSON throws, the error is only logged, and the result is still sent on the
     * login-plugin observer.
     */
    private void fillParamsWithAccessToken(int methodID, String caller, String oauth_token, String oauth_secret) {
        INTLAuthPluginResult plugin_result = new INTLAuthPluginResult(methodID);
        plugin_result.channel_ = TWITTER_CHANNEL;
        plugin_result.channelid_ = TWITTER_CHANNELID;
        JSONObject ret_json = new JSONObject();
        try {
            ret_json.put("oauth_token", oauth_token);
            ret_json.put("oauth_secret", oauth_secret);
            plugin_result.plugin_data_ = ret_json.toString();
        } catch (JSONException e) {
            INTLLog.e("[ " + caller + " ] Twitter login json op error : " + e.getMessage());
        }
        INTLLog.i("[ " + caller + " ] Twitter methodID : " + methodID + ", pluginResult : " + plugin_result.toString());
        IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_LOGIN_PLUGIN, plugin_result, caller);
    }
}
