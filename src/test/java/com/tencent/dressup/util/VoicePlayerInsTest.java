/*
 * Drives the sound-wave link end to end in one test. The activity is set up and the player
 * initialised, then text is sent three times: before recognition starts, while it runs and after
 * it stops. After each step the test checks which state codes and received texts reached the game
 * through the UnityMessages rule.
 */
package com.tencent.dressup.util;

import android.os.Looper;

import com.tencent.dressup.DGMMainActivity;
import com.tencent.dressup.UnityMessages;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The sound-wave data link: what one player sends reaches the listening recognizer. */
@RunWith(RobolectricTestRunner.class)
public class VoicePlayerInsTest {
    /**
     * Records what the code sends to the game, by method name, so the assertions can read it back
     * with sentTo.
     */
    @Rule
    public UnityMessages unity = new UnityMessages();

    @Test
    public void sentTextReachesTheGameOnlyWhileRecognizing() throws InterruptedException {
        // The activity is built and set up first, ahead of init and every send.
        Robolectric.buildActivity(DGMMainActivity.class).setup();
        VoicePlayerIns.init("15000");

        VoicePlayerIns.sendVoice("before start");
        // Runs what is queued on the main looper, so the messages posted by the send are delivered
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // With no recognizer running, a send reports only the states 3 then 4, and nothing is
        // received.
        assertEquals(Arrays.asList("3", "4"), unity.sentTo("UpdateReceiveState"));
        assertTrue(unity.sentTo("OnReceive").isEmpty());

        VoicePlayerIns.startRecog();
        VoicePlayerIns.sendVoice("room 7 你好");
        shadowOf(Looper.getMainLooper()).idle();
        // States accumulate: the second send adds 3, 2, 1, 4 after the first pair, and the text,
        // Chinese characters included, arrives once and unchanged.
        assertEquals(Arrays.asList("3", "4", "3", "2", "1", "4"), unity.sentTo("UpdateReceiveState"));
        assertEquals(Collections.singletonList("room 7 你好"), unity.sentTo("OnReceive"));

        // Stop runs on its own thread, so the loop below polls getStopState for up to about one
        // second (100 × 10 ms), and the assert then requires the stop to have finished.
        VoicePlayerIns.stopRecog();
        // the host's SystemClock.sleep does not wait: give the stop thread real time
        for (int i = 0; i < 100 && VoicePlayerIns.getStopState(); i++) {
            Thread.sleep(10);
        }
        assertFalse(VoicePlayerIns.getStopState());
        VoicePlayerIns.sendVoice("after stop");
        shadowOf(Looper.getMainLooper()).idle();
        // Still only one received text: the send after stop does not reach OnReceive.
        assertEquals(1, unity.sentTo("OnReceive").size());
    }
}
