package com.minomex.turing;

import com.tencent.dressup.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** The device ticket when its server can't be reached (a process of its own: the SDK caches tickets). */
@RunWith(RobolectricTestRunner.class)
public class TuringSDKOfflineTest {
    @Test
    public void unreachableServerAnswersTwoAndNothing() throws Exception {
        assertEquals(Collections.singletonList("TDMTuring_GetTuringTicket 2 "), TuringSDKTest.ask(GameHost.launch(), 1));
    }
}
