/*
 * Covers both Samsung paths. Where the cloud leaves the game service open (com.tencent.dressup),
 * the type is samsung2, system events become qualities and scenes go out as hardware requests. For
 * the lite package the cloud closes the service, and the older GameSDK's high-temperature warning
 * drives the quality. Both tests end by unregistering.
 */
package com.tencent.vmp;

import com.samsung.android.game.gamelib.GameServiceHelper;
import com.samsung.android.gamesdk.GameSDKManager;
import com.tencent.dressup.UnityMessages;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Samsung phones: the game service (samsung2), or the older GameSDK where the cloud closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceClock.class)
public class SamsungTest {
    @Rule
    public UnityMessages unity = new UnityMessages();

    @Test
    public void gameServiceTurnsTemperatureIntoQualityAndTakesScenes() throws Exception {
        Adjuster vmp = new Adjuster("samsung").register("com.tencent.dressup");
        assertEquals("samsung2", vmp.adjuster.getSdkType());
        // Event 1 twice yields a single MIDDLE, so a repeated level is not reported again; event 2
        // then gives LOW.
        GameServiceHelper.systemEvent(1);
        GameServiceHelper.systemEvent(1);
        GameServiceHelper.systemEvent(2);
        assertEquals(Arrays.asList("MIDDLE", "LOW"), vmp.qualities(2));
        assertTrue(unity.printed("Beacon GC_CHANGESPECIALEFFECT ").contains("LOW"));

        assertEquals(0, vmp.adjuster.notifyGameScene(GScene.GAME_LAUNCH_END, 2, 3));
        // The scene's cpu and gpu levels, 2 and 3, go out in the applyHardwareResource JSON.
        assertTrue(GameServiceHelper.requests.contains("applyHardwareResource {\"sceneId\":2,\"cpuLevel\":2,\"gpuLevel\":3}"));
        vmp.adjuster.notifyGameSceneToSystem(3, 1, 0, "");
        vmp.adjuster.setThreadStatus(1234, 1);
        assertTrue(GameServiceHelper.requests.toString(), GameServiceHelper.requests.size() >= 3);
        // After unRegisterCallBack succeeds, a further event adds no quality, and the list stays
        // at two.
        assertTrue(vmp.adjuster.unRegisterCallBack());
        GameServiceHelper.systemEvent(1);
        assertEquals(2, vmp.qualities.size());
    }

    @Test
    public void olderGameSdkWhereTheCloudClosesTheService() throws Exception {
        Adjuster vmp = new Adjuster("samsung").register("com.tencent.dressup.lite");
        assertEquals("samsung", vmp.adjuster.getSdkType());
        // Warning level 2 yields exactly one quality change.
        GameSDKManager.warnHighTemp(2);
        assertEquals(1, vmp.qualities(1).size());
        assertTrue(vmp.adjuster.unRegisterCallBack());
    }
}
