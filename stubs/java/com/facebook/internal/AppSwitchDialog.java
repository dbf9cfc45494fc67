/*
 * Stand-in helper for the Facebook dialogs that the registry does not serve (facebook-share's
 * MessageDialog, facebook-gamingservices' dialogs): the dialog hands its request to a Facebook app
 * on the device by intent, when that app is installed, and reads the app's answer from the activity
 * result: an "error" extra fails, RESULT_OK succeeds, anything else is a cancel.
 */
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collections;
import java.util.List;

public abstract class AppSwitchDialog<CONTENT, RESULT> extends FacebookDialogBase<CONTENT, RESULT> {
    private final String action;
    private final String appPackage;

    protected AppSwitchDialog(Activity activity, int requestCode, String action, String appPackage) {
        super(activity, requestCode);
        this.action = action;
        this.appPackage = appPackage;
    }

    /** What the app is asked, as extras. */
    protected abstract Bundle describe(CONTENT content);

    /** The result of the app's answer. */
    protected abstract RESULT result(Bundle answer);

    @Override
    protected List<ModeHandler> getOrderedModeHandlers() {
        return Collections.<ModeHandler>singletonList(new ModeHandler() {
            @Override
            public boolean canShow(CONTENT content, boolean isBestEffort) {
                return getActivityContext().getPackageManager().resolveActivity(new Intent(action).setPackage(appPackage), 0) != null;
            }

            @Override
            public AppCall createAppCall(CONTENT content) {
                AppCall call = createBaseAppCall();
                call.setRequestIntent(new Intent(action).setPackage(appPackage).putExtras(describe(content)));
                return call;
            }
        });
    }

    @Override
    protected AppCall createBaseAppCall() {
        return new AppCall(getRequestCode());
    }

    @Override
    protected void registerCallbackImpl(CallbackManagerImpl callbackManager, final FacebookCallback<RESULT> callback) {
        callbackManager.registerCallback(getRequestCode(), (resultCode, data) -> {
            Bundle answer = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
            if (answer.containsKey("error")) {
                callback.onError(new FacebookException(answer.getString("error")));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(result(answer));
            } else {
                callback.onCancel();
            }
            return true;
        });
    }
}
