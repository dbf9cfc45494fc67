/*
 * Sets up DGMMainActivity before each test, which starts the SDK core, then calls the core's
 * public APIs for config, DNS, login, friends, push, tools and JSON mapping. Each test checks what
 * comes back: return values, JSON results sent to IT.UNITY_METHOD and read through results(),
 * calls recorded by GuestAnalytics, and calls reaching the lifecycle handler queues. State the
 * core keeps between calls, such as the login result, config values and token listeners, carries
 * from one call to the next within a test.
 */
package com.fenvitix.api;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.fenvitix.FacebookLifeCycleObserver;
import com.fenvitix.TwitterLifeCycleObserver;
import com.fenvitix.analytics.GuestAnalytics;
import com.fenvitix.api.analytics.INTLAnalytics;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.dns.INTLDNSObserver;
import com.fenvitix.api.friend.INTLFriend;
import com.fenvitix.api.friend.INTLFriendReqInfo;
import com.fenvitix.api.push.INTLPush;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.bean.AIMessage;
import com.fenvitix.core.interfaces.IActivityEventHandler;
import com.fenvitix.core.push.PushTokenManager;
import com.fenvitix.tools.IT;
import com.tencent.dressup.DGMMainActivity;
import com.tencent.dressup.UnityMessages;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK core, started as the game starts it: DGMMainActivity initialises INTLSDK. */
@RunWith(RobolectricTestRunner.class)
public class INTLCoreTest {
    @Rule
    public UnityMessages unity = new UnityMessages();

