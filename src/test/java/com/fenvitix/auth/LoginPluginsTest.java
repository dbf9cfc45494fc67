/*
 * Drives the Facebook, LINE and Twitter logins through INTLAuth against a Robolectric game
 * activity and checks the JSON results the game receives. Each login starts an activity for a
 * result from the game, and the tests take it from the game's shadow. They play the other side
 * with a built Facebook result, the LINE activity clicked by its button text, or the Twitter web
 * page served locally with its JavaScript bridge called by reflection. The result goes back
 * through receiveResult. Results are read after idling the main looper, newest last: 106 marks a
 * login, 105 a logout and 101 a failed login, with ret_code_ 2 for a cancel and 9999 for an error.
 */
package com.fenvitix.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.facebook.login.FacebookLoginService;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.tools.IT;
import com.fenvitix.wrapper.TwitterWebActivity;
import com.linecorp.linesdk.auth.LineAuthenticationActivity;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import localhost.TwitterLoginPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Facebook, LINE and Twitter login and logout, as the game starts them through the core. */
@RunWith(RobolectricTestRunner.class)
public class LoginPluginsTest {
    /**
     * Collects the messages sent to Unity during the test; sentTo returns those for one method
     * name and clear empties it.
     */
    @Rule
    public UnityMessages unity = new UnityMessages();

    private DGMMainActivity game;

    @Before
    public void start() {
        // A fresh created and resumed activity per test; every login here starts its activity from
        // it and gets its result through it.
        game = Robolectric.buildActivity(DGMMainActivity.class).setup().get();
    }

    private List<JSONObject> results() throws Exception {
        // Callbacks posted to the main thread run only when its looper is idled, so results sent
        // that way would otherwise be missing.
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> results = new ArrayList<JSONObject>();
        for (String json : unity.sentTo(IT.UNITY_METHOD)) {
            results.add(new JSONObject(json));
        }
        return results;
    }

    private JSONObject last() throws Exception {
        // Fails with an index error if nothing has reached the game yet.
        List<JSONObject> results = results();
        return results.get(results.size() - 1);
    }

