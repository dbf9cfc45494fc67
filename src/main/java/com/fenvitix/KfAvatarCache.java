/*
 * Loads one image per URL over HTTP and shares it among the ImageViews that ask for it.
 * getInstance hands out one cache object per URL, and addView either sets the cached Drawable at
 * once or queues the view and starts a background KfAvatarLoader. The loader downloads and decodes
 * the image off the main thread, then onPostExecute stores it and fills all queued views. A failed
 * load leaves the views queued, so the next addView call tries again.
 */
package com.fenvitix;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.fenvitix.foundation.INTLLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

public class KfAvatarCache {

    /**
     * Keyed by URL and only emptied by clear(); each entry keeps the application Context of the
     * one it was first created with.
     */
    private static HashMap<String, KfAvatarCache> instances = new HashMap<>();

    private Drawable imgSource;
    private String url;
    private Context context;
    /**
     * Set while a KfAvatarLoader is in flight, so several addView calls before it completes start
     * just one download.
     */
    private Boolean isLoading;
    /**
     * Views waiting for the image; emptied only after a successful load.
     */
    private ArrayList<ImageView> lists = new ArrayList<>();

    private KfAvatarCache(Context context, String url) {
        this.context = context.getApplicationContext();
        this.url = url;
        isLoading = false;
    }

    public static void clear() {
        instances.clear();
    }

    /**
     * A later call for a URL already in the map gets the existing object, and its context argument
     * is not used.
     */
    public static KfAvatarCache getInstance(Context context, String url) {
        KfAvatarCache result;

        if (instances.containsKey(url)) {
            result = instances.get(url);
        } else {
            result = new KfAvatarCache(context, url);
            instances.put(url, result);
        }
        return result;
    }

    public void addView(ImageView view) {
        if (imgSource == null) {
            lists.add(view);
            if (!isLoading) {
                new KfAvatarLoader().execute(url);
                isLoading = true;
            }
        } else {
            view.setImageDrawable(imgSource);
        }
    }

    private class KfAvatarLoader extends AsyncTask<String, Void, Drawable> {
        @Override
        protected Drawable doInBackground(String... params) {
            return fetchDrawable(params[0]);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // Cleared before the null check: after a failed download imgSource is still null, so
            // the next addView starts a new loader for the views still queued.
            isLoading = false;
            if (result != null) {
                imgSource = result;
                for (ImageView item : lists) {
                    item.setImageDrawable(imgSource);
                }
                lists.clear();
            }
        }

        private Drawable fetchDrawable(String drawableUrl) {

            try {
                InputStream inputStream = null;
                // The same 5000 ms limit applies to connecting and to each read.
                int timeOut = 5000;
                HttpURLConnection conn = createHttpConnection(drawableUrl, timeOut);
                inputStream = conn.getInputStream();
                Drawable drawable = Drawable.createFromStream(inputStream, "src");     
                inputStream.close();
                conn.disconnect();
                return drawable;
            }catch (Throwable e){
                INTLLog.e(Log.getStackTraceString(e));
            }
            return null;
        }

        private HttpURLConnection createHttpConnection(String imgUrl, int timeout) {
            HttpURLConnection httpConn = null;
            try {
                URL url = new URL(imgUrl);
                URLConnection conn = url.openConnection();
                httpConn = (HttpURLConnection) conn;
                httpConn.setConnectTimeout(timeout);
                httpConn.setReadTimeout(timeout);
                httpConn.connect();
            }catch (Throwable e){
                INTLLog.e(Log.getStackTraceString(e));
            }
            return httpConn;
        }
    }
}
