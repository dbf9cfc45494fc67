/*
 * Stand-in for facebook-gamingservices' FriendFinderDialog (not served): opens the Facebook app's
 * (com.facebook.katana) player finder.
 */
package com.facebook.gamingservices;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.internal.AppSwitchDialog;
import com.facebook.internal.CallbackManagerImpl;

public class FriendFinderDialog extends AppSwitchDialog<Void, FriendFinderDialog.Result> {
    public static class Result {
    }

    public FriendFinderDialog(Activity activity) {
        super(activity, CallbackManagerImpl.RequestCodeOffset.GamingFriendFinder.toRequestCode(), "com.facebook.katana.FRIEND_FINDER", "com.facebook.katana");
    }

    public void show() {
        show(null);
    }

    @Override
    protected Bundle describe(Void content) {
        return new Bundle();
    }

    @Override
    protected Result result(Bundle answer) {
        return new Result();
    }
}
