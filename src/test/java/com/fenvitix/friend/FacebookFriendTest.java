/*
 * Drives Facebook sharing, Messenger sends, game requests, the player finder and the friend list
 * through INTLFriend on a launched game activity. Each test checks the JSON result the call sends
 * the game. Paths that need a Facebook app are tried first with none installed (ret_code_ 15),
 * then again after install registers a matching activity. Paths that need a login run
 * facebookLogin first, and its graph domain decides whether the gaming uploads and the player
 * finder are allowed. Started activities are answered through receiveResult, and last() waits for
 * results that arrive later than the call.
 */
package com.fenvitix.friend;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.internal.NativeProtocol;
import com.facebook.login.FacebookLoginService;
import com.fenvitix.api.auth.INTLAuth;
import com.fenvitix.api.friend.INTLFriend;
import com.fenvitix.tools.IT;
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
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Facebook share, Messenger send, invite and friend list, as the game starts them through the core. */
@RunWith(RobolectricTestRunner.class)
public class FacebookFriendTest {
    /**
     * Records the messages sent to Unity; clear() is used wherever an older result would otherwise
     * satisfy last().
     */
    @Rule
    public UnityMessages unity = new UnityMessages();

    private DGMMainActivity game;

    @Before
    public void start() {
        // GameHost.launch returns the running game activity, whose shadow gives the started
        // activities and the package manager.
        game = GameHost.launch();
    }

