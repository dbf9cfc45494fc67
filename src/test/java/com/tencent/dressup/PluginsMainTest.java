/*
 * Checks PluginsMain's static device queries after Init has bound them to a freshly built
 * activity: volume in percent, storage in megabytes, declared permissions, network type, memory,
 * installed packages and killing the process. Each test first sets the device state the query
 * reads through Robolectric shadows of the system services, so every expected number follows from
 * values the test chose.
 */
package com.tencent.dressup;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PluginsMain's bridges, called as the game calls them after Init. */
@RunWith(RobolectricTestRunner.class)
public class PluginsMainTest {
    private DGMMainActivity activity;

    @Before
    public void start() throws ReflectiveOperationException {
        activity = Robolectric.buildActivity(DGMMainActivity.class).setup().get();
        // Init keeps the context of its first call for the process: each test is a new process
        Field context = PluginsMain.class.getDeclaredField("runContext");
        context.setAccessible(true);
        // Nulling the static field makes Init take this test's activity.
        context.set(null, null);
        PluginsMain.Init();
    }

    @Test
    public void mediaVolumeIsSetAndReadInPercentAndRecoversAfterSilence() {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Percent becomes a stream index by integer division. If the maximum were 15, then 50
        // percent gives 15*50/100 = 7, and reading back gives (int)(7*100/15) = 46, not 50.
        PluginsMain.MediaVolume_Set(50);
        assertEquals(max * 50 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals((int) (max * 50 / 100 * 100.f / max), PluginsMain.MediaVolume_Get());
        // Silencing reads 0, and Recover then restores exactly the index set before it.
        PluginsMain.MediaVolume_Silent();
        assertEquals(0, PluginsMain.MediaVolume_Get());
        PluginsMain.MediaVolume_Recover();
        assertEquals(max * 50 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // 100 percent maps to the maximum index and reads back as exactly 100.
        PluginsMain.MediaVolume_Set(100);
        assertEquals(100, PluginsMain.MediaVolume_Get());
    }

    @Test
    public void storageIsReportedInMegabytes() {
        // Registers 1,000,000 total, 500,000 free and 250,000 available blocks. Total uses the
        // first count and free uses the available one, each multiplied by the block size and
        // shifted right 20 bits to whole megabytes, rounding down.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 250000);
        assertEquals((1000000L * ShadowStatFs.BLOCK_SIZE) >> 20, PluginsMain.GetMobileStorage_Total());
        assertEquals((250000L * ShadowStatFs.BLOCK_SIZE) >> 20, PluginsMain.GetMobileStorage_Free());
    }

    @Test
    public void authoritiesAreThoseTheManifestAsksFor() {
        // Expected true because the manifest asks for these permissions; the test grants nothing
        // itself.
        assertTrue(PluginsMain.HasAuthority_AudioRecord());
        assertTrue(PluginsMain.HasAuthority_ModifyAudioSetting());
        assertTrue(PluginsMain.HasAuthority_WriteExtStorage());
    }

    @Test
    public void networkStateTellsNoneMobileAndWifi() {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Codes: 2 for Wi-Fi, 1 for mobile, and 0 when there is no active network.
        assertEquals(2, PluginsMain.GetNetworkState());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(1, PluginsMain.GetNetworkState());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(0, PluginsMain.GetNetworkState());
    }

    @Test
    public void memoryIsReportedFromTheActivityManager() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Values are whole megabytes shifted left 20 bits, so the report reads 300, 100 and 2048.
        // lowMemory keeps its default false.
        info.availMem = 300L << 20;
        info.totalMem = 2048L << 20;
        info.threshold = 100L << 20;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(info);
        String memory = PluginsMain.GetMemoryInfo();
        // Only the prefix is fixed; the message argument shows the full string on failure.
        assertTrue(memory, memory.startsWith("[availMem:300][isLowMem:false][threshold:100][totalMem:2048]"));
        // Nothing the test sets feeds this value, so only a non-negative one is required.
        assertTrue(PluginsMain.GetPrimMemory() >= 0);
    }

    @Test
    public void installedAppsAreFoundByPackage() {
        // Answers are the strings true and false, and the package counts as found once it is
        // installed in the shadow package manager.
        assertEquals("false", PluginsMain.isApplicationAvilible("com.facebook.katana"));
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        assertEquals("true", PluginsMain.isApplicationAvilible("com.facebook.katana"));
    }

    @Test
    public void killSelfEndsTheProcess() {
        // Robolectric only records the kill, so the test keeps running and checks the recorded
        // pid.
        PluginsMain.KillSelf();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
