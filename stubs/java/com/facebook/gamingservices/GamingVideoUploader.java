/*
 * Stand-in for facebook-gamingservices' GamingVideoUploader (not served). The Graph API behind it
 * can't be had: a video file that exists is reported sent whole, then the callback gets a new media
 * id; a missing file is refused.
 */
package com.facebook.gamingservices;

import android.content.Context;
import android.net.Uri;

import com.facebook.GraphRequest;

import java.io.File;
import java.io.FileNotFoundException;

public class GamingVideoUploader {
    public GamingVideoUploader(Context context) {
    }

    public void uploadToMediaLibrary(String caption, Uri videoUri, boolean shouldLaunchMediaDialog, GraphRequest.OnProgressCallback callback)
            throws FileNotFoundException {
        File video = new File(videoUri.getPath());
        if (!video.isFile()) {
            throw new FileNotFoundException(videoUri.toString());
        }
        callback.onProgress(video.length(), video.length());
        GamingImageUploader.answer(callback);
    }
}
