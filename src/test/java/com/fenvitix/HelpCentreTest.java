/*
 * Drives the help centre under Robolectric through CustomerScreens: each test opens the screens
 * with a player's JSON and waits with until() for a view to appear or fill. It then clicks or
 * types and checks view texts, started intents, messages for Unity and the per-language FAQ cache.
 * Tests that hold the lock on screens.server open or leave a screen inside it, so the server's
 * replies come only after the block, and waitForReplies then runs what those replies post to the
 * main looper. The last test checks ChatImageView's asynchronous loading against picture files it
 * writes, reading them back by drawing the view.
 */
package com.fenvitix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvitix.api.customer.INTLCustomer;
import com.fenvitix.api.customer.INTLCustomerFaqInfo;
import com.fenvitix.api.customer.INTLCustomerFaqList;
import com.fenvitix.customer.R;
import com.fenvitix.tools.IT;
import com.fenvitix.widget.ChatImageView;
import com.tencent.dressup.UnityMessages;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static com.fenvitix.CustomerScreens.texts;
import static com.fenvitix.CustomerScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help centre's screens, as the player uses them. */
@RunWith(RobolectricTestRunner.class)
public class HelpCentreTest {
    /**
     * JUnit rule that captures what the code sends to Unity; closingTellsTheGame reads it through
     * sentTo(IT.UNITY_METHOD).
     */
    @Rule
    public UnityMessages unity = new UnityMessages();

    /**
     * Made afresh for every test in start(), so no test sees another's activity; help gives the
     * activity controller, and server is the object whose lock holds replies back.
     */
    private CustomerScreens screens;

    @Before
    public void start() throws Exception {
        screens = new CustomerScreens();
    }

    /**
     * Opens the help centre for the PLAYER fixture and returns only once the FAQ panel shows at
     * least one text, which means the home has been filled from the server's reply; later finds
     * and taps need those views to exist.
     */
    private void openHome() throws Exception {
        screens.open(CustomerScreens.PLAYER);
        until(() -> texts(screens.find(R.id.layoutFaqPanel)).size() > 0);
    }

    @Test
    public void homeShowsThePlayerHotFaqsAndGroups() throws Exception {
        openHome();
        assertEquals("Help Center", ((TextView) screens.find(R.id.tvHeaderTitle)).getText().toString());
        assertEquals("Mia", ((TextView) screens.find(R.id.tvNickname)).getText().toString());
        // Only containment is checked, so the level's text may hold more than the number.
        assertTrue(((TextView) screens.find(R.id.tvLevel)).getText().toString().contains("12"));
        // five hot FAQs, the other platform's left out
        assertEquals(Arrays.asList("Summer dance festival rewards", "How do I bind my account?", "My top-up did not arrive",
                "Where are my new outfits?", "Notes are out of sync with the music"), texts(screens.find(R.id.layoutFaqPanel)));
        // groupTitle1 and groupTitle6 are the first and last group titles; the cache test counts
        // six groups for English.
        assertEquals("Account", ((TextView) screens.find(R.id.groupTitle1)).getText().toString());
        assertEquals("Other", ((TextView) screens.find(R.id.groupTitle6)).getText().toString());
        // The stored userid must equal its trimmed form, so the login info keeps no leading or
        // trailing whitespace.
        assertEquals(Customer.getLoginResultInfo().userid, Customer.getLoginResultInfo().userid.trim());
    }

    @Test
    public void serverRefusalShowsTheErrorPanelAndRetryLoads() throws Exception {
        // Only a nickname and a language are given, and the test expects this request to be
        // refused: the refresh panel comes up with the error tip and the main layout stays hidden.
        screens.open("{\"nickname\":\"Mia\",\"lang\":\"en\"}");
        until(() -> screens.shown(R.id.layoutRefresh));
        assertEquals("The page could not be loaded.", ((TextView) screens.find(R.id.tvErrorTip)).getText().toString());
        assertFalse(screens.shown(R.id.layoutMain));

        // Setting an openID before the click is what lets the retried request succeed, so the test
        // passes only if the retry reads Customer.cfg again instead of resending the first
        // request.
        Customer.cfg.openID = "player-2";
        screens.find(R.id.btnRefresh).performClick();
        until(() -> texts(screens.find(R.id.layoutFaqPanel)).size() > 0);
        // After the good reply the refresh panel must be hidden again.
        assertFalse(screens.shown(R.id.layoutRefresh));
    }

