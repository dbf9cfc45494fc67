/*
 * Supplies images for HTML rendered into a TextView. getDrawable returns an empty URLDrawable
 * placeholder at once and starts a DownImageTask. The task downloads and decodes the image in the
 * background, scaling it down to the TextView's width if needed. On the UI thread it stores the
 * result in the placeholder and re-sets the text so the view lays out again. The Activity and
 * TextView are reached through weak references, so a pending download does not keep either from
 * being garbage-collected.
 */
package com.fenvitix.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.fenvitix.foundation.INTLLog;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class FaqImageGetter implements Html.ImageGetter {

    WeakReference<Activity> activityReference;
    WeakReference<TextView> tvReference;

    public FaqImageGetter(TextView view, Activity activity) {
        this.activityReference = new WeakReference<>(activity);
        this.tvReference = new WeakReference<>(view);
    }


    /**
     * Html calls this once per img tag. Each call gets its own placeholder and task, so the same
     * URL is downloaded once per occurrence.
     */
    @Override
    public Drawable getDrawable(String source) {
        // 声明一个图片
        URLDrawable urlDrawable = new URLDrawable();
        // 跳转到Task去读取图片
        new DownImageTask(urlDrawable).execute(source);
        return urlDrawable;
    }

    public class DownImageTask extends AsyncTask<String, Void, Drawable> {

        URLDrawable urlDrawable = null;

        public DownImageTask(URLDrawable urlDrawable) {
            this.urlDrawable = urlDrawable;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            String source = params[0];
            return fetchDrawable(source);
        }

        // 完成Task后调用
        @Override
        protected void onPostExecute(Drawable result) {
            // A null result covers every failure: a finished activity, a collected view, and
            // network or decode errors. In those cases the placeholder stays as it was.
            if (result != null) {
                TextView tv = tvReference.get();
                if (tv == null) {
                    return;
                }
                // 调整图片大小
                urlDrawable.setBounds(result.getBounds());
                // 改变图片
                urlDrawable.drawable = result;
                // 重新设置文本内容
                tv.invalidate();
                // Re-setting the same text makes the TextView measure its image spans again, so
                // the placeholder's new bounds take effect.
                tv.setText(tv.getText());
            }
        }

        // 网上读取图片
        public Drawable fetchDrawable(String urlString) {
            try {
                Activity activity = activityReference.get();
                // These checks skip the download when the activity is finishing or either
                // reference has been cleared.
                if (activity == null || activity.isFinishing()) {
                    return null;
                }
                TextView tv = tvReference.get();
                if (tv == null) {
                    return null;
                }
                // The 5000 ms limit applies separately to connecting and to reading. If
                // createHttpConnection returns null, getInputStream throws, and the catch below
                // turns that into null.
                HttpURLConnection conn = createHttpConnection(urlString, 5000);
                InputStream is = conn.getInputStream();
                Bitmap bmp = BitmapFactory.decodeStream(is);
                Drawable drawable = new BitmapDrawable(activity.getResources(), bmp);

                int bmpWidth = bmp.getWidth();
                int bmpHeight = bmp.getHeight();
                // The image is scaled to fit while keeping its aspect ratio. For example, an
                // 800x600 bitmap in a 400-wide view gives height 600*400/800 = 300 and width 400;
                // integer division truncates. Narrower images keep their size.
                if (bmpWidth > tv.getWidth()) {
                    int tvWidth = tv.getWidth();
                    bmpHeight = bmpHeight * tvWidth / bmpWidth;
                    bmpWidth = tvWidth;
                }
                // 设置显示大小
                drawable.setBounds(0, 0, 0 + bmpWidth, 0 + bmpHeight);
                urlDrawable.setBounds(0, 0, bmpWidth, bmpHeight);
                is.close();
                conn.disconnect();
                return drawable;
            } catch (Throwable t) {
                // Any Throwable, including a null bitmap from an undecodable stream, is logged and
                // yields null.
                INTLLog.e(Log.getStackTraceString(t));
                return null;
            }
        }

        private HttpURLConnection createHttpConnection(String urlString, int timeout) {
            try {
                URL url = new URL(urlString);
                HttpURLConnection conn;
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                conn.connect();
                return conn;
            } catch (Throwable t) {
                INTLLog.e(Log.getStackTraceString(t));
            }
            // Reached only after an exception in the try block.
            return null;
        }
    }
}
