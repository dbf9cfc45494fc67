/*
 * Makes blocking HTTP GETs whose work runs on one shared background thread, so requests queue one
 * after another. get submits fetch and waits for it. fetch may first point a request for the
 * config host at the server named in the app's meta-data, then reads a 200 body as UTF-8.
 * Exceptions, the time limit and any status other than 200 all end as null.
 */
package com.tencent.vmp.utils;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * GETs off the main thread. The cloud documents' hosts (config.example and its test host) are
 * served by the address of the manifest's meta-data com.tencent.vmp.CONFIG_SERVER where it is set.
 */
public class HttpUtils {
    private static final String TAG = HttpUtils.class.getSimpleName();
    private static final ExecutorService requests = Executors.newSingleThreadExecutor();

    /** The body of a 200 reply, or null. */
    public static String get(final String url) {
        try {
            // The calling thread blocks for up to 15 seconds; past that, a TimeoutException lands
            // in the catch below.
            return requests.submit(() -> fetch(url)).get(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.log(TAG, "get " + url + " : " + e);
            return null;
        }
    }

    private static String fetch(String url) throws Exception {
        URL target = new URL(url);
        String server = configServer();
        // Only the config host itself or a subdomain of it is redirected; getFile keeps the path
        // and query, so /cfg?v=2 is appended to the configured server.
        if (server != null && (target.getHost().equals("config.example") || target.getHost().endsWith(".config.example"))) {
            target = new URL(server + target.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // Any status but 200, such as 204 or 404, yields null without reading a body.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, read);
            }
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String configServer() throws PackageManager.NameNotFoundException {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return null;
        }
        // A missing package raises NameNotFoundException, which reaches get and turns into null.
        android.os.Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        return meta != null ? meta.getString("com.tencent.vmp.CONFIG_SERVER") : null;
    }
}
