/*
 * Facebook login and logout for the auth layer. login clears any existing Facebook session and
 * builds the permission list. It then registers two handlers: one for activity results, stored
 * under key 1 in the shared FacebookLifeCycleObserver queue, and a FacebookCallback. Finally it
 * starts the read-permission login. On success the access token becomes an INTLAuthPluginResult
 * sent to the login plug-in observer. A cancel, an error or a throwing launch sends an
 * INTLAuthResult to the auth result observer. All notifications carry the request's seq_id_.
 */
package com.fenvitix.auth;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenvitix.FacebookLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.common.FacebookUtil;
import com.fenvitix.core.INTLMethodID;
import com.fenvitix.core.INTLObserverID;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAuth implements AuthInterface {

    public FacebookAuth(String seq_id) {
        INTLLog.i("[ " + seq_id + "] Facebook Login initialize start");
        FacebookUtil.initialize(seq_id);
    }

    /**
     * Type string passed to IT.reportLog after each login attempt.
     */
    private final String FACEBOOK_LOGIN_REPORT_TYPE = "FacebookAuth";

    @Override
    public void login(final INTLBaseParams params, String permission) {
        INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_ + ", login with permissions : " + permission + ", extra : " + params.extra_json_);
        // Logging out first clears the current Facebook access token, so each login starts a fresh
        // flow.
        LoginManager.getInstance().logOut();

        final List<String> permissions = new ArrayList<>();
        // Splits on commas and trims surrounding whitespace. For example, " email , user_friends"
        // becomes [email, user_friends].
        if (EmptyUtils.isNonEmpty(permission))
            Collections.addAll(permissions, permission.trim().split("\\s*,\\s*"));

        // A null or empty permission string, or one that splits to nothing such as ",", falls back
        // to email and public_profile.
        if (permissions.size() == 0) {
            permissions.add("email");
            permissions.add("public_profile");
        }
        INTLLog.i("[ " + params.seq_id_ + " ] facebook permission list : " + Arrays.deepToString(permissions.toArray()));
        // A new CallbackManager is created for each login and is reachable only through the
        // handler and callback registered below.
        final CallbackManager callbackManager = CallbackManager.Factory.create();

        // handler key 1 forwards the activity result to the Facebook callback manager
        FacebookLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                INTLLog.i("[ " + params.seq_id_ + " ] onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                callbackManager.onActivityResult(requestCode, resultCode, data);
                // The handler removes itself after the first result, so later activity results are
                // not routed to this login's callback manager.
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(1);
            }

            @Override
            public void onDestroy() {
                INTLLog.i("[ " + params.seq_id_ + " ] onDestroy");
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(1);
            }
        });

        // The callback is registered again on the shared LoginManager for each login and ties this
        // request's params to the callbackManager created above.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                INTLLog.i("[ " + params.seq_id_ + " ] onSuccess");
                notifyLoginParams(params.seq_id_, params.method_id_, loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                INTLLog.i("[ " + params.seq_id_ + " ] onCancel");
                // Cancel and error both report to the auth result observer with the request's
                // method id. The error path adds Facebook's message.
                IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_RESULT, new INTLAuthResult(params.method_id_, 2, -1), params.seq_id_);
            }

            @Override
            public void onError(FacebookException exception) {
                INTLLog.w("[ " + params.seq_id_ + " ] onError,  msg : " + exception.getMessage());
                // Uses third-party code -1 here; a launch that throws below uses 11 instead.
                IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_RESULT, new INTLAuthResult(params.method_id_, 9999, "facebook error occur", -1, exception.getMessage()), params.seq_id_);
            }
        });

        try {
            // Any exception from starting the flow is reported as an auth error rather than
            // propagated.
            LoginManager.getInstance().logInWithReadPermissions(INTLSDK.getActivity(), permissions);
        } catch (Exception e) {
            INTLLog.w("[ " + params.seq_id_ + " ] logInWithReadPermissions error, message : " + e.getMessage());
            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_RESULT, new INTLAuthResult(params.method_id_, 9999, "facebook error occur", 11, e.getMessage()), params.seq_id_);
        }

        // Runs on every attempt, including ones whose launch threw.
        IT.reportLog(FACEBOOK_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    @Override
    public void logout(final INTLBaseParams params) {
        // logout
        LoginManager.getInstance().logOut();
        INTLLog.i("[ " + params.seq_id_ + " ] logout success");
        IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_LOGOUT_PLUGIN, new INTLResult(INTLMethodID.INTL_METHOD_ID_AUTH_LOGOUT, 0), params.seq_id_);
    }

    /**
     * Packs the token as {"access_token": token} into plugin_data_. If building the JSON fails,
     * plugin_data_ stays unset and the result is still sent to the login plug-in observer.
     */
    private void notifyLoginParams(String seq_id, int method_id, AccessToken accessToken) {
        // Carries the login request's method ID, so the result matches the caller's original call.
        INTLAuthPluginResult pluginResult = new INTLAuthPluginResult(method_id);
        pluginResult.channel_ = FacebookUtil.FACEBOOK_CHANNEL;
        pluginResult.channelid_ = FacebookUtil.FACEBOOK_CHANNELID;
        //parse accessToken,turn to json
        JSONObject access_token = new JSONObject();
        try {
            access_token.put("access_token", accessToken.getToken());
            pluginResult.plugin_data_ = access_token.toString();
        } catch (JSONException e) {
            INTLLog.w("[ " + seq_id + " ] login json op error: " + e.getMessage());
        }
        INTLLog.i("[ " + seq_id + " ] methodID : " + method_id + ", pluginResult : " + pluginResult.toString() + ", graph domain : " + accessToken.getGraphDomain());
        IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_LOGIN_PLUGIN, pluginResult, seq_id);
    }
}
