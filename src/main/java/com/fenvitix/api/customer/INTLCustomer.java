/*
 * Player state lives in Customer: launchUI copies the game's JSON into Customer.cfg and clears the
 * old user info, and player() builds every request body or query from those two. HTTP calls are
 * queued on one worker thread, so they run one after another in call order, and because there is a
 * single observer, callers match replies by the returned id. The live socket reference is swapped
 * only under the class lock, and screen texts come from a language table that is loaded once.
 */
package com.fenvitix.api.customer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fenvitix.Customer;
import com.fenvitix.CustomerMainActivity;
import com.fenvitix.Setting;
import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.IT;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The customer-service client. Each server request runs off the main thread and returns its request
 * id at once; the reply reaches the observer later, on the main thread, as onNetWorkNotify(data,
 * request id), with data "" when the server could not be reached. The server's address is the
 * config's CUSTOMER_SERVER_URL, its live socket CUSTOMER_SOCKET_URL; the socket's events reach the
 * observer on the socket's thread.
 */
public class INTLCustomer {
    private static final String LANGUAGE_TABLE = "customer_language.json";
    private static final String DEFAULT_LANGUAGE = "en";

    /**
     * One worker thread: requests run one at a time in call order, and since each posts its reply
     * on finishing, replies also reach the main thread in call order.
     */
    private static final ExecutorService requests = Executors.newSingleThreadExecutor();
    /**
     * A single observer; replies and socket events that arrive while it is null are dropped, not
     * queued.
     */
    private static INTLCustomerNetWorkObserver observer;
    private static WebSocketClient socket;
    /**
     * Loaded on the first lookup and kept; a load failure caches an empty table, so the asset is
     * not read again and every key then shows as itself.
     */
    private static JSONObject languages;

    public static void setCustomerNetWorkObserver(INTLCustomerNetWorkObserver networkObserver) {
        observer = networkObserver;
    }

