package com.tencent.vmp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** The FPS score strategy fed sample by sample through a match (a process of its own: the strategy state is process-wide). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceClock.class)
public class MatchFpsStrategyTest {
    @Test
    public void steadyFpsThroughAMatchKeepsHighQuality() throws Exception {
        Adjuster vmp = new Adjuster("Acme").register("com.tencent.tmgp.NBA");
        vmp.adjuster.setDataReport("MatchState", "go");
        for (int i = 0; i < 111; i++) {
            vmp.adjuster.setFpsDataReport(30f);
        }
        vmp.adjuster.setDataReport("MatchState", "end");
        vmp.adjuster.setFpsDataReport(30f);
        assertEquals(Collections.singletonList("HIGH"), vmp.qualities(1));
    }
}
