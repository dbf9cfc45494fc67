/*
 * Stand-in for facebook-share's MessageDialog (not served): sends the content through the Messenger
 * app (com.facebook.orca); its answer's "postId" is the result.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.internal.AppSwitchDialog;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

/**
 * Describes the content to the Messenger app as its class's simple name, plus the content URL when
 * it is link content.
 */
public class MessageDialog extends AppSwitchDialog<ShareContent, Sharer.Result> {
    public MessageDialog(Activity activity) {
        super(activity, CallbackManagerImpl.RequestCodeOffset.Message.toRequestCode(), "com.facebook.orca.SEND", "com.facebook.orca");
    }

    @Override
    protected Bundle describe(ShareContent content) {
        Bundle request = new Bundle();
        request.putString("content_type", content.getClass().getSimpleName());
        if (content instanceof ShareLinkContent) {
            request.putString("link", String.valueOf(content.getContentUrl()));
        }
        return request;
    }

    @Override
    protected Sharer.Result result(Bundle answer) {
        return new Sharer.Result(answer.getString("postId"));
    }
}