    /**
     * The SDK's "launch UI" (INTLMethodID 1101): the game's player as a Setting JSON ({"openID",
     * "nickname", "headimg", "lvl", "lang", "customParam1"...}), then the help centre opens.
     * Closing it answers the game on 1101.
     */
    public static void launchUI(String settingJson) throws JSONException {
        // Invalid JSON throws here, before Customer.cfg is touched.
        JSONObject setting = new JSONObject(settingJson);
        try {
            // Every public Setting field is overwritten, and a field missing from the JSON becomes
            // null, so nothing carries over from the previous launch.
            for (Field field : Setting.class.getFields()) {
                field.set(Customer.cfg, setting.has(field.getName()) ? setting.getString(field.getName()) : null);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Drops the previous player's server info, so requests carry no userid until it is loaded
        // again.
        Customer.setLoginResultInfo(null);
        Activity activity = INTLSDK.getActivityCur();
        activity.startActivity(new Intent(activity, CustomerMainActivity.class));
    }

    private static String server() {
        // With no config entry, the bare path (such as "/faq/list") is not a valid URL; new URL
        // then throws MalformedURLException, an IOException, and the observer gets "".
        return INTLConfig.getConfig("CUSTOMER_SERVER_URL", "");
    }

    /** The player's identity in every request. */
    private static JSONObject player() {
        // In org.json, put with a null value removes the key, so a null openid or lang is left out
        // of the body.
        JSONObject player = new JSONObject();
        try {
            player.put("openid", Customer.cfg.openID);
            player.put("lang", Customer.getSDKLanguage());
            if (Customer.getLoginResultInfo() != null) {
                player.put("userid", Customer.getLoginResultInfo().userid);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return player;
    }

    private static String query(String value) {
        try {
            // null becomes the empty string so a query never reads "null"; for example, "a b&c"
            // encodes to "a+b%26c".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String request(final String path, final byte[] body, final String contentType) {
        // Created on the caller's thread before queueing, so the caller holds the id the reply
        // will carry.
        final String requestId = IT.createSequenceId();
        requests.execute(new Runnable() {
            @Override
            public void run() {
                String data = "";
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(server() + path).openConnection();
                    // Five seconds each to connect and to read; a timeout is an IOException and
                    // ends as an empty reply.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    // A body makes the request a POST, because setting doOutput does that on
                    // HttpURLConnection; without a body it stays a GET.
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", contentType);
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body);
                        }
                    }
                    // Only 200 is read; any other status, 201 and 204 included, is logged and
                    // delivered as "".
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try (InputStream in = connection.getInputStream()) {
                            ByteArrayOutputStream reply = new ByteArrayOutputStream();
                            byte[] buffer = new byte[4096];
                            for (int read; (read = in.read(buffer)) > 0; ) {
                                reply.write(buffer, 0, read);
                            }
                            // Decoded as UTF-8, whatever charset the server declares.
                            data = new String(reply.toByteArray(), StandardCharsets.UTF_8);
                        }
                    } else {
                        INTLLog.e("customer server answered " + connection.getResponseCode() + " to " + path);
                    }
                } catch (IOException e) {
                    INTLLog.e("customer server request " + path + " failed : " + e);
                }
                // Copied into a final local so the posted Runnable can capture it.
                final String reply = data;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The observer is read when the reply runs on the main thread, not when
                        // the request was made.
                        if (observer != null) {
                            observer.onNetWorkNotify(reply, requestId);
                        }
                    }
                });
            }
        });
        // Returned before the request runs; when called from the main thread, the reply cannot
        // arrive before the caller has this id, because delivery waits for that thread.
        return requestId;
    }

    private static String post(String path, JSONObject body) {
        return request(path, body.toString().getBytes(StandardCharsets.UTF_8), "application/json");
    }

    public static String queryCustomerUserInfo() {
        JSONObject body = player();
        try {
            for (Field field : Setting.class.getFields()) {
                // Adds each public Setting field under its own name next to player()'s keys, so
                // openID is sent as well as openid; null fields are left out.
                body.put(field.getName(), field.get(Customer.cfg));
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return post("/user/info", body);
    }

    public static String queryFaqList() {
        // A plain GET, since the body and content type are null.
        return request("/faq/list?lang=" + query(Customer.getSDKLanguage()), null, null);
    }

    /** The FAQ's content, as HTML. */
    public static String queryFaqContent(String faqId) {
        return request("/faq/content?id=" + query(faqId) + "&lang=" + query(Customer.getSDKLanguage()), null, null);
    }

    public static String queryHistory(String seq) {
        JSONObject body = player();
        try {
            body.put("seq", seq);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return post("/chat/history", body);
    }

    /**
     * key names the field that holds the message: "Content" for text and "KfPicUrl" for a picture;
     * sendTextMsg("hi") posts player() plus "MsgType":"text" and "Content":"hi".
     */
    private static String send(String key, String value, String msgType) {
        JSONObject body = player();
        try {
            body.put("MsgType", msgType);
            body.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return post("/chat/send", body);
    }

    public static String sendTextMsg(String text) {
        return send("Content", text, "text");
    }

    public static String sendPicMsg(String url) {
        // Only the URL is sent, for example one taken from an uploadFile reply; no file goes out
        // here.
        return send("KfPicUrl", url, "image");
    }

    /** Uploads a picture; the reply is a PicResponse with the picture's URL. */
    public static String uploadFile(String path) {
        try {
            // The whole file is read into memory on the caller's thread before the request is
            // queued.
            File file = new File(path);
            return request("/upload?name=" + query(file.getName()) + "&userid=" + query(player().optString("userid")),
                    Files.readAllBytes(file.toPath()), "application/octet-stream");
        } catch (IOException e) {
            INTLLog.e("uploadFile " + path + " : " + e);
            // An unreadable file still yields a request id: a bare GET of /upload goes out, and
            // its reply reaches the observer like any other.
            return request("/upload", null, null);
        }
    }

    /** Rates an agent's session, for the rating card's message. */
    public static String reportSatisfy(String sessionId, String msgId, String score) {
        JSONObject body = player();
        try {
            body.put("sessionid", sessionId);
            body.put("msgid", msgId);
            // score is passed through as the given string.
            body.put("score", score);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return post("/chat/rate", body);
    }

    /**
     * Opens the live socket, in place of any open one. Only a socket that ends by itself (not one
     * closed or replaced here) tells the observer it closed.
     */
    public static void initWebSocket() {
        // userid is "" until the server's user info is loaded, which gives "?userid=".
        URI uri = URI.create(INTLConfig.getConfig("CUSTOMER_SOCKET_URL", "") + "?userid=" + query(player().optString("userid")));
        WebSocketClient opening = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                if (observer != null) {
                    observer.OnCustomerConnectNotify();
                }
            }

            @Override
            public void onMessage(String message) {
                if (observer != null) {
                    observer.OnCustomerReceiveText(message);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                INTLLog.i("customer socket closed : " + code + " " + reason);
                boolean current;
                // Checked and cleared together under the class lock, so an older socket that
                // closes never clears a socket set by a later initWebSocket.
                synchronized (INTLCustomer.class) {
                    current = socket == this;
                    if (current) {
                        socket = null;
                    }
                }
                if (current && observer != null) {
                    observer.OnCustomerClose();
                }
            }

            @Override
            public void onError(Exception e) {
                INTLLog.e("customer socket : " + e);
            }
        };
        WebSocketClient replaced;
        // The new socket is made current before the old one is closed, so the old one's onClose
        // finds itself replaced and stays silent.
        synchronized (INTLCustomer.class) {
            replaced = socket;
            socket = opening;
        }
        if (replaced != null) {
            replaced.close();
        }
        // connect does not block; onOpen and the other callbacks come later on the client's own
        // thread.
        opening.connect();
    }

    public static void closeWebSocket() {
        WebSocketClient closing;
        synchronized (INTLCustomer.class) {
            // Cleared before closing, so this socket's onClose sees it is no longer current and
            // does not notify the observer.
            closing = socket;
            socket = null;
        }
        if (closing != null) {
            closing.close();
        }
    }

    /**
     * The screen text of the key in the player's language, from assets/customer_language.json;
     * English where that language lacks it, else the key itself.
     */
    public static String getLanguageWithKey(String key) {
        JSONObject languages = languages();
        // String.valueOf turns a null language into the key "null". For example, if lang "fr"
        // lacks "send", the lookup falls back to "en", and if that lacks it too, "send" itself is
        // returned.
        JSONObject table = languages.optJSONObject(String.valueOf(Customer.getSDKLanguage()));
        if (table != null && table.has(key)) {
            return table.optString(key);
        }
        table = languages.optJSONObject(DEFAULT_LANGUAGE);
        return table != null && table.has(key) ? table.optString(key) : key;
    }

    private static synchronized JSONObject languages() {
        // Synchronized so two first lookups do not both read the asset; the assets come from the
        // current activity.
        if (languages == null) {
            try (InputStream in = INTLSDK.getActivityCur().getAssets().open(LANGUAGE_TABLE)) {
                languages = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                INTLLog.e("no " + LANGUAGE_TABLE + " : " + e);
                languages = new JSONObject();
            }
        }
        return languages;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream; the loop also stops on 0.
        for (int read; (read = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }

    public static void reportCustomerEvent(String event, String param) {
        // Example: ("open", "faq") logs "INTLCustomer open faq", while a null or empty param gives
        // just "INTLCustomer open".
        IT.reportLog("INTLCustomer " + event + (param == null || param.isEmpty() ? "" : " " + param), null);
    }

    public static void sendReportEvent(String name) {
        IT.reportLog("INTLCustomer " + name, null);
    }

    /** Opens the self-help page of that index (SelfHelpToolItemInfo's ids) on the server. */
    public static void openSelfHelpPage(int index) {
        Activity activity = INTLSDK.getActivityCur();
        // Opened with ACTION_VIEW by whichever app handles that URL, for example
        // SERVER/selfhelp?page=2&openid=...&lang=en, with openid and lang URL-encoded.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(server() + "/selfhelp?page=" + index
                + "&openid=" + query(Customer.cfg.openID) + "&lang=" + query(Customer.getSDKLanguage()))));
    }
}
