/*
 * Starts the game's main activity through GameHost before each test, then drives the analytics,
 * push and messaging APIs and reads back what each SDK did from where that SDK leaves it. Adjust
 * leaves a serialized package queue on disk, AppsFlyer leaves log lines caught by ShadowLog,
 * Firebase leaves text captured by the UnityMessages rule, and the push calls leave JSON results
 * sent to IT.UNITY_METHOD. The SDKs work on background threads, so settle and the polling loops
 * sleep and idle the main looper many times rather than idling once.
 */
package com.fenvitix.analytics;

import android.os.Bundle;
import android.os.Looper;

import com.adjust.sdk.ActivityPackage;
import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.push.INTLFirebaseMessagingService;
import com.fenvitix.tools.IT;
import com.google.firebase.messaging.RemoteMessage;
import com.tencent.dressup.DGMMainActivity;
import com.tencent.dressup.GameHost;
import com.tencent.dressup.UnityMessages;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The analytics plug-ins (AppsFlyer, Adjust, Firebase) and the messaging service, started by the
 * core as the game uses them. Each test is a new process, so the SDKs start with its activity.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsPluginsTest {
    /**
     * Captures what reaches Unity: printed lines through printed, and results through sentTo.
     */
    @Rule
    public UnityMessages unity = new UnityMessages();

    /**
     * The launched game activity; its files directory holds Adjust's queue.
     */
    private DGMMainActivity game;

    @Before
    public void start() {
        game = GameHost.launch();
    }

    /**
     * A one-entry mutable HashMap, the type the report calls take for their parameters.
     */
    private static HashMap<String, String> params(String key, String value) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(key, value);
        return params;
    }

    /**
     * About half a second: ten rounds of a 50 ms sleep, each followed by running what was posted
     * to the main looper.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** What the SDK of that log tag logged. */
    private static String logged(String tagPrefix) {
        // Joins the messages of every log entry whose tag starts with the prefix, each ended by a
        // newline, so a check for a message followed by a newline matches only where that message
        // ends.
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith(tagPrefix)) {
                text.append(item.msg).append('\n');
            }
        }
        return text.toString();
    }

    /** The events Adjust queued for its back end, by event token. */
    private Map<String, Map<String, String>> adjustEvents() throws Exception {
        // Adjust's own queue file, read as a serialized list of ActivityPackage.
        File queue = new File(game.getFilesDir(), "AdjustIoPackageQueue");
        Map<String, Map<String, String>> events = new HashMap<String, Map<String, String>>();
        // Polls up to 100 times, 50 ms apart, about five seconds in all, until it holds three
        // events, or four once a login result exists, since a login adds the regist event; on
        // timing out it returns what it has.
        for (int i = 0; i < 100 && events.size() < 3 + (INTLAuth.getAuthResult() != null ? 1 : 0); i++) {
            Thread.sleep(50);
            if (queue.exists()) {
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(queue))) {
                    // Each pass rereads the whole list; keying by event_token makes a repeated
                    // read replace entries instead of adding them, and packages with no
                    // event_token are skipped.
                    for (Object item : (List<?>) in.readObject()) {
                        Map<String, String> parameters = ((ActivityPackage) item).getParameters();
                        if (parameters.containsKey("event_token")) {
                            events.put(parameters.get("event_token"), parameters);
                        }
                    }
                } catch (java.io.EOFException partlyWritten) {
                    // read again
                }
            }
        }
        return events;
    }

    @Test
    public void eventsRevenueAndLoginsReachTheirSdks() throws Exception {
        // isPartnerParameters in the extra JSON sends the parameters as Adjust partner parameters,
        // so lvl003 has partner_params and no callback_params.
        INTLAnalytics.reportEvent("lvl003", params("level", "3"), "Adjust", "{\"isPartnerParameters\":true}");
        // With an empty extra JSON the parameters go out as callback parameters instead.
        INTLAnalytics.reportEvent("shop01", params("shop", "hat"), "Adjust", "");
        INTLAnalytics.reportRevenue("buy001", "USD", "0.99", params("item", "hat"), "Adjust", "");
        INTLAnalytics.reportEvent("af_level", params("level", "3"), "AppsFlyer", "");
        INTLAnalytics.reportRevenue("af_purchase", "USD", "0.99", null, "AppsFlyer", "");
        // An empty event name reaches Firebase as default_event, as checked below.
        INTLAnalytics.reportEvent("", params("level", "3"), "Firebase", "");
        // The reported revenue 0.99 takes the place of the value 7 given in params, and the
        // currency is added, giving {currency=USD, value=0.99}.
        INTLAnalytics.reportRevenue("purchase", "USD", "0.99", params("value", "7"), "Firebase", "");
        settle();

        Map<String, Map<String, String>> adjust = adjustEvents();
        assertEquals("{\"level\":\"3\"}", adjust.get("lvl003").get("partner_params"));
        assertEquals(null, adjust.get("lvl003").get("callback_params"));
        assertEquals("{\"shop\":\"hat\"}", adjust.get("shop01").get("callback_params"));
        // Adjust's queue holds the revenue with five decimals: 0.99 becomes 0.99000.
        assertEquals("0.99000", adjust.get("buy001").get("revenue"));
        assertEquals("USD", adjust.get("buy001").get("currency"));
        assertEquals("1", adjust.get("buy001").get("secret_id"));

        String appsFlyer = logged("AppsFlyer");
        // This event comes from the activity's start, not from any call in this test.
        assertTrue(appsFlyer.contains("sendTrackingWithEvent: java_event_oncreate_done\n"));
        assertTrue(appsFlyer.contains("sendTrackingWithEvent: af_level\n"));
        assertTrue(appsFlyer.contains("sendTrackingWithEvent: af_purchase\n"));

        String firebase = unity.printed("FirebaseAnalytics logEvent ");
        assertTrue(firebase.contains("java_event_oncreate {}\n"));
        assertTrue(firebase.contains("default_event {level=3}\n"));
        assertTrue(firebase.contains("purchase {currency=USD, value=0.99}\n"));

        // A guest login adds the regist event, so adjustEvents now waits for four events.
        INTLAuth.login("Guest", "device-7", "");
        settle();
        String openId = INTLAuth.getAuthResult().openid_;
        String registered = adjustEvents().get("regist").get("callback_params");
        // The callback parameters are passed as the failure message, so a mismatch shows what was
        // sent.
        assertTrue(registered, registered.contains("\"openid\":\"" + openId + "\""));
        assertTrue(registered, registered.contains("\"Firebase_instance_id\":\"" + INTLAnalytics.getInstanceID("Firebase") + "\""));
        assertTrue(logged("AppsFlyer").contains("setCustomerUserId = " + openId));
        assertTrue(logged("AppsFlyer").contains("sendTrackingWithEvent: af_complete_registration"));
        INTLAuth.logout("Guest");
        settle();
        // Logging out clears the customer user id AppsFlyer was given at login.
        assertTrue(logged("AppsFlyer").contains("setCustomerUserId = null"));
    }

    @Test
    public void firebaseInstanceIdIsTheInstallationsId() {
        String id = INTLAnalytics.getInstanceID("Firebase");
        // The Firebase id has this fixed length, and a second call gives the same value; a plug-in
        // with no instance id answers with an empty string.
        assertEquals(22, id.length());
        assertEquals(id, INTLAnalytics.getInstanceID("Firebase"));
        assertEquals("", INTLAnalytics.getInstanceID("AppsFlyer"));
    }

    @Test
    public void pushCallsAnswerTheGameOnThisHost() throws Exception {
        com.fenvitix.api.push.INTLPush.registerPush("Firebase", "");
        com.fenvitix.api.push.INTLPush.setTag("Firebase", "vip");
        com.fenvitix.api.push.INTLPush.deleteTag("Firebase", "vip");
        com.fenvitix.api.push.INTLPush.unregisterPush("Firebase");
        List<JSONObject> results = new ArrayList<JSONObject>();
        // Polls up to 100 settle rounds until four results are in, rebuilding the list from all
        // captured messages each round so none is counted twice.
        for (int i = 0; i < 100 && results.size() < 4; i++) {
            settle();
            results.clear();
            for (String json : unity.sentTo(IT.UNITY_METHOD)) {
                results.add(new JSONObject(json));
            }
        }
        Map<Integer, JSONObject> byMethod = new HashMap<Integer, JSONObject>();
        for (JSONObject result : results) {
            assertEquals(401, result.getInt("observer_id_"));
            // Keyed by method_id_, so each call's answer can be checked by its method.
            byMethod.put(result.getInt("method_id_"), result);
        }
        // this host has no Google Play services: no token and no topics
        assertEquals("MISSING_INSTANCEID_SERVICE", byMethod.get(401).getString("third_msg_"));
        // The two tag calls get the same ret code, and the remaining call gets another.
        assertEquals(9999, byMethod.get(403).getInt("ret_code_"));
        assertEquals(9999, byMethod.get(404).getInt("ret_code_"));
        assertEquals(7, byMethod.get(402).getInt("ret_code_"));
    }

    @Test
    public void localNotificationAndAccountCallsAnswerUnsupported() throws Exception {
        com.fenvitix.api.push.INTLPush.addLocalNotification("Firebase", "{\"title\":\"Party\"}");
        com.fenvitix.api.push.INTLPush.clearLocalNotifications("Firebase");
        com.fenvitix.api.push.INTLPush.setAccount("Firebase", "player-7");
        com.fenvitix.api.push.INTLPush.deleteAccount("Firebase", "player-7");
        // A single settle is enough for these four answers.
        settle();
        List<Integer> methods = new ArrayList<Integer>();
        for (String json : unity.sentTo(IT.UNITY_METHOD)) {
            JSONObject result = new JSONObject(json);
            assertEquals(401, result.getInt("observer_id_"));
            assertEquals(7, result.getInt("ret_code_"));
            methods.add(result.getInt("method_id_"));
        }
        // The answers arrive in call order, one per call, each with the same ret code.
        assertEquals(Arrays.asList(405, 406, 410, 411), methods);
    }

    @Test
    public void foregroundNotificationsAndNewTokensArrive() throws Exception {
        // The service is created through Robolectric and its callbacks are called directly, with
        // no message coming from a server.
        INTLFirebaseMessagingService service = Robolectric.buildService(INTLFirebaseMessagingService.class).create().get();
        Bundle message = new Bundle();
        // The gcm.notification keys give this RemoteMessage a notification part, while room stays
        // a data entry.
        message.putString("gcm.n.e", "1");
        // The quotes in the title check that it comes through JSON escaping intact.
        message.putString("gcm.notification.title", "\"Hat\" sale");
        message.putString("gcm.notification.body", "Hats -50%");
        message.putString("room", "7");
        service.onMessageReceived(new RemoteMessage(message));
        // A data-only message with no notification keys still gives a result, with its data in
        // extra_json_.
        Bundle dataOnly = new Bundle();
        dataOnly.putString("room", "8");
        service.onMessageReceived(new RemoteMessage(dataOnly));
        settle();
        List<String> results = unity.sentTo(IT.UNITY_METHOD);
        // Exactly one result per received message.
        assertEquals(2, results.size());
        JSONObject notification = new JSONObject(results.get(0));
        assertEquals(402, notification.getInt("observer_id_"));
        assertEquals(407, notification.getInt("method_id_"));
        assertEquals(1, notification.getInt("type_"));
        assertEquals("\"Hat\" sale", new JSONObject(notification.getString("notification_")).getString("title"));
        assertEquals("Hats -50%", new JSONObject(notification.getString("notification_")).getString("body"));
        assertEquals("7", new JSONObject(notification.getString("extra_json_")).getString("room"));
        assertEquals("8", new JSONObject(new JSONObject(results.get(1)).getString("extra_json_")).getString("room"));

        final List<String> late = new ArrayList<String>();
        // The new token arrives before any listener is added here.
        service.onNewToken("token-2");
        // A listener added afterwards still receives the current token, as the first entry of
        // late.
        PushTokenManager.getInstance().addTokenListener(late::add);
        settle();
        assertEquals("token-2", late.get(0));
        // The new token also reaches the AppsFlyer plug-in, which logs it.
        assertTrue(logged("AppsFlyer").contains("Firebase Refreshed Token = token-2"));
    }
}
