/*
 * Stand-in for facebook-gamingservices' GamingImageUploader (not served). The Graph API behind it
 * can't be had: the upload answers the callback on the main thread with a new media id, as the
 * Graph API's {"id": ...} would.
 */
package com.facebook.gamingservices;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class GamingImageUploader {
    public GamingImageUploader(Context context) {
    }

    public void uploadToMediaLibrary(String caption, Bitmap image, boolean shouldLaunchMediaDialog, GraphRequest.Callback callback) {
        answer(callback);
    }

    static void answer(final GraphRequest.Callback callback) {
        final JSONObject media = new JSONObject();
        try {
            media.put("id", UUID.randomUUID().toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new GraphResponse(null, null, media.toString(), media)));
    }
}
