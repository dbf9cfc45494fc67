/*
 * On a Xiaomi maker the adjuster uses the system game service, and the test installs that
 * service's package before registering. Level broadcasts from the service become qualities. Scene
 * notices and data reports go back to the service as broadcasts, which the test finds among those
 * the application sent.
 */
package com.tencent.vmp;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.tencent.vmp.sdkproxy.XiaomiReportCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Xiaomi phones: the system's game service takes the game's reports and sends game levels. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceClock.class)
public class XiaomiTest {
    @Test
    public void gameServiceLevelsTurnIntoQualityAndReportsReachIt() throws Exception {
        Adjuster vmp = new Adjuster("Xiaomi");
        // The service package is installed before register; XiaomiWithoutServiceTest shows the
        // type stays unknown without it.
        PackageInfo joyose = new PackageInfo();
        joyose.packageName = XiaomiReportCallback.SERVICE_PACKAGE;
        shadowOf(vmp.game.getPackageManager()).installPackage(joyose);
        vmp.register("com.tencent.dressup");
        assertEquals("xiaomi", vmp.adjuster.getSdkType());

        vmp.game.sendBroadcast(new Intent(XiaomiReportCallback.ACTION_LEVEL).putExtra("level", 2));
        vmp.game.sendBroadcast(new Intent(XiaomiReportCallback.ACTION_LEVEL).putExtra("level", 3));
        // Both level broadcasts are delivered by idling the main looper: 2 becomes MIDDLE and 3
        // becomes LOW.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("MIDDLE", "LOW"), vmp.qualities(2));

        assertEquals(0, vmp.adjuster.notifyGameScene(GScene.GAME_PLAYING, 1, 2));
        vmp.adjuster.setDataReport("FPS", 58.5f);
        // Scans every broadcast the application sent for a report action whose data names the
        // GAME_PLAYING scene.
        List<Intent> sent = shadowOf(vmp.game.getApplication()).getBroadcastIntents();
        boolean reported = false;
        for (Intent intent : sent) {
            reported |= XiaomiReportCallback.ACTION_REPORT.equals(intent.getAction()) && intent.getStringExtra("data").contains("GAME_PLAYING");
        }
        assertTrue(reported);
        assertTrue(vmp.adjuster.unRegisterCallBack());
    }
}
