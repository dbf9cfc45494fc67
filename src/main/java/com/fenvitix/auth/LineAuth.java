/*
 * Implements Line sign-in and sign-out for the auth plugin interface by driving the Line SDK and
 * reporting outcomes through IT.onPluginRetCallback, tagged with the Line channel name and id.
 * Login checks the OS level and the client, registers a one-shot activity-result handler, builds
 * the requested scopes and launches the Line login activity. The outcome arrives later through
 * that handler, which turns the Line response into a login-plugin result or an auth-result
 * callback. Logout runs the client's logout on a background thread. Both flows share the client
 * taken from LineUtil at construction.
 */
package com.fenvitix.auth;

import android.content.Intent;
import android.os.Build;

import com.fenvitix.LineLifeCycleObserver;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthPluginResult;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.common.LineUtil;
import com.fenvitix.core.INTLObserverID;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class LineAuth implements AuthInterface {
    private final String LINE_LOGIN_REPORT_TYPE = "LineLogin";
    /**
     * Request code passed to startActivityForResult; the handler ignores results with any other
     * code, so both places must use this constant.
     */
    private final int LINE_LOGIN_REQUEST_CODE = 14;
    /**
     * Client read from LineUtil after initialization; if it is null, login and logout report codes
     * 17/13 instead of calling Line.
     */
    private LineApiClient lineApiClient;

    public LineAuth(String caller) {
        INTLLog.i("[ " + caller + "] LineLogin initialize start ");
        if (lineApiClient == null) {
            // Initialization runs first so that the client read on the next line reflects it.
            LineUtil.initialize(caller);
            lineApiClient = LineUtil.lineApiClient;
        }
    }


    @Override
    public void login(INTLBaseParams params, String permissions) {
        INTLLog.i("[ " + params.seq_id_ + " ] methodID : " + params.method_id_ + ", Line login with permissions : " + permissions + ", extra : " + params.extra_json_);
        // When the version check is enabled, devices below Android 4.2 (API 17) get an immediate
        // 7/-1 result and nothing else happens; when it is disabled, the OS level is not checked
        // at all.
        boolean check_enable = LineUtil.checkSDKVersionIsEnable();
        if (check_enable) {
            INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 1 ");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                INTLLog.w("[ " + params.seq_id_ + " ] line login need android os >= 4.2 !");
                INTLAuthResult plugin_result = new INTLAuthResult(params.method_id_, 7, -1);
                plugin_result.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                plugin_result.channel_ = LineUtil.INTL_LINE_CHANNEL;
                IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_RESULT, plugin_result, params.seq_id_);
                return;
            }
        } else {
            INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 0 ");
        }

        // A null client is reported with codes 17/13 and a hint about the channel id setting,
        // before any handler is registered.
        if (lineApiClient == null) {
            INTLAuthResult plugin_result = new INTLAuthResult(params.method_id_,
                    17, 13,
                    "make sure LINE_CHANNEL_ID in 'assets/INTLConfig.ini'");
            plugin_result.channel_ = LineUtil.INTL_LINE_CHANNEL;
            plugin_result.channelid_ = LineUtil.INTL_LINE_CHANNELID;
            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_RESULT, plugin_result, params.seq_id_);
            return;
        }

        // The handler must be in place before the login activity starts, or the activity result
        // would reach no one. It stays registered even if scope parsing below fails and returns
        // early.
        setLineLoginCallback(params.seq_id_, params.method_id_);

        List<Scope> scopeList = new ArrayList<>();

        // With no permissions, the default scopes are profile and OpenID Connect.
        if (EmptyUtils.isEmpty(permissions)) {
            scopeList.add(Scope.PROFILE);
            scopeList.add(Scope.OPENID_CONNECT);
        } else {
            // Permissions form a comma-separated list with no trimming, so "profile,openid"
            // becomes ["profile", "openid"], and each piece goes to Scope.convertToScopeList as
            // is.
            String[] line_permission = permissions.split(",");
            ArrayList<String> scope_list_str = new ArrayList<>();
            Collections.addAll(scope_list_str, line_permission);
            // A conversion exception is reported as 1000/1000 with the exception message, and
            // login stops there.
            try {
                scopeList = Scope.convertToScopeList(scope_list_str);
            } catch (Exception e) {
                INTLLog.e("[ " + params.seq_id_ + " ] catch exception : " + e.getMessage());
                INTLAuthResult plugin_result = new INTLAuthResult(params.method_id_, 1000, 1000,
                        "catch exception : " + e.getMessage());
                plugin_result.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                plugin_result.channel_ = LineUtil.INTL_LINE_CHANNEL;
                IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_RESULT, plugin_result, params.seq_id_);
                return;
            }
        }
        try {
            LineAuthenticationParams.Builder builder = new LineAuthenticationParams.Builder().scopes(scopeList);
            INTLLog.i("[ " + params.seq_id_ + " ] lineLogin with permission : " + Arrays.deepToString(scopeList.toArray()));
            // The intent targets the SDK's current activity and the configured channel id. Any
            // exception while building or starting it is reported as 9999 with third-party code
            // 1000.
            Intent loginIntent = LineLoginApi.getLoginIntent(INTLSDK.getActivity(), LineUtil.getLineChannelID(), builder.build());
            INTLSDK.getActivity().startActivityForResult(loginIntent, LINE_LOGIN_REQUEST_CODE);
        } catch (Exception e) {
            INTLLog.e("[ " + params.seq_id_ + " ] loginWithPermissions error, Exception : " + e.getMessage());
            INTLAuthResult plugin_result = new INTLAuthResult(params.method_id_, 9999, "line error occur", 1000,
                    e.getMessage());

            plugin_result.channel_ = LineUtil.INTL_LINE_CHANNEL;
            plugin_result.channelid_ = LineUtil.INTL_LINE_CHANNELID;
            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_RESULT, plugin_result, params.seq_id_);
        }
        // The login report is sent after the launch attempt, even when it threw, but not after the
        // early returns above.
        IT.reportLog(LINE_LOGIN_REPORT_TYPE, params.seq_id_);
    }

    @Override
    public void logout(INTLBaseParams params) {

        // Logout repeats login's OS-level and client checks, but reports them on the logout
        // observer as plain INTLResult values.
        boolean check_enable = LineUtil.checkSDKVersionIsEnable();
        if (check_enable) {
            INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 1 ");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                INTLLog.i("[ " + params.seq_id_ + " ] line login need android os >= 4.2 !");
                IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_LOGOUT_PLUGIN, new INTLResult(params.method_id_, 7, -1), params.seq_id_);
                return;
            }
        } else {
            INTLLog.i("[ " + params.seq_id_ + " ] LINE_CHECK_SDK_VERSION_ENABLE is 0 ");
        }

        if (lineApiClient == null) {
            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_LOGOUT_PLUGIN, new INTLResult(params.method_id_, 17,
                    13, "make sure LINE_CHANNEL_ID in 'assets/INTLConfig.ini'"), params.seq_id_);
            return;
        }
        // The client's logout runs on a new thread. The success result with code 0 is sent from
        // that thread once logout returns, and logout's return value is not examined.
        Thread logout = new Thread(new Runnable() {
            @Override
            public void run() {
                lineApiClient.logout();
                IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_LOGOUT_PLUGIN, new INTLResult(params.method_id_, 0), params.seq_id_);
                INTLLog.i("[ " + params.seq_id_ + " ] Line logout success");
            }
        });
        logout.start();
    }


    /**
     * Registers, under key 1 of the Line lifecycle observer's queue, a handler that turns the
     * login activity's result into a callback. caller is the sequence id used for logs and
     * callbacks, and methodID is echoed in every result.
     */
    private void setLineLoginCallback(String caller, int methodID) {
        INTLLog.i("[ " + caller + " ] setLineLoginCallback is start");
        LineLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                INTLLog.i("[ " + caller + " ] setLineLoginCallback onActivityResult, requestCode : " + requestCode + ", resultCode : " + resultCode);
                // Results for other request codes are ignored and leave the handler registered. A
                // matching result removes it first, so the next login registers afresh.
                if (requestCode == LINE_LOGIN_REQUEST_CODE) {
                    LineLifeCycleObserver.mActivityMessageQueue.delete(1);
                    LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                    INTLLog.i("[ " + caller + " ] result.getResponseCode() : " + result.getResponseCode());
                    // SUCCESS yields a login-plugin result whose plugin data is JSON such as
                    // {"access_token":"..."}. CANCEL yields code 2, and every other response
                    // yields 9999; both carry the response code's enum ordinal as the third-party
                    // code.
                    switch (result.getResponseCode()) {
                        case SUCCESS:
                            INTLAuthPluginResult plugin_result_i = new INTLAuthPluginResult(methodID);
                            plugin_result_i.channel_ = LineUtil.INTL_LINE_CHANNEL;
                            plugin_result_i.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                            JSONObject loginjson = new JSONObject();
                            // If reading the token or building the JSON throws, a 1000/1000 auth
                            // result is sent instead, and the break skips the success callback.
                            try {
                                loginjson.put("access_token", result.getLineCredential().getAccessToken().getTokenString());
                                plugin_result_i.plugin_data_ = loginjson.toString();
                            } catch (Exception e) {
                                INTLLog.e("[ " + caller + " ] catch exception : " + e.getMessage());
                                INTLAuthResult plugin_result = new INTLAuthResult(methodID, 1000, 1000,
                                        "catch excption : " + e.getMessage());
                                plugin_result.channel_ = LineUtil.INTL_LINE_CHANNEL;
                                plugin_result.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                                IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_RESULT, plugin_result, caller);
                                break;
                            }
                            INTLLog.i("[ " + caller + " ] pluginResult = " + plugin_result_i.toString());
                            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_LOGIN_PLUGIN, plugin_result_i, caller);
                            break;
                        case CANCEL:
                            INTLLog.i("[ " + caller + " ] Line Login Cancel by user");
                            INTLAuthResult plugin_result = new INTLAuthResult(methodID, 2, result.getResponseCode().ordinal(), "line login canceled ");
                            plugin_result.channel_ = LineUtil.INTL_LINE_CHANNEL;
                            plugin_result.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_RESULT, plugin_result, caller);
                            break;
                        default:
                            INTLLog.i("[ " + caller + " ] An authentication agent error occurred.");
                            INTLAuthResult plugin_result_g = new INTLAuthResult(methodID, 9999, result.getResponseCode().ordinal(),
                                    "An authentication agent error occurred. ");
                            plugin_result_g.channelid_ = LineUtil.INTL_LINE_CHANNELID;
                            plugin_result_g.channel_ = LineUtil.INTL_LINE_CHANNEL;
                            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_RESULT, plugin_result_g, caller);
                            break;
                    }
                }
            }

            @Override
            public void onDestroy() {
                INTLLog.i("[ " + caller + " ] setLineLoginCallback onDestroy");
                // Destruction removes the handler without reporting anything, so a login still
                // pending at that point gets no callback from here.
                LineLifeCycleObserver.mActivityMessageQueue.delete(1);
            }

        });

    }
}
