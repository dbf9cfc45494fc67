/*
 * A login or logout gets a fresh sequence id and goes to the channel's auth plug-in; a missing
 * plug-in answers the game at once with a failure result under that id. A successful plug-in
 * result comes back through onPluginResult, which signs in at the account back end, stores the
 * result under the class lock and then notifies analytics; failed results change nothing.
 */
package com.fenvitix.api.auth;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.backend.AccountBackend;
import com.fenvitix.core.INTLMethodID;
import com.fenvitix.core.INTLObserverID;
import com.fenvitix.core.INTLPluginManager;
import com.fenvitix.core.auth.AuthInterface;
import com.fenvitix.tools.IT;

/**
 * Login and logout through a channel's plug-in. A channel login that succeeds is completed here:
 * the account back end gives the openid, getAuthResult answers it and the analytics plug-ins are
 * told; a logout clears it.
 */
public class INTLAuth {
    /**
     * Read and written only under the INTLAuth.class lock; null until the first successful login
     * and again after a logout.
     */
    private static INTLAuthResult authResult;

    private static AuthInterface plugin(String channel, INTLBaseParams params) {
        AuthInterface plugin = INTLPluginManager.get("auth", channel, params.seq_id_, AuthInterface.class);
        if (plugin == null) {
            // The failure goes to the auth-result observer with ret code 7 and third code -1,
            // tagged with the request's sequence id.
            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_AUTH_RESULT, new INTLAuthResult(params.method_id_, 7, -1), params.seq_id_);
        }
        return plugin;
    }

    public static void login(String channel, String permissions, String extraJson) {
        INTLBaseParams params = new INTLBaseParams(IT.createSequenceId(), INTLMethodID.INTL_METHOD_ID_AUTH_LOGIN, extraJson);
        AuthInterface plugin = plugin(channel, params);
        if (plugin != null) {
            plugin.login(params, permissions);
        }
    }

    public static void logout(String channel) {
        INTLBaseParams params = new INTLBaseParams(IT.createSequenceId(), INTLMethodID.INTL_METHOD_ID_AUTH_LOGOUT, "");
        AuthInterface plugin = plugin(channel, params);
        if (plugin != null) {
            plugin.logout(params);
        }
    }

    public static synchronized INTLAuthResult getAuthResult() {
        return authResult;
    }

    /** The core's part of a plug-in's login (106) or logout (105). */
    public static void onPluginResult(int observerId, INTLResult result) {
        if (result.ret_code_ != 0) {
            return;
        }
        if (observerId == INTLObserverID.INTL_OBSERVER_ID_AUTH_LOGIN_PLUGIN && result instanceof INTLAuthPluginResult) {
            INTLAuthPluginResult login = (INTLAuthPluginResult) result;
            // Runs on whatever thread delivered the plug-in result; the returned account supplies
            // both the openid and the first-login flag.
            AccountBackend.Account account = AccountBackend.signIn(login.channelid_, login.plugin_data_);
            INTLAuthResult signedIn = new INTLAuthResult(login.method_id_, 0, 0);
            signedIn.openid_ = account.openId;
            signedIn.first_login_ = account.firstLogin ? 1 : 0;
            signedIn.channel_ = login.channel_;
            signedIn.channelid_ = login.channelid_;
            synchronized (INTLAuth.class) {
                authResult = signedIn;
            }
            // Notified after the store and outside the lock, so an analytics plug-in that calls
            // getAuthResult here sees the new login.
            INTLAnalytics.onLoginNotify(signedIn);
        } else if (observerId == INTLObserverID.INTL_OBSERVER_ID_AUTH_LOGOUT_PLUGIN) {
            synchronized (INTLAuth.class) {
                authResult = null;
            }
            INTLAnalytics.onLogoutNotify();
        }
    }
}
