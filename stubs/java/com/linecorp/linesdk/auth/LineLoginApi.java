/*
 * Stand-in for the LINE SDK (com.linecorp.linesdk, not served): the login intent opens the
 * stand-in login screen, whose answer comes back as the activity's result.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.Scope;

/**
 * Joins scope codes with single spaces; a null intent or absent response code yields
 * INTERNAL_ERROR, and only a returned token yields a credential.
 */
public class LineLoginApi {
    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        StringBuilder scopes = new StringBuilder();
        for (Scope scope : params.scopes) {
            scopes.append(scopes.length() > 0 ? " " : "").append(scope.getCode());
        }
        return new Intent(context, LineAuthenticationActivity.class)
                .putExtra(LineAuthenticationActivity.EXTRA_CHANNEL_ID, channelId)
                .putExtra(LineAuthenticationActivity.EXTRA_SCOPES, scopes.toString());
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(LineAuthenticationActivity.EXTRA_RESPONSE_CODE) == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null);
        }
        LineApiResponseCode code = LineApiResponseCode.valueOf(data.getStringExtra(LineAuthenticationActivity.EXTRA_RESPONSE_CODE));
        String token = data.getStringExtra(LineAuthenticationActivity.EXTRA_ACCESS_TOKEN);
        return new LineLoginResult(code, token != null ? new LineCredential(new LineAccessToken(token)) : null);
    }
}