    private JSONObject last() throws Exception {
        // Polls up to 200 times at 10 ms, about two seconds, idling the main looper each time. It
        // returns the newest result, which can be one from before the call if unity was not
        // cleared.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<String> results = unity.sentTo(IT.UNITY_METHOD);
            if (!results.isEmpty()) {
                return new JSONObject(results.get(results.size() - 1));
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no result reached the game");
    }

    private ShadowActivity.IntentForResult started() {
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull(started);
        return started;
    }

    private void answer(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        shadowOf(game).receiveResult(started.intent, resultCode, data);
    }

    private void facebookLogin(String graphDomain) throws Exception {
        INTLAuth.login("Facebook", "", "");
        ShadowActivity.IntentForResult started = started();
        // The last argument is the graph domain: "gaming" unlocks the gaming uploads and the
        // player finder below, while "facebook" does not.
        answer(started, Activity.RESULT_OK, FacebookLoginService.signIn(started.intent, "fb-token", "10001", graphDomain));
        assertEquals(106, last().getInt("observer_id_"));
        // Cleared so the login result is not read as the answer to the next call.
        unity.clear();
    }

    /** A Facebook app on the device that answers the action. */
    private void install(String appPackage, String action) {
        ComponentName component = new ComponentName(appPackage, appPackage + ".Main");
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents sent with startActivity are matched as if they had CATEGORY_DEFAULT, so
        // the filter needs it to resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private String picture() throws Exception {
        File file = new File(game.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 PNG in the app's files directory, so the image share finds a real,
            // readable file.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static Intent posted(Intent request, String postId) {
        Bundle results = new Bundle();
        results.putString("postId", postId);
        // Wraps postId in the reply format of Facebook's native protocol, tied to the request
        // intent.
        return NativeProtocol.createProtocolResultIntent(request, results, null);
    }

    @Test
    public void linkShareReachesTheGame() throws Exception {
        // Type 10001 is a link share, which opens Facebook's own activity here without any app
        // installed; the post reply gives observer and method 201 and ret code 0.
        INTLFriend.share("Facebook", "{\"type_\":10001,\"link_\":\"https://dressup.example/room/7\",\"extra_json_\":\"{\\\"friends\\\":[\\\"11\\\"]}\"}");
        ShadowActivity.IntentForResult started = started();
        assertEquals("com.facebook.FacebookActivity", started.intent.getComponent().getClassName());
        answer(started, Activity.RESULT_OK, posted(started.intent, "post-1"));
        JSONObject result = last();
        assertEquals(201, result.getInt("observer_id_"));
        assertEquals(201, result.getInt("method_id_"));
        assertEquals(0, result.getInt("ret_code_"));
    }

    @Test
    public void linkShareCancelledAndItsInputChecked() throws Exception {
        INTLFriend.share("Facebook", "{\"type_\":10001,\"link_\":\"https://dressup.example\"}");
        ShadowActivity.IntentForResult started = started();
        Bundle cancelled = new Bundle();
        cancelled.putString("completionGesture", "cancel");
        // A RESULT_OK reply whose completionGesture is cancel still counts as a cancel, ret code
        // 2.
        answer(started, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(started.intent, cancelled, null));
        assertEquals(2, last().getInt("ret_code_"));

        // These fail without starting an activity: a link share without link_ gives 11, and type
        // 10005 gives 7, the code the friend list uses for not supported.
        INTLFriend.share("Facebook", "{\"type_\":10001}");
        assertEquals(11, last().getInt("ret_code_"));
        INTLFriend.share("Facebook", "{\"type_\":10005}");
        assertEquals(7, last().getInt("ret_code_"));
    }

    @Test
    public void imageShareNeedsTheAppThenReachesTheGame() throws Exception {
        String picture = picture();
        INTLFriend.share("Facebook", "{\"type_\":10002,\"image_path_\":\"" + picture + "\"}");
        // Without a Facebook app the image share gives 15.
        assertEquals(15, last().getInt("ret_code_"));

        facebookLogin("facebook");
        install("com.facebook.katana", "com.facebook.katana.GAME_REQUEST");
        // With the login and the app in place, a missing image file gives 3.
        INTLFriend.share("Facebook", "{\"type_\":10002,\"image_path_\":\"" + game.getFilesDir() + "/none.png\"}");
        assertEquals(3, last().getInt("ret_code_"));
        unity.clear();
        INTLFriend.share("Facebook", "{\"type_\":10002,\"image_path_\":\"" + picture + "\"}");
        // The image share starts its activity later than the call, so this waits up to 100 times
        // 10 ms for it, idling the looper, before started() would fail.
        for (int i = 0; i < 100 && shadowOf(game).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity.IntentForResult started = started();
        answer(started, Activity.RESULT_OK, posted(started.intent, "post-2"));
        assertEquals(0, last().getInt("ret_code_"));
    }

    @Test
    public void videoShareNeedsTheFacebookAppsNativeShare() throws Exception {
        File video = new File(game.getFilesDir(), "dance.mp4");
        // An empty file is enough for the share to find the video.
        new FileOutputStream(video).close();
        String share = "{\"type_\":10004,\"media_path_\":\"" + video + "\"}";
        INTLFriend.share("Facebook", share);
        assertEquals(15, last().getInt("ret_code_"));
        INTLFriend.share("Facebook", "{\"type_\":10004}");
        assertEquals(11, last().getInt("ret_code_"));

        // an app without Facebook's native share protocol can't take a video
        install("com.facebook.katana", "com.facebook.katana.GAME_REQUEST");
        // Installing the app with only the game request action is not enough for a video, which
        // ends in 9999.
        INTLFriend.share("Facebook", share);
        assertEquals(9999, last().getInt("ret_code_"));
    }

    @Test
    public void gamingImageAndVideoUploadsReachTheGame() throws Exception {
        INTLFriend.share("Facebook", "{\"type_\":10002,\"image_path_\":\"" + picture() + "\",\"extra_json_\":\"{\\\"mode\\\":1}\"}");
        // mode 1 in extra_json_ asks for a gaming upload: without a login that gives 10, and with
        // an ordinary "facebook" login a video upload gives 13.
        assertEquals(10, last().getInt("ret_code_"));
        facebookLogin("facebook");
        INTLFriend.share("Facebook", "{\"type_\":10004,\"media_path_\":\"/none.mp4\",\"extra_json_\":\"{\\\"mode\\\":1}\"}");
        assertEquals(13, last().getInt("ret_code_"));

        facebookLogin("gaming");
        INTLFriend.share("Facebook", "{\"type_\":10002,\"image_path_\":\"" + picture() + "\",\"title_\":\"my look\",\"extra_json_\":\"{\\\"mode\\\":1}\"}");
        JSONObject image = last();
        assertEquals(0, image.getInt("ret_code_"));
        // After a gaming login the image upload succeeds and returns the upload's id in
        // extra_json_.
        assertTrue(new JSONObject(image.getString("extra_json_")).has("id"));

        // Cleared so the video's third_msg_ is not confused with the image result.
        unity.clear();
        File video = new File(game.getFilesDir(), "dance.mp4");
        new FileOutputStream(video).close();
        INTLFriend.share("Facebook", "{\"type_\":10004,\"media_path_\":\"" + video + "\",\"extra_json_\":\"{\\\"mode\\\":1}\"}");
        assertEquals("upload video success", last().getString("third_msg_"));
        // A video path that does not exist gives 8.
        INTLFriend.share("Facebook", "{\"type_\":10004,\"media_path_\":\"" + video + ".gone\",\"extra_json_\":\"{\\\"mode\\\":1}\"}");
        assertEquals(8, last().getInt("ret_code_"));
    }

    @Test
    public void messengerSendNeedsMessengerThenReachesTheGame() throws Exception {
        String link = "{\"type_\":10001,\"link_\":\"https://dressup.example/room/7\"}";
        INTLFriend.sendMessage("Facebook", link);
        // Messenger is the package com.facebook.orca; without it, sending gives 15.
        assertEquals(15, last().getInt("ret_code_"));

        install("com.facebook.orca", "com.facebook.orca.SEND");
        INTLFriend.sendMessage("Facebook", link);
        ShadowActivity.IntentForResult started = started();
        // The link reaches Messenger as the link extra, and its reply gives method id 202.
        assertEquals("https://dressup.example/room/7", started.intent.getStringExtra("link"));
        answer(started, Activity.RESULT_OK, new Intent().putExtra("postId", "m-1"));
        JSONObject result = last();
        assertEquals(202, result.getInt("method_id_"));
        assertEquals(0, result.getInt("ret_code_"));
    }

    @Test
    public void invitesReachTheGameWithTheirRecipients() throws Exception {
        INTLFriend.sendMessage("Facebook", "{\"type_\":10003,\"title_\":\"Join\"}");
        // An invite (10003) needs a description, giving 11 without one; without the app it gives
        // 9999.
        assertEquals(11, last().getInt("ret_code_"));
        INTLFriend.sendMessage("Facebook", "{\"type_\":10003,\"title_\":\"Join\",\"description_\":\"Dress up with me\"}");
        assertEquals(9999, last().getInt("ret_code_"));

        install("com.facebook.katana", "com.facebook.katana.GAME_REQUEST");
        // A batch invite sends userList as the to recipients, and the reply's to list comes back
        // as RequestRecipients in extra_json_.
        INTLFriend.sendMessage("Facebook", "{\"type_\":10003,\"title_\":\"Join\",\"description_\":\"Dress up with me\","
                + "\"extra_json_\":\"{\\\"inviteType\\\":\\\"batch\\\",\\\"userList\\\":[\\\"11\\\",\\\"22\\\"]}\"}");
        ShadowActivity.IntentForResult started = started();
        assertEquals(Arrays.asList("11", "22"), started.intent.getStringArrayListExtra("to"));
        answer(started, Activity.RESULT_OK, new Intent().putExtra("request", "r-1").putStringArrayListExtra("to", new ArrayList<String>(Arrays.asList("11", "22"))));
        JSONObject result = last();
        assertEquals(0, result.getInt("ret_code_"));
        assertEquals("{\"RequestRecipients\":[\"11\",\"22\"]}", result.getString("extra_json_"));

        INTLFriend.sendMessage("Facebook", "{\"type_\":10003,\"title_\":\"Join\",\"description_\":\"Dress up with me\"}");
        started = started();
        // Without a user list the request is filtered to APP_NON_USERS, and a cancelled reply
        // gives 2.
        assertEquals("APP_NON_USERS", started.intent.getStringExtra("filters"));
        answer(started, Activity.RESULT_CANCELED, null);
        assertEquals(2, last().getInt("ret_code_"));
    }

    @Test
    public void playerFinderNeedsAGamingLoginThenReachesTheGame() throws Exception {
        facebookLogin("gaming");
        install("com.facebook.katana", "com.facebook.katana.FRIEND_FINDER");
        INTLFriend.sendMessage("Facebook", "{\"type_\":10003,\"extra_json_\":\"{\\\"mode\\\":1}\"}");
        // The player finder (10003 with mode 1) needs a gaming login and an app answering
        // FRIEND_FINDER; an OK reply with no data counts as success.
        answer(started(), Activity.RESULT_OK, null);
        assertEquals(0, last().getInt("ret_code_"));
    }

    @Test
    public void friendListIsNotSupported() throws Exception {
        // The friend list is answered at once as not supported, 7, under observer 202 and method
        // 203.
        INTLFriend.queryFriends("Facebook", 0, 20, true);
        JSONObject result = last();
        assertEquals(202, result.getInt("observer_id_"));
        assertEquals(203, result.getInt("method_id_"));
        assertEquals(7, result.getInt("ret_code_"));
        assertEquals("not supported", result.getString("ret_msg_"));
    }
}