    /**
     * Kept so tests can reach the activity and drive it through pause, stop and destroy.
     */
    private ActivityController<DGMMainActivity> controller;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(DGMMainActivity.class).setup();
    }

    /**
     * Idles the main looper so answers posted to it are sent, then parses every message captured
     * since the test began; each call returns the whole list again, not only the new messages.
     */
    private List<JSONObject> results() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> results = new ArrayList<JSONObject>();
        for (String json : unity.sentTo(IT.UNITY_METHOD)) {
            results.add(new JSONObject(json));
        }
        return results;
    }

    @Test
    public void configComesFromTheIniThroughInitialize() {
        // The same key is read as text or as a number, by the type of the default.
        assertEquals("1844", INTLConfig.getConfig("GAME_ID", ""));
        assertEquals(1844, INTLConfig.getConfig("GAME_ID", 0));
        assertTrue(INTLConfig.getConfig("ANALYTICS_AUTH_REPORT_ENABLE", false));
        assertTrue(INTLConfig.getBool("INTL_V2_SIGN_ENABLE", false));
        // Read from the INTL project by name.
        assertEquals("dressup18448", INTLConfig.getString("ADJUST_APP_TOKEN_ANDROID", "", INTLConfig.PROJECT_INTL));
        // GAME_ID exists in the default project but not in APAS, so the default comes back: each
        // project keeps its own values.
        assertEquals("none", INTLConfig.getConfig("GAME_ID", "none", INTLConfig.PROJECT_APAS));
    }

    @Test
    public void configDefaultsAndParseRules() {
        HashMap<String, String> values = new HashMap<String, String>();
        values.put("WORD", "abc");
        values.put("TRUE_TEXT", "true");
        values.put("BIG", "5000000000");
        // These values go into APAS only, so the default project's lookups below still miss WORD.
        assertTrue(INTLConfig.setConfig(values, INTLConfig.PROJECT_APAS));
        // Missing keys give back the default, in the type that was asked for.
        assertEquals("missing", INTLConfig.getConfig("NO_SUCH_KEY", "missing"));
        assertEquals(7, INTLConfig.getConfig("NO_SUCH_KEY", 7));
        assertTrue(INTLConfig.getConfig("NO_SUCH_KEY", true));
        assertEquals("abc", INTLConfig.getConfig("WORD", "", INTLConfig.PROJECT_APAS));
        assertEquals("", INTLConfig.getConfig("WORD", ""));

        // The same values now go into the default project too.
        assertTrue(INTLConfig.setConfig(values));
        // A value that isn't a number gives -1 for an int lookup, not the default 3.
        assertEquals(-1, INTLConfig.getConfig("WORD", 3));
        // 5000000000 is beyond int range and still parses as a long.
        assertEquals(5000000000L, INTLConfig.getConfig("BIG", 0L));
        // getConfig's boolean form gives false for the text true even with a default of true,
        // while getBool parses it as true; a word that isn't a boolean gives false.
        assertFalse(INTLConfig.getConfig("TRUE_TEXT", true));
        assertTrue(INTLConfig.getBool("TRUE_TEXT", false));
        assertFalse(INTLConfig.getBool("WORD", false));
    }

    @Test
    public void dnsResolvesLocalhostNowAndLater() throws InterruptedException {
        // The synchronous lookup returns the address as text, and an empty string for a name that
        // can't be resolved.
        assertEquals("127.0.0.1", INTLTools.getIpByHost("localhost"));
        assertEquals("", INTLTools.getIpByHost("no-such-host.invalid"));

        // An array holds the answer because the inner observer can only use effectively final
        // locals; the latch lets the test wait for the background answer.
        final String[] answer = new String[2];
        final CountDownLatch answered = new CountDownLatch(1);
        INTLTools.setDNSObserver(new INTLDNSObserver() {
            @Override
            public void OnQueryIpByHostNotify(String hostName, String ip) {
                answer[0] = hostName;
                answer[1] = ip;
                answered.countDown();
            }
        });
        INTLTools.queryIpByHost("localhost");
        // Fails if no answer comes within ten seconds.
        assertTrue(answered.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("localhost", "127.0.0.1"), Arrays.asList(answer));
    }

    @Test
    public void pluginStartRoutesALoginAndTheCoreCompletesIt() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("level", "3");
        // The Guest channel is served by GuestAnalytics, so these calls end up in its told list.
        INTLAnalytics.reportEvent("level_up", params, "Guest", "");
        INTLAnalytics.reportRevenue("buy", "USD", "0.99", params, "Guest", "");
        INTLAuth.login("Guest", "device-1", "");
        List<JSONObject> results = results();
        // The first message is the plug-in's start of the login, carrying the channel and the
        // device id as plugin data JSON.
        assertEquals(106, results.get(0).getInt("observer_id_"));
        assertEquals("Guest", results.get(0).getString("channel_"));
        assertEquals("{\"guest_id\":\"device-1\"}", results.get(0).getString("plugin_data_"));

        String openId = INTLAuth.getAuthResult().openid_;
        assertEquals("Guest", INTLAuth.getAuthResult().channel_);
        // The four newest entries show init directly before the first event, and a login with
        // first_login_ 1.
        assertEquals(Arrays.asList("init", "event level_up {level=3}", "revenue buy 0.99 USD", "login " + openId + " 1"),
                GuestAnalytics.told.subList(GuestAnalytics.told.size() - 4, GuestAnalytics.told.size()));

        INTLAuth.logout("Guest");
        // Logging in again after a logout keeps the same openid, now with first_login_ 0, right
        // after a logout entry.
        INTLAuth.login("Guest", "device-1", "");
        results();
        assertEquals("login " + openId + " 0", GuestAnalytics.told.get(GuestAnalytics.told.size() - 1));
        assertEquals("logout", GuestAnalytics.told.get(GuestAnalytics.told.size() - 2));
        // results() returns all messages since the test began, so index 1 is the second message
        // overall.
        assertEquals(105, results().get(1).getInt("observer_id_"));
    }

    @Test
    public void channelsWithoutAPluginAnswerUnsupported() throws Exception {
        // The current login result, which the unsupported login must leave in place.
        Object signedIn = INTLAuth.getAuthResult();
        INTLAuth.login("QQ", "", "");
        INTLFriend.share("QQ", "{\"type_\":10001,\"link_\":\"https://example.com\"}");
        INTLFriend.queryFriends("QQ", 0, 10, false);
        INTLFriend.sendMessage("QQ", "not json");
        INTLPush.registerPush("XG", "");
        List<JSONObject> results = results();
        // Each row holds observer_id_ and method_id_ of one call's answer, in call order; retCodes
        // holds the ret_code_ each must carry, with the non-JSON sendMessage body getting a code
        // of its own.
        int[][] expected = {{101, 102}, {201, 201}, {202, 203}, {201, 202}, {401, 401}};
        int[] retCodes = {7, 7, 7, 11, 7};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], results.get(i).getInt("observer_id_"));
            assertEquals(expected[i][1], results.get(i).getInt("method_id_"));
            assertEquals(retCodes[i], results.get(i).getInt("ret_code_"));
        }
        // The very same object, not only an equal one.
        assertSame(signedIn, INTLAuth.getAuthResult());
    }

    @Test
    public void activityResultsAndDestroyReachThePluginsHandlers() {
        final List<String> seen = new ArrayList<String>();
        // Both observers' queues hold a handler under key 1; this one removes itself on its
        // result, so at destroy only the second handler's onDestroy runs, and that one removes
        // itself only on destroy.
        FacebookLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                seen.add("facebook " + requestCode);
                FacebookLifeCycleObserver.mActivityMessageQueue.delete(1);
            }

            public void onDestroy() {
                seen.add("facebook destroy");
            }
        });
        TwitterLifeCycleObserver.mActivityMessageQueue.put(1, new IActivityEventHandler() {
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                seen.add("twitter " + requestCode);
            }

            public void onDestroy() {
                seen.add("twitter destroy");
                TwitterLifeCycleObserver.mActivityMessageQueue.delete(1);
            }
        });
        // startActivityForResult then receiveResult delivers onActivityResult with this request
        // code to the activity, which reaches both queued handlers.
        controller.get().startActivityForResult(new Intent("pick"), 64206);
        shadowOf(controller.get()).receiveResult(new Intent("pick"), 0, null);
        controller.pause().stop().destroy();
        // The last three entries: both results in this order, then only the second handler's
        // destroy.
        assertEquals(Arrays.asList("facebook 64206", "twitter 64206", "twitter destroy"), seen.subList(seen.size() - 3, seen.size()));
    }

    @Test
    public void tokensReachListenersAddedBeforeAndAfter() {
        final List<String> tokens = new ArrayList<String>();
        PushTokenManager.getInstance().addTokenListener(token -> tokens.add("early " + token));
        PushTokenManager.getInstance().refreshToken("t1");
        // A listener added after t1 was refreshed gets t1 at once, before any new token.
        PushTokenManager.getInstance().addTokenListener(token -> tokens.add("late " + token));
        PushTokenManager.getInstance().refreshToken("t2");
        // Later tokens reach the listeners in the order they were added.
        assertEquals(Arrays.asList("early t1", "late t1", "early t2", "late t2"), tokens);
    }

    @Test
    public void jsonMapperReadsAndWritesMarkedFields() throws Exception {
        // The unmarked other field is ignored, and a list field absent from the JSON stays null.
        AIMessage message = new AIMessage("{\"ai_content\":\"hi\",\"select_list\":[\"a\",\"b\"],\"other\":1}");
        assertEquals("hi", message.ai_content);
        assertEquals(Arrays.asList("a", "b"), message.select_list);
        assertNull(message.fuzzy_question_words);

        // method_id_ given as the string 201 still fills the int field.
        INTLResult result = new INTLResult("{\"method_id_\":\"201\",\"ret_code_\":2,\"ret_msg_\":\"cancelled\"}");
        assertEquals(201, result.method_id_);
        JSONObject back = result.toJSONObject();
        assertEquals(2, back.getInt("ret_code_"));
        // A field the JSON never set is left out of toJSONObject's output.
        assertFalse(back.has("third_msg_"));

        INTLFriendReqInfo info = new INTLFriendReqInfo("{\"type_\":10002,\"image_path_\":\"/a.png\"}");
        assertEquals("/a.png", info.image_path_);
        // Unset string fields of INTLFriendReqInfo come out as empty strings, not null.
        assertEquals("", info.link_);
        assertEquals("", info.extra_json_);
        // An empty JSON text gives 0 for an int key, and a null text gives false for a boolean
        // key.
        assertEquals(0, IT.getJsonInt(info.extra_json_, "mode"));
        assertEquals(1, IT.getJsonInt("{\"mode\":1}", "mode"));
        assertFalse(IT.getJsonBoolean(null, "partner"));
    }

    @Test
    public void toolsOpenDeepLinksAndFindInstalledApps() {
        // The link is started as an activity with the URI as its data, through the current
        // activity.
        INTLTools.openDeepLink("dressup://room/7");
        assertEquals(Uri.parse("dressup://room/7"), shadowOf(controller.get()).getNextStartedActivity().getData());
        // The package counts as installed only once the shadow package manager holds it.
        assertFalse(INTLTools.isAppInstalled(controller.get(), "jp.naver.line.android"));
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(controller.get().getPackageManager()).installPackage(line);
        assertTrue(INTLTools.isAppInstalled(controller.get(), "jp.naver.line.android"));
    }
}
