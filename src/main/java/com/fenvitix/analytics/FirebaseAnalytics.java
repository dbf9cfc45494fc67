/*
 * Sends events to Firebase Analytics through a static FirebaseAnalytics instance that init
 * creates. reportEvent and reportRevenue put every param into a Bundle as a string and replace an
 * empty event name with "default_event". getInstanceID reads the Firebase instance id on each
 * call. Login and logout do nothing here.
 */
package com.fenvitix.analytics;

import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.auth.INTLAuthResult;
import com.fenvitix.core.analytics.AnalyticsInterface;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAnalytics implements AnalyticsInterface {

    private static final String DEFAULT_EVENT_NAME = "default_event";
    /**
     * Static, so every instance shares it; it is assigned only in init and stays null until init
     * has run.
     */
    public static com.google.firebase.analytics.FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void init(){
        INTLLog.i("Firebase Report init start");
        mFirebaseAnalytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(INTLSDK.getActivity().getApplicationContext());
        // Reports the plugin name, its fixed version string, the channel and a fixed Firebase
        // version string.
        IT.reportPlugin("INTLFirebase", "1.7.01.77", "Firebase", "19.5.0", null);
    }
    
    @Override
    public void reportEvent(String channel, String eventName, HashMap<String, String> params, String extraJson){
        INTLLog.i("[" + channel + "] reportEvent eventName : " + eventName + ", params : " + (params != null ? params.toString() : "NULL") + " extraJson : " + extraJson);
        // A null or empty eventName is logged as an error and replaced, so reportEvent(.., "", ..)
        // logs an event named "default_event".
        if (!EmptyUtils.isNonEmpty(eventName))
        {
            INTLLog.e("eventName is null");
            eventName = DEFAULT_EVENT_NAME;
        }
        Bundle bundle = new Bundle();
        if (params != null)
        {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }

        // Before init the instance is null, so the event is dropped and only an error is logged.
        if (null == mFirebaseAnalytics) {
            INTLLog.e("Firebase cannot reportEvent, init first please");
        } else {
            mFirebaseAnalytics.logEvent(eventName, bundle);
        }
        
    }

    @Override
    public void reportRevenue(String channel, String eventName, String currency, String revenue, HashMap<String, String> params, String extraJson){
        INTLLog.i("[" + channel + "] reportRevenue eventName : " + eventName + ", params : " + (params != null ? params.toString() : "NULL") + " extraJson : " + extraJson);
        if (!EmptyUtils.isNonEmpty(eventName))
        {
            INTLLog.e("eventName is null");
            eventName = DEFAULT_EVENT_NAME;
        }
        Bundle bundle = new Bundle();
        if (params != null)
        {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        bundle.putString("currency", currency);
        bundle.putDouble("value", Double.parseDouble(revenue));
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }
    
    /**
     * Asks FirebaseInstanceId for the id on every call and logs it together with the caller's
     * channel.
     */
    public String getInstanceID(String channel) {
        String instanceID = FirebaseInstanceId.getInstance().getId();
        INTLLog.i("[ " + channel + "] INTLFirebase getInstanceID is: " + instanceID);
        return instanceID; 
    }

    @Override
    public void onLoginNotify(INTLAuthResult authResult){

    }

    @Override
    public void onLogoutNotify(){
        
    }
}