    /** The activity the login started, answered and finished as Android does, its result back to the game. */
    private ShadowActivity.IntentForResult started() {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    private void answer(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        // Delivers the result to the game's onActivityResult as if the started activity had
        // finished, matched by the started intent.
        shadowOf(game).receiveResult(started.intent, resultCode, data);
    }

    @Test
    public void facebookLoginAndLogoutReachTheGame() throws Exception {
        INTLAuth.login("Facebook", "email, public_profile", "");
        ShadowActivity.IntentForResult started = started();
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        // signIn builds the result the Facebook activity would return, carrying the token and the
        // user id.
        answer(started, Activity.RESULT_OK, FacebookLoginService.signIn(started.intent, "fb-token-1", "10001"));

        JSONObject login = last();
        assertEquals(106, login.getInt("observer_id_"));
        // 4 is the channel id the Facebook login reports, and the token comes back inside
        // plugin_data_, itself a JSON string.
        assertEquals(4, login.getInt("channelid_"));
        assertEquals("fb-token-1", new JSONObject(login.getString("plugin_data_")).getString("access_token"));
        assertEquals("Facebook", INTLAuth.getAuthResult().channel_);

        INTLAuth.logout("Facebook");
        assertEquals(105, last().getInt("observer_id_"));
        assertEquals(0, last().getInt("ret_code_"));
    }

    @Test
    public void facebookCancelAndErrorAnswerFailures() throws Exception {
        INTLAuth.login("Facebook", "", "");
        ShadowActivity.IntentForResult started = started();
        // A cancelled Facebook login gives ret code 2 and a Facebook error gives 9999, both
        // reported as a failed login (101).
        answer(started, Activity.RESULT_CANCELED, FacebookLoginService.cancel(started.intent));
        assertEquals(101, last().getInt("observer_id_"));
        assertEquals(2, last().getInt("ret_code_"));

        INTLAuth.login("Facebook", "", "");
        // Each login starts a new activity, so started() is read again.
        started = started();
        answer(started, Activity.RESULT_OK, FacebookLoginService.error(started.intent, "server down"));
        assertEquals(101, last().getInt("observer_id_"));
        assertEquals(9999, last().getInt("ret_code_"));
    }

    private ShadowActivity.IntentForResult lineLogin(String scopes, String button) {
        INTLAuth.login("Line", scopes, "");
        ShadowActivity.IntentForResult started = started();
        // 14 is the request code the LINE login uses.
        assertEquals(14, started.requestCode);
        ActivityController<LineAuthenticationActivity> line = Robolectric.buildActivity(LineAuthenticationActivity.class, started.intent).setup();
        ArrayList<View> found = new ArrayList<View>();
        // findViewsWithText also matches plain labels with the same text, so only Buttons are
        // clicked.
        line.get().getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                view.performClick();
            }
        }
        // The click must finish the LINE activity; its result code and intent are then passed back
        // to the game.
        assertTrue(line.get().isFinishing());
        answer(started, shadowOf(line.get()).getResultCode(), shadowOf(line.get()).getResultIntent());
        return started;
    }

    @Test
    public void lineLoginAndLogoutReachTheGame() throws Exception {
        lineLogin("profile,openid", "Allow");
        JSONObject login = last();
        assertEquals(106, login.getInt("observer_id_"));
        assertEquals("Line", login.getString("channel_"));
        // Only the length of the issued token is fixed, 32 characters.
        assertEquals(32, new JSONObject(login.getString("plugin_data_")).getString("access_token").length());

        INTLAuth.logout("Line");
        // The LINE logout result can arrive later than the call, so this polls up to 100 times at
        // 10 ms, about one second, and each last() idles the main looper.
        for (int i = 0; i < 100 && last().getInt("observer_id_") != 105; i++) {
            Thread.sleep(10);
        }
        assertEquals(105, last().getInt("observer_id_"));
    }

    @Test
    public void lineCancelAndBadScopesAnswerFailures() throws Exception {
        lineLogin("", "Cancel");
        assertEquals(101, last().getInt("observer_id_"));
        assertEquals(2, last().getInt("ret_code_"));

        INTLAuth.login("Line", "profile,friends", "");
        // Asking for the friends scope fails at once with 1000 without starting an activity, so
        // the result is read directly.
        assertEquals(1000, last().getInt("ret_code_"));
    }

    private TwitterWebActivity twitterPage() throws Exception {
        ShadowActivity.IntentForResult started = started();
        // 1 is the request code of the Twitter web page.
        assertEquals(1, started.requestCode);
        return Robolectric.buildActivity(TwitterWebActivity.class, started.intent).setup().get();
    }

    /** What the page's button at that place hands TwitterWebLogin.onResult. */
    private static String pageResult(TwitterWebActivity page, int button) throws Exception {
        // The view id is looked up by name through the activity's getId.
        WebView web = page.findViewById(page.getId(page, "id", "twitter_web_view"));
        String url = shadowOf(web).getLastLoadedUrl();
        // The page must have been loaded from the configured login URL, which TwitterLoginPage
        // serves here.
        assertTrue(url, url.endsWith("/twitter/login?gameid=1844"));
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher call = Pattern.compile("onResult\\('([^']*)'\\)").matcher(html);
        // Buttons are counted from 0: for button 1 find runs twice, and group(1) is the argument
        // of the second onResult call.
        for (int i = 0; i <= button; i++) {
            assertTrue(call.find());
        }
        // The argument sits in an HTML attribute, so its quotes are written as &quot; and are
        // turned back before it is parsed as JSON.
        return call.group(1).replace("&quot;", "\"");
    }

    private static void pageCalls(TwitterWebActivity page, String result) throws Exception {
        // This is the object the page's JavaScript reaches as TwitterWebLogin; calling its
        // onResult does what a button press on the page would.
        Object bridge = shadowOf((WebView) page.findViewById(page.getId(page, "id", "twitter_web_view"))).getJavascriptInterface("TwitterWebLogin");
        Method onResult = bridge.getClass().getDeclaredMethod("onResult", String.class);
        // setAccessible lets the call go through even when the bridge class or method is not
        // public.
        onResult.setAccessible(true);
        onResult.invoke(bridge, result);
    }

    @Test
    public void twitterWebLoginAndLogoutReachTheGame() throws Exception {
        // The local page server listens on the port of TWITTER_WEB_LOGIN_URL, so the web view's
        // load reaches it.
        TwitterLoginPage.start(URI.create(INTLConfig.getConfig("TWITTER_WEB_LOGIN_URL", "")).getPort());
        INTLAuth.login("Twitter", "", "");
        TwitterWebActivity page = twitterPage();
        String authorized = pageResult(page, 0);
        pageCalls(page, authorized);
        // A successful result must finish the page and report the login without any answer from
        // the test.
        assertTrue(page.isFinishing());

        JSONObject login = last();
        assertEquals(106, login.getInt("observer_id_"));
        assertEquals(9, login.getInt("channelid_"));
        // The page's oauth_token_secret reaches the game as oauth_secret, while the token keeps
        // its name.
        JSONObject session = new JSONObject(authorized).getJSONObject("msg");
        JSONObject token = new JSONObject(login.getString("plugin_data_"));
        assertEquals(session.getString("oauth_token"), token.getString("oauth_token"));
        assertEquals(session.getString("oauth_token_secret"), token.getString("oauth_secret"));

        // A session cookie set beforehand must be gone after the Twitter logout, whose result also
        // carries method id 107.
        CookieManager.getInstance().setCookie("https://twitter.com", "auth_token=t-1");
        INTLAuth.logout("Twitter");
        assertFalse(CookieManager.getInstance().getCookie("https://twitter.com").contains("t-1"));
        assertEquals(105, last().getInt("observer_id_"));
        assertEquals(107, last().getInt("method_id_"));
    }

    @Test
    public void twitterDenyAndCloseAnswerFailures() throws Exception {
        TwitterLoginPage.start(URI.create(INTLConfig.getConfig("TWITTER_WEB_LOGIN_URL", "")).getPort());
        INTLAuth.login("Twitter", "", "");
        TwitterWebActivity page = twitterPage();
        // The second button denies: a failed login with 9999 and third_code_ 1.
        pageCalls(page, pageResult(page, 1));
        assertEquals(101, last().getInt("observer_id_"));
        assertEquals(9999, last().getInt("ret_code_"));
        assertEquals(1, last().getInt("third_code_"));

        INTLAuth.login("Twitter", "", "");
        ShadowActivity.IntentForResult started = started();
        page = Robolectric.buildActivity(TwitterWebActivity.class, started.intent).setup().get();
        // Unlike onResult, the close button finishes the page with a result that the test passes
        // back by hand, and it reads as a cancel (2).
        page.findViewById(page.getId(page, "id", "twitter_btn_close")).performClick();
        answer(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(101, last().getInt("observer_id_"));
        assertEquals(2, last().getInt("ret_code_"));

        // the back key closes the page as the close button does
        unity.clear();
        INTLAuth.login("Twitter", "", "");
        started = started();
        page = Robolectric.buildActivity(TwitterWebActivity.class, started.intent).setup().get();
        page.onBackPressed();
        answer(started, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals(2, last().getInt("ret_code_"));
    }
}
