/*
 * Opens the help centre the way the game does and drives it for the chat tests. The constructor
 * starts the game and the local customer server on the ports of the configured URLs. open calls
 * launchUI and builds the activity from the intent the game started. until pumps the main looper
 * while the server works on other threads, console posts to the agents' console, and the other
 * methods read and click views.
 */
package com.fenvitix;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.customer.INTLCustomer;
import com.tencent.dressup.DGMMainActivity;
import com.tencent.dressup.GameHost;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localhost.CustomerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens the help centre as the game does, against the customer-service server stand-in. */
public class CustomerScreens {
    public static final String PLAYER = "{\"openID\":\"player-1\",\"nickname\":\"Mia\",\"lvl\":\"12\",\"lang\":\"en\"}";

    public DGMMainActivity game;
    public CustomerServer server;
    /**
     * Set by open; find, shown and tap use its activity, so open must run first.
     */
    public ActivityController<CustomerMainActivity> help;

    public CustomerScreens() throws Exception {
        game = GameHost.launch();
        // The ports come from the app's configured URLs, so the app reaches this server unchanged;
        // a URL without a port, or the empty default, gives -1.
        server = CustomerServer.start(new File("stubs/data/customer"),
                URI.create(INTLConfig.getConfig("CUSTOMER_SERVER_URL", "")).getPort(),
                URI.create(INTLConfig.getConfig("CUSTOMER_SOCKET_URL", "")).getPort());
    }

    /** The game's "launch UI" with the player, the help centre started as Android starts it. */
    public CustomerMainActivity open(String player) throws Exception {
        INTLCustomer.launchUI(player);
        // launchUI is expected to start the help centre from the game's activity; the shadow hands
        // over that intent instead of launching it.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(CustomerMainActivity.class.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume and makes the activity visible, with the intent
        // exactly as the game built it.
        help = Robolectric.buildActivity(CustomerMainActivity.class, started).setup();
        return help.get();
    }

    /** Runs the main thread until the condition holds (the server answers on other threads). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 300 rounds of queued main-thread work, each followed by a 10 ms sleep,
        // which is about three seconds plus the work. The final idle and check let a condition
        // that became true in the last round pass.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // A failure is an AssertionError, which ChatTest's shows catches to add the rows it saw.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A request of the server's agents' console. */
    public void console(String path, JSONObject request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(INTLConfig.getConfig("CUSTOMER_SERVER_URL", "") + path).openConnection();
        // Writing a body turns the connection's default GET into a POST; the JSON goes as UTF-8,
        // with no Content-Type set here.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    public View find(int id) {
        return help.get().findViewById(id);
    }

    public boolean shown(int id) {
        View view = find(id);
        // isShown also needs every ancestor visible and the view attached to a window.
        return view != null && view.isShown();
    }

    /** The texts of the shown text views under the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Buttons and edit fields are TextViews too, so their labels count; a TextView that is not
        // shown adds nothing and is not searched further.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Taps the shown text view with that text. */
    public void tap(String text) {
        List<View> found = new ArrayList<View>();
        // Searches the whole window from the decor view, depth first, and clicks the first match.
        collect(help.get().getWindow().getDecorView(), text, found);
        assertTrue("no " + text + " shown", !found.isEmpty());
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View view, String text, List<View> found) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }
}
