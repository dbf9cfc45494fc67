package com.tencent.vmp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** A Xiaomi phone without the system's game service (a process of its own: the SDK type is process-wide). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceClock.class)
public class XiaomiWithoutServiceTest {
    @Test
    public void noSdkIsUsed() throws Exception {
        Adjuster vmp = new Adjuster("Xiaomi").register("com.tencent.dressup");
        assertEquals("unknown", vmp.adjuster.getSdkType());
        assertEquals(1, vmp.adjuster.notifyGameScene(GScene.GAME_PLAYING, 1, 2));
    }
}
