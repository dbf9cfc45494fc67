/*
 * On a HUAWEI maker the adjuster picks huawei2. It turns the temperature in iAware's phone info
 * into qualities and passes the game's scenes and data back to the stub SDK.
 */
package com.tencent.vmp;

import com.huawei.iaware.sdk.gamesdk.IAwareGameSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Huawei phones: the iAware game SDK's phone info drives the quality once game mode starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceClock.class)
public class HuaweiTest {
    @Test
    public void phoneInfoTemperatureTurnsIntoQualityAndGameDataGoesToTheSdk() throws Exception {
        Adjuster vmp = new Adjuster("HUAWEI").register("com.tencent.dressup");
        assertEquals("huawei2", vmp.adjuster.getSdkType());
        // Temperature 2 gives MIDDLE and 3 gives LOW; the text that is not JSON yields no quality,
        // so exactly two arrive.
        IAwareGameSdk.phoneInfo("{\"temperature\":2}");
        IAwareGameSdk.phoneInfo("not json");
        IAwareGameSdk.phoneInfo("{\"temperature\":3}");
        assertEquals(Arrays.asList("MIDDLE", "LOW"), vmp.qualities(2));
        // getPhoneInfo keeps the last valid info, not the bad text sent before it.
        assertEquals("{\"temperature\":3}", vmp.adjuster.getPhoneInfo());

        vmp.adjuster.setDataReport("MapID", "12");
        vmp.adjuster.notifyGameSceneToSystem(12, 1, 0, "");
        assertTrue(IAwareGameSdk.appInfos.toString(), !IAwareGameSdk.appInfos.isEmpty());
        // On this SDK notifyGameScene answers 1, where the Samsung, vivo and Xiaomi tests expect
        // 0.
        assertEquals(1, vmp.adjuster.notifyGameScene(GScene.GAME_LAUNCH_END, 1, 1));
    }
}
