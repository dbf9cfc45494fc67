/*
 * Builds the result intents the login activity would get back. Each result sits under
 * LoginFragment.RESULT_KEY and is tied to the LoginClient.Request packed into the starting intent.
 * signIn wraps a token made from that request's application id and permissions, while cancel and
 * error wrap the matching failure results.
 */
package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

/** Plays Facebook's sign-in service for the tests: answers the login FacebookActivity was started for. */
public class FacebookLoginService {

    private static LoginClient.Request request(Intent started) {
        // The request sits inside a Bundle extra, not directly on the intent; a missing bundle
        // throws NullPointerException here.
        return started.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
    }

    public static Intent signIn(Intent started, String token, String userId) {
        return signIn(started, token, userId, "facebook");
    }

    /** A sign-in of an app of that graph domain ("gaming" for gaming services). */
    public static Intent signIn(Intent started, String token, String userId, String graphDomain) {
        LoginClient.Request request = request(started);
        // The token and user id are taken as given; only the app id and the permissions come from
        // the request.
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), userId, request.getPermissions(),
                null, null, AccessTokenSource.WEB_VIEW, null, null, null, graphDomain);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken));
    }

    public static Intent cancel(Intent started) {
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createCancelResult(request(started), "User canceled log in."));
    }

    public static Intent error(Intent started, String message) {
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createErrorResult(request(started), message, null));
    }
}
