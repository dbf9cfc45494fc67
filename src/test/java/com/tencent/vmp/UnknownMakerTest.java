/*
 * Tests a maker with no vendor SDK. Qualities come from battery-temperature broadcasts, FPS
 * samples and game data are batched into beacons, the FPS strategy for a listed game judges a
 * match, and setLogAble switches the log. Each test registers through Adjuster, then reads back
 * the qualities and the beacon lines captured by the UnityMessages rule.
 */
package com.tencent.vmp;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.tencent.dressup.UnityMessages;
import com.tencent.vmp.report.ErrorCode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A maker without a vendor SDK: the battery strategy, FPS reports and strategies, queries and logging. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceClock.class)
public class UnknownMakerTest {
    @Rule
    public UnityMessages unity = new UnityMessages();

    /**
     * Battery temperature is given in tenths of a degree, as ACTION_BATTERY_CHANGED carries it;
     * the main looper is idled so the registered receiver runs before the caller goes on.
     */
    private static void battery(Adjuster vmp, int tenthsOfDegree) {
        vmp.game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfDegree));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void batteryTemperatureTurnsIntoQualityAtTheDeviceThresholds() throws Exception {
        Adjuster vmp = new Adjuster("Acme").register("com.tencent.dressup");
        assertEquals("unknown", vmp.adjuster.getSdkType());
        // Before any broadcast, the phone temperature is -1 and the phone info is None; the VMP
        // number ends with the open id given at registration.
        assertEquals(14, vmp.adjuster.getVersionCode());
        assertEquals("1.1.4_149", vmp.adjuster.getVersionName());
        assertTrue(vmp.adjuster.getVmpNumber().endsWith("_QQ|1000|openid"));
        assertEquals(-1, vmp.adjuster.getPhoneTemperature());
        assertEquals("None", vmp.adjuster.getPhoneInfo());
        assertTrue(unity.printed("Beacon PA_GETBATTERYSTRATEGY ").contains("result=0"));

        // Thresholds traced: 384 (38.4°) gives nothing and 385 gives MIDDLE, then 429 adds nothing
        // and 430 gives LOW; waiting after each pair keeps the list in order.
        battery(vmp, 384);
        battery(vmp, 385);
        vmp.qualities(1);
        battery(vmp, 429);
        battery(vmp, 430);
        vmp.qualities(2);
        // Cooling to 300 (30.0°) returns DEFAULT, and getBatteryTemperature shows the value in
        // degrees.
        battery(vmp, 300);
        assertEquals("30.0", vmp.adjuster.getBatteryTemperature());
        assertEquals(Arrays.asList("MIDDLE", "LOW", "DEFAULT"), vmp.qualities(3));
        // The beacon logs the LOW change at 43.0 degrees.
        assertTrue(unity.printed("Beacon GC_CSE_BY_BATTERY_TEMP ").contains("battery_temp=43.0"));
        // Without a vendor SDK, a scene notification returns the not-supported error code and
        // unregistering fails.
        assertEquals(ErrorCode.ERROR_MOBILE_NOT_SUPPORT_SDK.getCode(), vmp.adjuster.notifyGameScene(GScene.GAME_LAUNCH_BEGIN, 1, 1));
        assertFalse(vmp.adjuster.unRegisterCallBack());
    }

    @Test
    public void defaultCallbackTellsTheGamesNativeLayer() throws Exception {
        Adjuster vmp = new Adjuster("Acme");
        // The overload without a callback reports to the game itself: 450 tenths should print
        // special-effects level 2, polled for up to two seconds.
        assertTrue(vmp.adjuster.registerCallBack(vmp.game, "com.tencent.dressup", "QQ|1000|openid", "official", "yyyy-MM-dd HH:mm:ss"));
        battery(vmp, 450);
        for (int i = 0; i < 200 && !unity.printed("game: ").contains("level 2"); i++) {
            Thread.sleep(10);
        }
        assertEquals("special effects level 2\n", unity.printed("game: "));
    }

    @Test
    public void fpsSamplesAndGameDataGoOutInBatches() throws Exception {
        Adjuster vmp = new Adjuster("Acme").register("com.tencent.dressup");
        // With frequency 3, the third sample flushes one PA_REPORTFPS. Samples are printed to two
        // decimals, and each game datum is repeated once per sample: MapID under key 21,
        // Resolution under 10, and an unlisted name such as Weather under its own name.
        vmp.adjuster.setFpsReportFrequency(3);
        vmp.adjuster.setDataReport("MapID", "map7");
        vmp.adjuster.setDataReport("Resolution", "1080p");
        vmp.adjuster.setDataReport("Weather", "rain");
        vmp.adjuster.setFpsDataReport(30f);
        vmp.adjuster.setFpsDataReport(29.5f);
        vmp.adjuster.setFpsDataReport(31f);
        String report = unity.printed("Beacon PA_REPORTFPS ");
        assertTrue(report, report.contains("5=30.00|29.50|31.00") && report.contains("count=3"));
        assertTrue(report, report.contains("21=map7|map7|map7") && report.contains("10=1080p|1080p|1080p") && report.contains("Weather=rain|rain|rain"));

        // Once FpsDirty is set, three more samples print no batch.
        vmp.adjuster.setDataReport("FpsDirty", "1");
        unity.clear();
        for (int i = 0; i < 3; i++) {
            vmp.adjuster.setFpsDataReport(30f);
        }
        assertEquals("", unity.printed("Beacon PA_REPORTFPS "));

        // 61 samples in a match go out as two PA_REPORTFPSINMATCH lines.
        vmp.adjuster.sendAllFpsDataInMatch(new ArrayList<Float>(Collections.nCopies(61, 30f)));
        assertEquals(2, unity.printed("Beacon PA_REPORTFPSINMATCH ").split("\n").length);
    }

    @Test
    public void fpsStrategyLowersQualityAfterAMatch() throws Exception {
        // For nssGame, 12 match samples at 35 give one LOW, and the beacon logs their average as
        // fps_avg=35.0.
        Adjuster vmp = new Adjuster("Acme").register("com.tencent.tmgp.nssGame");
        vmp.adjuster.setDataReport("MatchState", "go");
        vmp.adjuster.sendAllFpsDataInMatch(new ArrayList<Float>(Collections.nCopies(12, 35f)));
        assertEquals(Collections.singletonList("LOW"), vmp.qualities(1));
        assertTrue(unity.printed("Beacon GC_CSE_BY_FPS ").contains("fps_avg=35.0"));
    }

    @Test
    public void logAbleSwitchesTheLog() throws Exception {
        // The switch is static: with it on, registering logs under the PerformanceAdjuster tag;
        // once it is off and the log is cleared, a new registration logs nothing.
        PerformanceAdjuster.setLogAble(true);
        new Adjuster("Acme").register("com.tencent.dressup");
        assertFalse(ShadowLog.getLogsForTag("PerformanceAdjuster").isEmpty());
        PerformanceAdjuster.setLogAble(false);
        ShadowLog.clear();
        new Adjuster("Acme").register("com.tencent.dressup");
        assertTrue(ShadowLog.getLogsForTag("PerformanceAdjuster").isEmpty());
    }
}
