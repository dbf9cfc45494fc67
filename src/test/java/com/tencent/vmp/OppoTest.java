/*
 * On an OPPO maker the adjuster uses OIFace. Its status JSON maps cpuLevel to a quality, and the
 * game's scenes and thread states are sent to it as game infos.
 */
package com.tencent.vmp;

import com.oppo.oiface.OifaceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** OPPO phones: OIFace's system status drives the quality and takes the game's info. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceClock.class)
public class OppoTest {
    @Test
    public void systemStatusTurnsCpuLevelIntoQuality() throws Exception {
        Adjuster vmp = new Adjuster("OPPO").register("com.tencent.dressup");
        assertEquals("oppo", vmp.adjuster.getSdkType());
        // cpuLevel 1 gives HIGH and 3 gives LOW; the empty status, which has no cpuLevel, adds
        // nothing.
        OifaceManager.status("{\"cpuLevel\":1}");
        OifaceManager.status("{}");
        OifaceManager.status("{\"cpuLevel\":3}");
        assertEquals(Arrays.asList("HIGH", "LOW"), vmp.qualities(2));
        vmp.adjuster.notifyGameSceneToSystem(5, 1, 2, "");
        vmp.adjuster.setThreadStatus(4321, 1);
        // At least the scene and the thread status reached OIFace.
        assertTrue(OifaceManager.gameInfos.toString(), OifaceManager.gameInfos.size() >= 2);
    }
}
