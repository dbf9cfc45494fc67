/*
 * Robolectric tests of the help centre's live chat, each run against the local customer-service
 * server and its agents' console. Before each test the help centre opens for a new random player.
 * chat() then opens the chat and waits for that player's socket. The helpers lay out the list to
 * read and assert its rows. Agent messages, session ends and socket drops are driven through the
 * server, and the app's side through clicks. Two tests work below the screen: one on MsgUtil's
 * history file rotation, one counting insert notifications from ChatRecyclerView.
 */
package com.fenvitix;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvitix.api.customer.INTLCustomerMessage;
import com.fenvitix.customer.R;
import com.fenvitix.widget.ChatImageView;
import com.fenvitix.widget.ChatRecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static com.fenvitix.CustomerScreens.texts;
import static com.fenvitix.CustomerScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live chat, against the customer-service server stand-in and its agents' console. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private CustomerScreens screens;
    /**
     * The login's user id for this player; console requests and history file paths are keyed by
     * it.
     */
    private String userId;

    @Before
    public void openChat() throws Exception {
        screens = new CustomerScreens();
        // a player of their own for each test: the server keeps its chats
        screens.open("{\"openID\":\"" + UUID.randomUUID() + "\",\"nickname\":\"Mia\",\"lvl\":\"12\",\"lang\":\"en\"}");
        // Opening counts as done once the FAQ panel shows at least one text.
        until(() -> texts(screens.find(R.id.layoutFaqPanel)).size() > 0);
        userId = Customer.getLoginResultInfo().userid;
    }

    private void chat() throws Exception {
        screens.find(R.id.btnContact).performClick();
        // Both must hold, the list on screen and the server seeing this user online, so sends and
        // agent pushes have a live connection.
        until(() -> screens.shown(R.id.chatRecycler) && screens.server.online(userId));
    }

    /** The texts the chat shows, row by row. */
    private List<String> rows() {
        ViewGroup list = (ViewGroup) screens.find(R.id.chatRecycler);
        // A RecyclerView adds child rows only when laid out, so the list is measured and laid out
        // at a fixed 1200 by 4000 pixels before reading; rows past that height are not read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1200, 4000);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.addAll(texts(list.getChildAt(i)));
        }
        return rows;
    }

    private void shows(String text) throws Exception {
        try {
            // On timeout the AssertionError is replaced by one that lists the rows seen, so the
            // failure shows what was there.
            until(() -> rows().contains(text));
        } catch (AssertionError e) {
            throw new AssertionError("no " + text + " in " + rows());
        }
    }

    private void send(String text) {
        ((TextView) screens.find(R.id.msgContent)).setText(text);
        screens.find(R.id.send).performClick();
    }

    @Test
    public void historyFromTheServerIsShownAndKeptEncrypted() throws Exception {
        // The agent's message is sent before the chat opens, so it must arrive as history when
        // chat() connects.
        screens.console("/agent/send", new JSONObject().put("userid", userId).put("Content", "Welcome back, Mia!"));
        chat();
        shows("Welcome back, Mia!");
        File history = new File(screens.help.get().getFilesDir(), "chathistory/" + userId + "/" + userId + ".txt");
        String stored = new String(Files.readAllBytes(history.toPath()));
        // The file must hold exactly one line: a 10-digit id, a comma and text with no whitespace.
        // The plain words must not appear in it.
        assertTrue(stored, stored.matches("\\d{10},\\S+\n"));
        assertFalse(stored.contains("Welcome back"));
    }

    @Test
    public void sentTextComesBackOverTheSocketAndTheBotAnswersWithFaqs() throws Exception {
        chat();
        send("I cannot log in");
        shows("I cannot log in");
        shows("These answers may help:");
        // Taps one of the FAQ entries the bot offered; the tapped question must then show as a
        // row.
        screens.tap("I cannot log in with Facebook");
        shows("I cannot log in with Facebook");
    }

    @Test
    public void agentsTakeOverAndTheirRatingReachesTheServer() throws Exception {
        chat();
        send("I want an agent");
        shows("An agent is helping you");
        assertTrue(rows().contains("Transferring to an agent..."));
        screens.console("/agent/send", new JSONObject().put("userid", userId).put("Content", "Hello, I am Ann."));
        shows("Hello, I am Ann.");
        screens.console("/agent/finish", new JSONObject().put("userid", userId));
        shows("The session has ended");
        shows("Please rate our service");

        ViewGroup list = (ViewGroup) screens.find(R.id.chatRecycler);
        // The last row holds the rating stars; clicking child 3, the fourth star, must reach the
        // server as a score of "4".
        LinearLayout stars = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.layoutStatisStars);
        ((ImageButton) stars.getChildAt(3)).performClick();
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.btnStatisConfirm).performClick();
        until(() -> !screens.server.ratings().isEmpty());
        JSONObject rating = screens.server.ratings().get(0);
        assertEquals("4", rating.getString("score"));
        // This holds for any session id starting with "s": "s42" is rebuilt as "s" plus "42",
        // while an empty id would throw instead.
        assertEquals("s" + rating.getString("sessionid").substring(1), rating.getString("sessionid"));
    }

    @Test
    public void aFailedSendShowsAFailedBubbleWhoseResendWorks() throws Exception {
        chat();
        // With the login's user id changed, this send is expected to fail and leave a resend icon
        // on the last row; the real id is put back before resending.
        Customer.getLoginResultInfo().userid = "stale";
        send("Are you there?");
        until(() -> {
            ViewGroup list = (ViewGroup) screens.find(R.id.chatRecycler);
            // The last row may be a layout without ivResend, so the null check comes before
            // reading its visibility.
            return list.getChildCount() > 0 && list.getChildAt(list.getChildCount() - 1).findViewById(R.id.ivResend) != null
                    && list.getChildAt(list.getChildCount() - 1).findViewById(R.id.ivResend).getVisibility() == View.VISIBLE;
        });
        Customer.getLoginResultInfo().userid = userId;
        ViewGroup list = (ViewGroup) screens.find(R.id.chatRecycler);
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.ivResend).performClick();
        shows("Are you there?");
        until(() -> ((ViewGroup) screens.find(R.id.chatRecycler)).getChildCount() >= 2);
    }

    @Test
    public void aPictureFromTheGalleryIsSentAndPreviewed() throws Exception {
        chat();
        File picture = new File(screens.help.get().getFilesDir(), "look.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the gallery: its picture and where its file lies
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Gallery.path is static and read only at query time, so it can still be set after the
        // provider is registered.
        Gallery.path = picture.getPath();
        screens.find(R.id.sendimage).performClick();
        Intent pick = shadowOf(screens.help.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The picked URI's id is never checked: Gallery answers every query with the one row
        // holding path.
        shadowOf(screens.help.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        until(() -> {
            // Called for its layout pass, so the list's rows exist before the last one is
            // inspected.
            rows();
            ViewGroup list = (ViewGroup) screens.find(R.id.chatRecycler);
            return list.getChildCount() > 0 && list.getChildAt(list.getChildCount() - 1).findViewById(R.id.ivImageRight) != null;
        });
        ViewGroup list = (ViewGroup) screens.find(R.id.chatRecycler);
        ChatImageView image = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.ivImageRight);
        // the preview opens once the picture has come from the server
        until(() -> {
            image.performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(((ImageView) preview.getWindow().getDecorView().findViewById(R.id.iverHolder)).getDrawable() != null);
    }

    @Test
    public void aClosedSocketReconnectsAndCatchesUp() throws Exception {
        chat();
        send("hello");
        shows("hello");
        // The agent message below is sent while the app's sockets are down, so it only shows if
        // the client reconnects and fetches what it missed.
        screens.server.dropSockets();
        screens.console("/agent/send", new JSONObject().put("userid", userId).put("Content", "Sent while you were away"));
        shows("Sent while you were away");
    }

    @Test
    public void historyFilesRotateAtAThousandMessages() throws Exception {
        MsgUtil store = new MsgUtil();
        File dir = new File(screens.help.get().getFilesDir(), "rotation");
        dir.mkdirs();
        store.setBasePath(dir.getPath());
        List<INTLCustomerMessage> messages = new ArrayList<INTLCustomerMessage>();
        for (int i = 1; i <= 1000; i++) {
            INTLCustomerMessage message = new INTLCustomerMessage();
            // Ids are zero-padded to 10 digits, running from "0000000001" to "0000001000".
            message.MsgId = String.format("%010d", i);
            message.MsgType = "text";
            message.Content = "line " + i;
            messages.add(message);
        }
        store.saveMsgs("u1", messages);
        // After a thousand stored messages, this one further save is expected to move the file
        // aside as u1_old.txt.
        store.saveMsgs("u1", messages.subList(0, 1));
        assertTrue(new File(dir, "u1_old.txt").exists());
        List<INTLCustomerMessage> back = store.getMsg("u1");
        assertEquals(1000, back.size());
        assertEquals("line 1000", back.get(back.size() - 1).Content);
        // The max local seq is expected to be the one id saved last, 0000000001, not the highest
        // id of the first batch.
        assertEquals("0000000001", store.getLocalMaxSeq("u1"));
    }

    @Test
    public void aBatchOfMessagesBecomesAsManyRows() throws Exception {
        chat();
        ChatRecyclerView list = (ChatRecyclerView) screens.find(R.id.chatRecycler);
        List<Integer> inserted = new ArrayList<Integer>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(count);
            }
        });
        List<INTLCustomerMessage> batch = new ArrayList<INTLCustomerMessage>();
        for (String id : new String[] {"9000000001", "9000000002"}) {
            INTLCustomerMessage message = new INTLCustomerMessage();
            message.MsgId = id;
            message.MsgType = "text";
            message.Content = "batch " + id;
            batch.add(message);
        }
        list.addMessages(batch);
        // One range insert of two rows is expected; two single inserts would record [1, 1], and a
        // full data-set change would record nothing.
        assertEquals(Arrays.asList(2), inserted);
    }

    @Test
    public void leavingTheAppAndComingBackKeepsOneQueueTimer() throws Exception {
        chat();
        // Counts live java.util.Timer threads, named "Timer-N" by default, before the app is
        // paused, stopped, started and resumed.
        long timers = timers();
        screens.help.pause().stop();
        screens.help.start().resume();
        // Passes once the user is back online and no extra timer thread is still alive.
        until(() -> screens.server.online(userId) && timers() == timers);
    }

    private static long timers() {
        // Counts across every thread of the test's process, not only the app's.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).count();
    }

    /** The device's gallery: one picture, whose file lies at path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it on the class; every query returns this path.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Returns one row with only MediaStore's DATA column, whatever URI, projection or
            // selection is asked for.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a PNG image.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts give null, and deletes and updates change no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
