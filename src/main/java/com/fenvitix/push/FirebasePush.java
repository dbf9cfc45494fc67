/*
 * Push plugin backed by Firebase Cloud Messaging. Construction sets up the Firebase app once,
 * feeds the first token to PushTokenManager and reports the plugin. registerPush fetches the
 * instance ID token, and setTag and deleteTag subscribe to and unsubscribe from topics after a
 * Play Services check. unregisterPush, the local notification methods and the account methods do
 * no push work and answer at once with code 7. Results are INTLResult objects carrying the
 * request's method_id_, with the code pairs below marking success or the kind of failure.
 */
package com.fenvitix.push;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.INTLResult;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.push.INTLLocalNotification;
import com.fenvitix.core.INTLObserverID;
import com.fenvitix.core.push.PushInterface;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.List;

/**
 * Firebase runs under its own app named INTL, separate from any default app. Every result goes
 * back through the push base observer tagged with the caller's seq_id_.
 */
public class FirebasePush implements PushInterface {
    /**
     * Name the app is registered under in initFirebase and looked up by in registerPush.
     */
    private static final String INTL_LABEL = "INTL";

    /**
     * Firebase setup runs in the constructor, so an activity must already be available; otherwise
     * setup is skipped and only logged.
     */
    public FirebasePush() {
        INTLLog.i("constructor");

        initFirebase();
        // Reports the plugin's name and version together with the Firebase name and version to IT.
        IT.reportPlugin("INTLFirebase", "1.7.01.77", "Firebase", "19.5.0", null);
    }

    private void initFirebase() {
        INTLLog.i("init");

        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("init error, INTLSDK.getActivity() is null");
            return;
        }

        Context context = activity.getApplicationContext();
        // Options come from the app's resources, so setup depends on the Firebase configuration
        // bundled with the app.
        FirebaseOptions options = FirebaseOptions.fromResource(context);

        List<FirebaseApp> firebaseApps = FirebaseApp.getApps(context);

        // Scanning the existing apps keeps a second construction from initializing the named app
        // twice, which Firebase rejects.
        boolean isIntlInit = false;
        for (FirebaseApp firebaseApp : firebaseApps) {
            // Matches on the exact name, so the default app and other named apps are ignored.
            if (INTL_LABEL.equals(firebaseApp.getName())) {
                isIntlInit = true;
            }
        }

