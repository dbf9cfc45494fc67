/*
 * Static entry point for a web-based login. login stores the callback and opens TwitterWebActivity
 * for a result. The outcome reaches that callback either through handleWebLoginResult, with a JSON
 * string from the page, or through onActivityResult, when the user closes the page. A successful
 * result fills the static TwitterWebSession, which isChannelLogin and getSession read, and which
 * logout clears together with the auth_token cookie. Callers must forward their activity's
 * onActivityResult here for closes to be reported. All state is static, so a second login replaces
 * the earlier callback.
 */
package com.fenvitix.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import org.json.JSONObject;

public class TwitterWrapper {
    private static final String LOG_TAG = "TwitterWrapper";
    private static final String TWITTER_COOKIE_URL = "https://twitter.com";
    private static final String TWITTER_COOKIE_NAME = "auth_token=";
    /**
     * Set only by login and kept after use, so any later result goes to the last callback
     * registered.
     */
    private static TwitterWrapperCallback mWebCallback;

    public static void login(Activity context, String url,
                             TwitterWrapperCallback callback) {
        // Bad input is only logged; the callback is never called, so the caller gets no answer.
        if (context == null || callback == null) {
            Log.e(LOG_TAG, "activity or callback is null");
            return;
        }
        if (url == null || url.isEmpty()) {
            Log.e(LOG_TAG, "web login url is null");
            return;
        }
        mWebCallback = callback;
        Intent intent = new Intent(context, TwitterWebActivity.class);
        intent.putExtra("url", url);
        // Uses request code 1 from getRequestCode; onActivityResult checks the same value to pick
        // out this activity's result.
        context.startActivityForResult(intent, TwitterWrapper.getRequestCode());
    }

    public static void logout(Context context) {
        if(context == null) return;
        TwitterWebSession.clearSession();
        CookieManager cookieManager = CookieManager.getInstance();
        // Setting the cookie to an empty value replaces the stored auth_token for the site, so the
        // WebView no longer sends the earlier login.
        cookieManager.setCookie(TWITTER_COOKIE_URL, TWITTER_COOKIE_NAME);
        // flush exists from API 21; older versions need CookieSyncManager to write cookies to
        // storage.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance().sync();
        }
    }

    public static boolean isChannelLogin() {
        // True only when the token, the secret and the user id are all non-empty; the screen name
        // is not checked.
        return TwitterWebSession.isValid();
    }

    public static TwitterWrapperSession getSession() {
        if(TwitterWebSession.isValid()) {
            return TwitterWebSession.getSession();
        } else {
            return null;
        }
    }

    public static void onActivityResult(int requestCode, int resultCode,
                                        Intent data) {
        // Reports only results that carry a "msg" extra, as the close path sets. resultCode
        // becomes the error code, so a close arrives as onFailure(0, "user click close").
        if (requestCode != getRequestCode() || mWebCallback == null || data == null || data.getStringExtra("msg") == null) return;
        String message = data.getStringExtra("msg");
        mWebCallback.onFailure(resultCode, message);
    }

    public static void handleWebLoginResult(String redirectUrlData) {
        if (mWebCallback == null || redirectUrlData == null
                || redirectUrlData.isEmpty()) {
            Log.e(LOG_TAG, "web login result or callback is null");
            return;
        }
        try {
            // Success is expected as {"code": 0, "msg": {...}}. For example, code 0 with a msg
            // holding only oauth_token stores an empty secret and user id, so isValid stays false
            // even though onSuccess fires.
            JSONObject jsonObj = new JSONObject(redirectUrlData);
            int code = jsonObj.getInt("code");
            if (code == 0) {
                JSONObject msg = jsonObj.getJSONObject("msg");
                String oauthToken   = msg.has("oauth_token") ? msg.getString("oauth_token") : "";
                String oauthTokenSecret   = msg.has("oauth_token_secret") ? msg.getString("oauth_token_secret") : "";
                String screenName = msg.has("screen_name") ? msg.getString("screen_name") : "";
                String userId = msg.has("user_id") ? msg.getString("user_id") : "";
                TwitterWebSession.setSession(oauthToken, oauthTokenSecret, userId, screenName);
                mWebCallback.onSuccess(TwitterWebSession.getSession());
            } else {
                // code is known to exist here, since getInt above succeeded. msg may be any JSON
                // value and is sent in its string form, or as empty when it is absent.
                int errorCode = jsonObj.optInt("code");
                String errorMsg = "";
                if (jsonObj.opt("msg") != null) {
                    errorMsg = jsonObj.opt("msg").toString();
                }
                mWebCallback.onFailure(errorCode, errorMsg);
            }
        } catch (Exception e) {
            String errorMsg = "TwitterWeb page data parse with exception : " + e.getMessage();
            Log.e(LOG_TAG, errorMsg);
            // Any parse error becomes failure code -3 with the exception message. Examples are a
            // missing code, or a msg that is not an object when code is 0.
            mWebCallback.onFailure(-3, errorMsg);
        }
    }

    public static int getRequestCode() {
        return 1;
    }

    private static class TwitterWebSession {
        private static String webOAuthToken = "";
        private static String webOAuthTokenSecret = "";
        private static String webUserId = "";
        private static String webUserName = "";

        static boolean isValid() {
            return !webOAuthToken.isEmpty() && !webOAuthTokenSecret.isEmpty() && !webUserId.isEmpty();
        }

        static void setSession(String oAuthToken, String oAuthTokenSecret, String userId, String userName) {
            webOAuthToken = oAuthToken;
            webOAuthTokenSecret = oAuthTokenSecret;
            webUserName = userName;
            webUserId = userId;
        }

        static void clearSession() {
            webUserId = "";
            webUserName = "";
            webOAuthTokenSecret = "";
            webOAuthToken = "";
        }

        static TwitterWrapperSession getSession() {
            // Builds a new object from the current static values on each call.
            TwitterWrapperSession session = new TwitterWrapperSession(webOAuthToken, webOAuthTokenSecret, webUserId, webUserName);
            return session;
        }
    }
}
