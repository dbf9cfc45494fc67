/*
 * Requests the device ticket through TuringSDK's callback, as the native bridge would, and
 * collects each answer as "name code result". ask waits on a latch for the expected number of
 * answers, for at most 10 s. The test reads the ticket server's URL from the app's meta-data and
 * starts a local TicketServer on its port. The first ticket is then expected from that server, and
 * a second request is expected to be answered from the cache before getTuringTicket returns.
 */
package com.minomex.turing;

import android.content.pm.PackageManager;

import com.tencent.dressup.DGMMainActivity;
import com.tencent.dressup.GameHost;
import com.tencent.dressup.UnityMessages;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import localhost.TicketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The device ticket, asked as the native bridge asks it. */
@RunWith(RobolectricTestRunner.class)
public class TuringSDKTest {
    @Rule
    public UnityMessages unity = new UnityMessages();

    /** The answers the callback gets, as "name code result". */
    static List<String> ask(DGMMainActivity game, int answers) throws InterruptedException {
        final List<String> got = new ArrayList<String>();
        final CountDownLatch done = new CountDownLatch(answers);
        TuringSDK.getInstance().getTuringTicket(game, (name, code, result) -> {
            synchronized (got) {
                got.add(name + " " + code + " " + result);
            }
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return got;
    }

    @Test
    public void firstCallAsksTheServerAndLaterCallsAnswerFromTheCache() throws Exception {
        DGMMainActivity game = GameHost.launch();
        assertEquals("", unity.printed("GCloud stand-in: plug-in library MinoMex"));
        // The server URL comes from the manifest's meta-data, so TicketServer must listen on that
        // URL's port for the SDK to reach it.
        String server = game.getPackageManager().getApplicationInfo(game.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.tencent.gatherer.SERVER_URL");
        TicketServer.start(URI.create(server).getPort());

        String first = ask(game, 1).get(0);
        // A fresh ticket is expected with code 0 and a result of "TAID-5-" followed by a
        // 36-character lowercase UUID.
        assertTrue(first, first.matches("TDMTuring_GetTuringTicket 0 TAID-5-[0-9a-f-]{36}"));

        final List<String> later = new ArrayList<String>();
        // No latch and an unsynchronised list: the cached answer must arrive inside this call, or
        // later would still be empty at the assertion.
        TuringSDK.getInstance().getTuringTicket(game, (name, code, result) -> later.add(name + " " + code + " " + result));
        assertEquals(Collections.singletonList(first), later);
    }
}
