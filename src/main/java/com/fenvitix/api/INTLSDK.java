package com.fenvitix.api;

import android.app.Activity;
import android.content.Intent;

import com.fenvitix.foundation.INTLLog;

/**
 * The SDK's entry: it keeps the game's activity and takes the activity's callbacks.
 */
public class INTLSDK {
    private static Activity sActivity;
    private static Activity sActivityCur;

    public static void initialize(Activity activity) {
        INTLLog.i("INTLSDK initialize with " + activity);
        sActivity = activity;
        sActivityCur = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static Activity getActivityCur() {
        return sActivityCur;
    }

    public static void setActivityCur(Activity activity) {
        sActivityCur = activity;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        INTLLog.i("onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode);
    }

    public static void onNewIntent(Intent intent) {
        INTLLog.i("onNewIntent " + intent);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        INTLLog.i("onRequestPermissionsResult requestCode : " + requestCode);
    }
}
