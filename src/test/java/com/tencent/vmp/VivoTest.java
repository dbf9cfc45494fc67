/*
 * On a vivo maker, with no vivo daemon socket on the host, the vivo game SDK is chosen. Its
 * temperature notices become qualities, and it accepts scenes.
 */
package com.tencent.vmp;

import com.vivo.vivogamesdk.VivoGameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** vivo phones: without the vivo daemon's socket (none on this host) the vivo game SDK serves. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceClock.class)
public class VivoTest {
    @Test
    public void gameSdkTurnsTemperatureIntoQualityAndTakesScenes() throws Exception {
        Adjuster vmp = new Adjuster("vivo").register("com.tencent.dressup");
        assertEquals("vivo", vmp.adjuster.getSdkType());
        // Temperature 1 brings no change, 2 gives MIDDLE and 3 gives LOW.
        VivoGameSDK.notifyTemperature(1);
        VivoGameSDK.notifyTemperature(2);
        VivoGameSDK.notifyTemperature(3);
        assertEquals(Arrays.asList("MIDDLE", "LOW"), vmp.qualities(2));
        // The last notice, 3, is kept as the phone temperature.
        assertEquals(3, vmp.adjuster.getPhoneTemperature());
        assertEquals(0, vmp.adjuster.notifyGameScene(GScene.GAME_SCENECHANGE_BEGIN, 1, 1));
        assertTrue(vmp.adjuster.unRegisterCallBack());
    }
}
