/*
 * Stand-in for facebook-gamingservices' GameRequestDialog (not served): sends the game request
 * through the Facebook app (com.facebook.katana); its answer names the request and its recipients.
 */
package com.facebook.gamingservices;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.internal.AppSwitchDialog;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends AppSwitchDialog<GameRequestContent, GameRequestDialog.Result> {
    public static class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        super(activity, CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode(), "com.facebook.katana.GAME_REQUEST", "com.facebook.katana");
    }

    @Override
    protected Bundle describe(GameRequestContent content) {
        Bundle request = new Bundle();
        request.putString("title", content.getTitle());
        request.putString("message", content.getMessage());
        if (content.getRecipients() != null) {
            request.putStringArrayList("to", new ArrayList<String>(content.getRecipients()));
        }
        if (content.getFilters() != null) {
            request.putString("filters", content.getFilters().name());
        }
        return request;
    }

    @Override
    protected Result result(Bundle answer) {
        return new Result(answer.getString("request"), answer.getStringArrayList("to"));
    }
}
