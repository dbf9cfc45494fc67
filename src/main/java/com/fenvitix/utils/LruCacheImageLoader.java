/*
 * Hands out bitmaps by URL or path, answering from a memory cache at once when it can and
 * otherwise decoding on a two-thread pool. A loaded bitmap is put in the cache only when decoding
 * succeeded, then passed to the callback through a main-looper Handler. So a miss always calls
 * back later on the main thread, while a hit calls back at once on the caller's thread. The one
 * shared instance owns both the cache and the pool.
 */
package com.fenvitix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.fenvitix.foundation.INTLLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures by URL or file path off the main thread and keeps the recent ones in memory (an
 * eighth of the heap). The callback runs on the main thread, with null when the picture can't be
 * had.
 */
public class LruCacheImageLoader {
    public interface BitmapCallback {
        void onBitmapLoad(Bitmap bitmap);
    }

    private static final LruCacheImageLoader instance = new LruCacheImageLoader();

    /**
     * The limit is in bytes because sizeOf returns each bitmap's byte count. A 256 MB heap, for
     * example, allows 32 MB of pictures before the least recently used ones are evicted.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };
    /**
     * At most two loads run at a time, and further requests wait in the queue.
     */
    private final ExecutorService loaders = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());

    public static LruCacheImageLoader getInstance() {
        return instance;
    }

    public void clean() {
        cache.evictAll();
    }

    public void fetchBitmap(final String url, final BitmapCallback callback) {
        // A null url skips the lookup, since LruCache rejects null keys, and goes on to load,
        // which answers null.
        Bitmap cached = url != null ? cache.get(url) : null;
        if (cached != null) {
            callback.onBitmapLoad(cached);
            return;
        }
        loaders.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap != null) {
                    cache.put(url, bitmap);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmapLoad(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return BitmapFactory.decodeFile(url);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Five-second connect and read timeouts limit how long a pool thread can be held by
            // one download.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            INTLLog.e("fetchBitmap " + url + " : " + e);
            return null;
        }
    }
}
