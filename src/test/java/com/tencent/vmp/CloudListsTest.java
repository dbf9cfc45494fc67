/*
 * Checks how the cloud-control lists served from stubs/data/vmp shape registration. A closed
 * channel turns every feature off, the white list opens vendor features only for the makers it
 * names, and a denied phone model leaves the SDK type unknown. Each case resets the process-wide
 * SDK type, builds an Adjuster for a maker, registers one package and channel, then reads the
 * beacon lines the game printed.
 */
package com.tencent.vmp;

import com.tencent.dressup.UnityMessages;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The cloud-control white and black lists switching features and vendor SDKs off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceClock.class)
public class CloudListsTest {
    @Rule
    public UnityMessages unity = new UnityMessages();

    private Adjuster register(String manufacturer, String gamePackage, String channel) throws Exception {
        // mSdkType is static, so it is reset before each registration; otherwise the type found by
        // an earlier Adjuster would carry over.
        PerformanceAdjuster.mSdkType = SdkType.UNKOWN;
        return new Adjuster(manufacturer).register(gamePackage, channel);
    }

    @Test
    public void blackListsCloseEveryFeatureForAClosedChannel() throws Exception {
        register("samsung", "com.tencent.dressup", "closed_channel");
        String init = unity.printed("Beacon PA_INIT ");
        // With the closed channel, all six func flags in PA_INIT are false, and the next assert
        // finds no battery-strategy beacon printed at all.
        assertTrue(init, init.contains("func0=false, func1=false, func2=false, func3=false, func4=false, func5=false"));
        assertEquals("", unity.printed("Beacon PA_GETBATTERYSTRATEGY "));
    }

    @Test
    public void whiteListOpensTheVendorFeaturesForTheMakersItNames() throws Exception {
        register("samsung", "com.tencent.dressup.lite", "official");
        register("HUAWEI", "com.tencent.dressup.lite", "official");
        // Two registrations print two PA_INIT lines in order: samsung first, then HUAWEI.
        String[] inits = unity.printed("Beacon PA_INIT ").split("\n");
        assertTrue(inits[0], inits[0].contains("func1=true, func2=true") && inits[0].contains("func5=true"));
        assertTrue(inits[1], inits[1].contains("func1=false, func2=false") && inits[1].contains("func5=false"));
    }

    @Test
    public void deniedModelsAndClosedSdkTypesGetNoVendorSdk() throws Exception {
        // The model is set before each register, since the lists are applied at registration:
        // SM-A105 is refused a vendor SDK, while SM-G991 gets samsung.
        ShadowBuild.setModel("SM-A105");
        assertEquals("unknown", register("samsung", "com.tencent.dressup.lite", "official").adjuster.getSdkType());
        ShadowBuild.setModel("SM-G991");
        assertEquals("samsung", register("samsung", "com.tencent.dressup.lite", "official").adjuster.getSdkType());
    }
}