    @Test
    public void groupListsItsFaqs() throws Exception {
        openHome();
        screens.find(R.id.layoutGroup3).performClick();
        // The group click posts its work to the main looper, so the looper is idled before the
        // list panel is awaited.
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> screens.shown(R.id.layoutFaqListPanel));
        // Group 3 lists exactly these two FAQs in this order; the first is also one of the home's
        // hot FAQs.
        assertEquals(Arrays.asList("My top-up did not arrive", "How do I get a refund?"), texts(screens.find(R.id.layoutFaqListPanel)));
    }

    @Test
    public void faqDetailShowsItsAnswerSimilarFaqsAndTakesALike() throws Exception {
        openHome();
        // tap finds the view showing this text and clicks it, opening that FAQ's detail.
        screens.tap("How do I bind my account?");
        // The wait needs both the view shown and the answer text in it, so a detail view that is
        // shown but still empty does not end it.
        until(() -> screens.shown(R.id.tvFaqDetailContent) && ((TextView) screens.find(R.id.tvFaqDetailContent)).getText().toString().contains("Bind"));
        assertEquals("Open Settings > Account and tap Bind, then choose Facebook, LINE or Twitter.",
                ((TextView) screens.find(R.id.tvFaqDetailContent)).getText().toString().trim());
        // Similar FAQs are checked by membership only, so their number and order are not fixed.
        assertTrue(texts(screens.find(R.id.layoutFaqDetailSimilar)).contains("I cannot log in with Facebook"));
        assertTrue(screens.shown(R.id.ll_contactUs));

        // The thank-you text is read with no idling after the click, so the like handler must set
        // it within the click itself.
        screens.find(R.id.btnFaqDetailZan).performClick();
        assertEquals("Thanks for your feedback!", ((TextView) screens.find(R.id.tvFaqDetailZanText)).getText().toString());
    }

    @Test
    public void searchMatchesFaqTitles() throws Exception {
        openHome();
        // Idling after the click lets the search view come up before et_search is looked up.
        screens.find(R.id.tv_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText search = (EditText) screens.find(R.id.et_search);
        search.setText("log in");
        // Results are read straight after setText with no idling, so the search must filter within
        // each text change.
        List<String> found = texts(screens.find(R.id.ll_searchFaq_group));
        assertEquals("I cannot log in with Facebook", found.get(0));
        // Besides FAQ titles, the result list carries a Contact us entry.
        assertTrue(found.contains("Contact us"));
        // Only the case differs from the search above, and nothing matches: title matching is
        // case-sensitive.
        search.setText("Log in");
        assertTrue(texts(screens.find(R.id.ll_searchFaq_group)).isEmpty());
        search.setText("How do I");
        // texts counts every text under the result group, so this size covers all entries the
        // search puts there.
        assertEquals(5 + 2, texts(screens.find(R.id.ll_searchFaq_group)).size());
    }

    @Test
    public void selfHelpToolsOpenTheirPages() throws Exception {
        openHome();
        assertTrue(screens.shown(R.id.self_help_enter));
        screens.find(R.id.self_help_enter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tools panel lists exactly these three tools in this order.
        assertEquals(Arrays.asList("Delete account", "Withdraw privacy consent", "Withdraw user agreement consent"),
                texts(screens.find(R.id.layoutToolsPanel)));
        screens.tap("Withdraw privacy consent");
        // The page is started as an intent from the help activity, which the shadow records
        // instead of launching.
        Intent page = shadowOf(screens.help.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Only the prefix is fixed, so further query parameters may follow the openid; the data
        // string is passed as the failure message so a mismatch shows the real link.
        assertTrue(page.getDataString(), page.getDataString().startsWith("http://localhost:18441/selfhelp?page=2&openid=player-1"));
    }

    @Test
    public void closingTellsTheGame() throws Exception {
        openHome();
        // With a detail open, the first back press returns to the home and leaves the activity
        // running; only the second finishes it.
        screens.tap("How do I bind my account?");
        screens.help.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screens.help.get().isFinishing());
        screens.help.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screens.help.get().isFinishing());
        // Closing sends a message to IT.UNITY_METHOD; the test reads the first one captured and
        // checks these three fields.
        JSONObject closed = new JSONObject(unity.sentTo(IT.UNITY_METHOD).get(0));
        assertEquals(1101, closed.getInt("observer_id_"));
        assertEquals(100, closed.getInt("msg_type_"));
        assertEquals(0, closed.getInt("ret_code_"));
    }

    @Test
    public void faqCacheIsKeptPerLanguage() throws Exception {
        openHome();
        // No Chinese FAQs have been stored yet, so the cache read under lang zh gives null: the
        // lookup uses Customer.cfg.lang at the time of the call.
        Customer.cfg.lang = "zh";
        assertNull(DataCache.getLocalBaseInfo());
        Customer.cfg.lang = "en";
        // Back under en, the home's data is found again, with its groups and its id map of FAQs.
        HashMap<String, Object> english = DataCache.getLocalBaseInfo();
        assertEquals(6, ((List<?>) english.get("groups")).size());
        // f10 must be absent from the English id map the home stored.
        assertFalse(((HashMap<?, ?>) english.get("faqidmap")).containsKey("f10"));

        // A minimal Chinese list: one FAQ, no hot FAQs and no groups.
        INTLCustomerFaqList chinese = new INTLCustomerFaqList("{\"faqs\":[{\"id\":\"f1\",\"title\":\"如何绑定账号？\",\"group_id\":\"g1\"}],\"hotfaqs\":[],\"groups\":[]}");
        // create stores the list under the language passed, here zh, where getLocalBaseInfo finds
        // it once lang is zh.
        DataCache.create(chinese, "zh");
        Customer.cfg.lang = "zh";
        assertEquals("如何绑定账号？", ((INTLCustomerFaqInfo) ((HashMap<?, ?>) DataCache.getLocalBaseInfo().get("faqidmap")).get("f1")).title);
    }

    @Test
    public void aReplyWithoutUserInfoShowsTheErrorPanel() throws Exception {
        // The manager in use now, kept so its handling can be wrapped and put back afterwards.
        CustomerManager manager = CustomerManager.getInstance();
        // the server answers the user-info query without the user info
        new CustomerManager() {
            @Override
            public void onNetWorkNotify(String data, String requestId) {
                // Each reply is passed on to the real manager with every occurrence of
                // customer_user_info_ renamed to user_info_.
                manager.onNetWorkNotify(data.replace("customer_user_info_", "user_info_"), requestId);
            }
        };
        try {
            screens.open(CustomerScreens.PLAYER);
            until(() -> screens.shown(R.id.layoutRefresh));
            // The loading panel must be gone as well, not left showing beside the error panel.
            assertFalse(screens.shown(R.id.layoutLoading));
        } finally {
            // Puts the original manager back as INTLCustomer's network observer, even when an
            // assertion fails, so later tests don't get the renamed replies.
            INTLCustomer.setCustomerNetWorkObserver(manager);
        }
    }

    @Test
    public void aReplyWhileTheScreenIsAwayOpensTheHomeOnReturn() throws Exception {
        // Opening and leaving both happen while the server is held, so the reply can only arrive
        // once the activity is stopped with its state saved.
        synchronized (screens.server) {
            screens.open(CustomerScreens.PLAYER);
            // pause, saveInstanceState then stop is the order in which the platform takes a
            // visible activity away.
            screens.help.pause().saveInstanceState(new Bundle()).stop();
        }
        // Lets the held reply land while the activity is stopped.
        waitForReplies();
        // Coming back must show the home, filled from the reply that came in while the activity
        // was away.
        screens.help.start().resume();
        until(() -> texts(screens.find(R.id.layoutFaqPanel)).size() > 0);
    }

    @Test
    public void leavingBeforeTheFaqsArriveEndsQuietly() throws Exception {
        openHome();
        // a busy server answers after the player has left
        synchronized (screens.server) {
            // Starts a user-info query that the held server can't answer yet.
            INTLCustomer.queryCustomerUserInfo();
            // A second main activity is set up and torn down inside the lock, so it is destroyed
            // with its request still unanswered.
            Robolectric.buildActivity(CustomerMainActivity.class).setup().pause().stop().destroy();
        }
        // No assertion follows: the test passes if the late replies cause no exception when they
        // reach screens that are gone.
        waitForReplies();
    }

    @Test
    public void leavingBeforeAnAnswerArrivesEndsQuietly() throws Exception {
        openHome();
        synchronized (screens.server) {
            INTLCustomer.queryCustomerUserInfo();
            screens.tap("How do I bind my account?");
            // Here the help activity itself is destroyed while the detail's answer is still owed.
            screens.help.pause().stop().destroy();
        }
        waitForReplies();
    }

    /**
     * About half a second in all: each of 50 rounds sleeps 10 ms to let background work post its
     * result, then idles the main looper to run it; sleeping alone would not run tasks queued on
     * Robolectric's main looper.
     */
    private static void waitForReplies() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aPictureViewShowsOnlyItsLatestPath() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String red = picture(context, "red.png", Color.RED);
        String blue = picture(context, "blue.png", Color.BLUE);
        ChatImageView view = new ChatImageView(context, null);
        // Gives the view an 8 by 8 size, the same as the bitmap colour() draws it into.
        view.layout(0, 0, 8, 8);
        view.loadImage(blue);
        // Waits for the first load to show, so the loads below start from a drawn picture.
        until(() -> colour(view) == Color.BLUE);
        // rebound while the earlier picture is still loading
        view.loadImage(red);
        view.loadImage(blue);
        waitForReplies();
        // The red load may finish after the second blue one was started; once both settle, only
        // the latest path, blue, may show.
        assertEquals(Color.BLUE, colour(view));

        // a picture that can't be had stops the loading icon's turns
        view.loadImage(new File(context.getFilesDir(), "missing.png").getPath());
        waitForReplies();
        // Idling a full second runs any repeating turns of the loading icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric reports Duration.ZERO when nothing is queued on the main looper, so the
        // failed load must leave no animation step scheduled.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    private static String picture(Context context, String name, int colour) throws Exception {
        // A solid 8 by 8 bitmap is written as PNG, which ignores the quality of 100, and the
        // file's path is returned for loadImage.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static int colour(View view) {
        // Draws the view into a fresh 8 by 8 bitmap and returns the centre pixel, which is the
        // colour of the picture the view shows.
        Bitmap drawn = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel(4, 4);
    }
}
