/*
 * Gets a ticket string from the gatherer SDK's TuringProvider and reports it to a
 * TDMBridgeCallback under the key "TDMTuring_GetTuringTicket", with code 0 and the ticket or code
 * 2 and an empty string. getTuringTicket sets up GathererSDK once and starts a background refresh.
 * It then tries a cache-then-file lookup on the caller's thread. If that fails, refreshTicket
 * queries again on a new thread and calls the callback from that thread.
 */
package com.minomex.turing;

import android.content.Context;
import android.util.Log;

import com.minomex.callback.TDMBridgeCallback;
import com.tencent.gatherer.core.ProviderResult;
import com.tencent.gatherer.core.TuringProvider;
import com.tencent.gatherer.core.internal.component.GathererHTTP;
import com.tencent.gatherer.core.internal.provider.ProviderMethodPriorityImpl;
import com.tencent.gatherer.sdk.GathererConfig;
import com.tencent.gatherer.sdk.GathererSDK;

import org.json.JSONObject;

public class TuringSDK {
    /**
     * Eager singleton created at class load; the private constructor keeps it the only instance.
     */
    private static TuringSDK instance = new TuringSDK();
    /**
     * Guards the one-time GathererSDK.init; only getTuringTicket sets it.
     */
    private boolean isInit = false;

    private TuringSDK() { }

    public static TuringSDK getInstance() {
        return instance;
    }

    private void refreshTicket(final TDMBridgeCallback callback)
    {
        // Runs on a new thread, so the caller returns at once and the callback fires later from
        // this worker.
        new Thread(new Runnable() {
            @Override
            public void run() {

                ProviderMethodPriorityImpl gathererMPP = ProviderMethodPriorityImpl.create()
                        .firstInterface()
                        .build();

                TuringProvider turingProvider = (TuringProvider) GathererSDK.getProvider(TuringProvider.class);
                ProviderResult res = turingProvider.getTAIDTicket(gathererMPP);

                if (res.isSuccessed())  {
                    Log.i("TuringSDK", "refresh success");
                    // A successful result counts only when its object is a String; any other type
                    // falls through to code 2.
                    if (res.getRetObj() instanceof String) {
                        String ticket = (String)res.getRetObj();
                        if (callback != null) {
                            callback.onResult("TDMTuring_GetTuringTicket", 0, ticket);
                            return;
                        }
                    }
                }

                if (callback != null) {
                    callback.onResult("TDMTuring_GetTuringTicket", 2, "");
                }

                // Reached whenever the early return was skipped, including a successful query with
                // a null callback.
                Log.w("TuringSDK", "refresh failed : " + res.getErrorCode());
            }
        }).start();
    }

    public void getTuringTicket(Context context, final TDMBridgeCallback callback) {
        if (!isInit) {
            // The SDK's HTTP posts go through TuringHttp.httpPost, with the content type passed in
            // a JSON header object.
            GathererSDK.init(GathererConfig.newBuilder(context,  5).http(new GathererHTTP(){
                public String post(String url, String contentType, String content){
                    try {
                        JSONObject header = new JSONObject();
                        header.put("content-type", contentType);
                        return TuringHttp.httpPost(url, content.getBytes(), header.toString(), "{}");
                    }
                    catch (Exception e ) {
                        // Any exception becomes the string "{}" instead of propagating into the
                        // SDK.
                        return "{}";
                    }
                }
            }).build());
            isInit = true;

            // Warm-up refresh with a null callback, so its result is only logged.
            refreshTicket(null);
        }

        // Cache first, then file, so this synchronous path avoids a network round trip.
        ProviderMethodPriorityImpl gathererMPP = ProviderMethodPriorityImpl.create()
                .firstCache()
                .secondFile()
                .build();

        TuringProvider turingProvider = (TuringProvider) GathererSDK.getProvider(TuringProvider.class);
        ProviderResult res = turingProvider.getTAIDTicket(gathererMPP);

        if (res.isSuccessed())  {
            String ticket = res.getRetObj().toString();
            if (callback != null) {
                callback.onResult("TDMTuring_GetTuringTicket", 0, ticket);
            }
        }
        else {
            // On failure the same callback is handed to the async refresh, so the caller gets
            // exactly one result either way.
            refreshTicket(callback);
        }
    }
}