        try {
            if (!isIntlInit) {
                FirebaseApp firebaseApp = FirebaseApp.initializeApp(INTLSDK.getActivity().getApplicationContext(), options, INTL_LABEL);
                if (firebaseApp != null) {
                    INTLLog.i("FirebaseApp : " + firebaseApp.toString());

                    // The token requested right after setup reaches PushTokenManager the same way
                    // onNewToken in the messaging service does; a failed request is ignored.
                    FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(Task<InstanceIdResult> task) {
                            // Get new Instance ID token
                            if (task.isSuccessful()) {
                                INTLLog.i("FirebaseInstanceId token = " + task.getResult().getToken());
                                PushTokenManager.getInstance().refreshToken(task.getResult().getToken());
                            }
                        }
                    });
                } else {
                    INTLLog.e("FirebaseApp is null");
                }
            } else {
                INTLLog.i("Firebase already initialized");
            }

        } catch (Exception e) {
            // Setup failures are only logged; a later registerPush then reports its own failure.
            INTLLog.w("init error : " + e.getMessage());
        }

    }

    @Override
    public void registerPush(final INTLBaseParams params, String account) {
        // account is only logged; the token request does not use it.
        INTLLog.i("[" + params.seq_id_ + "] entry, account : " + account);
        try {
            if (FirebaseApp.getInstance(INTL_LABEL) != null) {
                INTLLog.i("[" + params.seq_id_ + "] getInstanceId start");

                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(final Task<InstanceIdResult> task) {
                        INTLResult ret;
                        if (task.isSuccessful()) {
                            INTLLog.i("[" + params.seq_id_ + "] getInstanceId success, token = " + task.getResult().getToken());

                            // Success carries codes 0 and 0 and puts the token in extra_json_, so
                            // token abc gives {"pushToken":"abc"}.
                            ret = new INTLResult(0, 0, "");
                            ret.method_id_ = params.method_id_;
                            ret.extra_json_ = "{\"pushToken\":\"" + task.getResult().getToken() + "\"}";


                            INTLLog.i("[" + params.seq_id_ + "] push token = " + task.getResult().getToken());
                        } else {
                            INTLLog.w("[" + params.seq_id_ + "] getInstanceId failed, message = " + task.getException().getMessage());

                            // A failed task reports 9999 for both codes with the task exception's
                            // message.
                            ret = new INTLResult(9999, 9999, task.getException().getMessage());
                            ret.method_id_ = params.method_id_;
                        }
                        IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_PUSH_BASE_RESULT, ret, params.seq_id_);
                    }
                });
            } else {
                INTLLog.w("[" + params.seq_id_ + "] FirebaseApp is null");
                // This path uses 9999 with third code -1, unlike the exception path below.
                INTLResult ret = new INTLResult(9999, -1, "FirebaseApp is null");
                ret.method_id_ = params.method_id_;
                IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_PUSH_BASE_RESULT, ret, params.seq_id_);
            }
        } catch (Exception e) {
            // Exceptions thrown while starting the request, such as FirebaseApp.getInstance
            // failing for an unknown name, are reported as codes -1 and -1 with the exception's
            // message.
            INTLLog.w("[" + params.seq_id_ + "] Exception " + e.getMessage());
            INTLResult ret = new INTLResult(-1, -1, e.getMessage());
            ret.method_id_ = params.method_id_;
            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_PUSH_BASE_RESULT, ret, params.seq_id_);
        }


    }

    @Override
    public void unregisterPush(INTLBaseParams params) {
        INTLLog.i("[" + params.seq_id_ + "] entry");

        // Not supported here: answers at once with code 7, third code -1 and an empty message,
        // without touching Firebase.
        INTLResult ret = new INTLResult(7, -1, "");
        ret.method_id_ = params.method_id_;
        IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_PUSH_BASE_RESULT, ret, params.seq_id_);
    }

    @Override
    public void setTag(final INTLBaseParams params, String tag) {
        INTLLog.i(" [ " + params.seq_id_ + " ] entry, tag : " + tag);

        // On false the check has already reported a Play Services failure, so the method just
        // returns.
        if (!isGooglePlayServiceAvailable(params)) {
            return;
        }

        // Subscribing completes asynchronously; the result is sent from the listener, not when
        // setTag returns.
        FirebaseMessaging.getInstance().subscribeToTopic(tag).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                INTLResult ret;
                if (task.isSuccessful()) {
                    INTLLog.i("[" + params.seq_id_ + "] subscribeToTopic success ");

                    // Success uses the two-argument constructor: method id plus code 0.
                    ret = new INTLResult(params.method_id_, 0);
                    IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_PUSH_BASE_RESULT, ret, params.seq_id_);
                } else {
                    Exception exception = task.getException();
                    INTLLog.w("[" + params.seq_id_ + "] subscribeToTopic failed " + (exception != null ? exception.getMessage() : ""));

                    // Failure is 9999 with third code -1; third_msg_ is set only when the task
                    // supplies an exception.
                    ret = new INTLResult(params.method_id_, 9999);
                    ret.third_code_ = -1;
                    if (exception != null) {
                        ret.third_msg_ = exception.getMessage();
                    }
                    IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_PUSH_BASE_RESULT, ret, params.seq_id_);
                }
            }
        });
    }

    /**
     * Returns true only when an activity exists and Play Services report SUCCESS; for an
     * unavailable service it sends the 9999 failure itself, putting the returned status in
     * third_code_.
     */
    public boolean isGooglePlayServiceAvailable(INTLBaseParams params) {
        Activity activity = INTLSDK.getActivity();
        if (activity == null) {
            INTLLog.e("[" + params.seq_id_ + "] INTLSDK.getActivity() is null");
            return false;
        }

        int checkApi = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity.getApplicationContext());
        if (checkApi != ConnectionResult.SUCCESS) {
            INTLLog.e("[" + params.seq_id_ + "] GoogleApiAvailability error:" + checkApi);

            INTLResult ret = new INTLResult(params.method_id_, 9999);
            ret.third_code_ = checkApi;
            ret.third_msg_ = "google api not available";

            IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_PUSH_BASE_RESULT, ret, params.seq_id_);
            return false;
        }
        return true;
    }

    @Override
    public void deleteTag(final INTLBaseParams params, String tag) {
        INTLLog.i(" [ " + params.seq_id_ + " ] entry, tag : " + tag);

        if (!isGooglePlayServiceAvailable(params)) {
            return;
        }
        // Mirrors setTag, with the same Play Services check and result codes, but removes the
        // topic subscription.
        FirebaseMessaging.getInstance().unsubscribeFromTopic(tag).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                INTLResult ret;
                if (task.isSuccessful()) {
                    INTLLog.i(" [ " + params.seq_id_ + " ] unsubscribeFromTopic success");

                    ret = new INTLResult(params.method_id_, 0);
                    IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_PUSH_BASE_RESULT, ret, params.seq_id_);
                } else {
                    Exception exception = task.getException();
                    INTLLog.i(" [ " + params.seq_id_ + " ] unsubscribeFromTopic failed " + (exception != null ? exception.getMessage() : ""));

                    ret = new INTLResult(params.method_id_, 9999);
                    ret.third_code_ = -1;
                    if (exception != null) {
                        ret.third_msg_ = exception.getMessage();
                    }

                    IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_PUSH_BASE_RESULT, ret, params.seq_id_);
                }
            }
        });
    }

    @Override
    public void addLocalNotification(INTLBaseParams params, INTLLocalNotification localNotification) {
        INTLLog.i("[" + params.seq_id_ + "] entry, localNotification : " + localNotification);

        // Local notifications are not supported here; the fixed code 7 reply is sent
        // synchronously.
        INTLResult ret = new INTLResult(7, -1, "");
        ret.method_id_ = params.method_id_;
        IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_PUSH_BASE_RESULT, ret, params.seq_id_);
    }

    @Override
    public void clearLocalNotifications(INTLBaseParams params) {
        INTLLog.i("[" + params.seq_id_ + "] entry");

        // Same fixed code 7 reply as addLocalNotification.
        INTLResult ret = new INTLResult(7, -1, "");
        ret.method_id_ = params.method_id_;
        IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_PUSH_BASE_RESULT, ret, params.seq_id_);
    }

    @Override
    public void setAccount(INTLBaseParams params, String account) {
        INTLLog.i("[" + params.seq_id_ + "] entry, account : " + account);

        // Account binding likewise only logs and replies with code 7.
        INTLResult ret = new INTLResult(7, -1, "");
        ret.method_id_ = params.method_id_;
        IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_PUSH_BASE_RESULT, ret, params.seq_id_);
    }

    @Override
    public void deleteAccount(INTLBaseParams params, String account) {
        INTLLog.i("[" + params.seq_id_ + "] entry, account : " + account);

        INTLResult ret = new INTLResult(7, -1, "");
        ret.method_id_ = params.method_id_;
        IT.onPluginRetCallback(INTLObserverID.INTL_OBSERVER_ID_PUSH_BASE_RESULT, ret, params.seq_id_);
    }
}
