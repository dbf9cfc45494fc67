/*
 * Exercises the strategies from StrategyFactory directly, without the adjuster. Each check builds
 * a fresh strategy for a type and game, sets its thresholds, feeds the samples, runs one check and
 * returns the qualities it chose. FPS compares the average with the thresholds, while FPS2 scores
 * the samples by band and steadiness.
 */
package com.tencent.vmp.strategy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The FPS strategies' thresholds and the variance score, as the cloud's parameters set them. */
@RunWith(RobolectricTestRunner.class)
public class FpsStrategyRulesTest {
    /** The qualities one strategy of that type and game chooses for the samples. */
    private static List<String> check(String type, String game, float low, float high, float... samples) {
        List<String> qualities = new ArrayList<String>();
        // A new strategy for each call, so no samples carry over between cases.
        StrategyBase strategy = new StrategyFactory(type, game).getStrategy();
        strategy.setCallBack(qualities::add);
        strategy.setLowFpsThreshold(low);
        strategy.setHighFpsThreshold(high);
        for (float sample : samples) {
            strategy.addSample(sample);
        }
        strategy.check();
        return qualities;
    }

    /**
     * Fills count samples by cycling through the pattern, e.g. repeat(4, 20, 40) gives 20, 40, 20,
     * 40.
     */
    private static float[] repeat(int count, float... pattern) {
        float[] samples = new float[count];
        for (int i = 0; i < count; i++) {
            samples[i] = pattern[i % pattern.length];
        }
        return samples;
    }

    @Test
    public void averageFpsAgainstTheThresholds() {
        // For NBA with thresholds 25 and 40, an average of 25 gives LOW, 28 nothing, 35 MIDDLE and
        // 40 nothing. An average equal to the low threshold counts as low, while one equal to the
        // high threshold brings no change.
        assertEquals("[LOW]", check("FPS", "com.tencent.tmgp.NBA", 25, 40, repeat(5, 25)).toString());
        assertEquals("[]", check("FPS", "com.tencent.tmgp.NBA", 25, 40, repeat(5, 28)).toString());
        assertEquals("[MIDDLE]", check("FPS", "com.tencent.tmgp.NBA", 25, 40, repeat(5, 35)).toString());
        assertEquals("[]", check("FPS", "com.tencent.tmgp.NBA", 25, 40, repeat(5, 40)).toString());

        // For nssGame only the low threshold of 40 is set. 11 samples at 30 bring no change, 12 at
        // 39 give LOW, and 12 at 40 give nothing.
        assertEquals("[]", check("FPS", "com.tencent.tmgp.nssGame", 40, 0, repeat(11, 30)).toString());
        assertEquals("[LOW]", check("FPS", "com.tencent.tmgp.nssGame", 40, 0, repeat(12, 39)).toString());
        assertEquals("[]", check("FPS", "com.tencent.tmgp.nssGame", 40, 0, repeat(12, 40)).toString());
    }

    @Test
    public void varianceScoreByBandAndSteadiness() {
        // With 104 samples, a steady 30 scores HIGH and a steady 20 LOW.
        assertEquals("[HIGH]", check("FPS2", "com.tencent.tmgp.NBA", 0, 0, repeat(104, 30)).toString());
        assertEquals("[LOW]", check("FPS2", "com.tencent.tmgp.NBA", 0, 0, repeat(104, 20)).toString());
        // every kept sample counts: a steady 26 scores 84
        assertEquals("[HIGH]", check("FPS2", "com.tencent.tmgp.NBA", 0, 0, repeat(104, 26)).toString());
        // For nssGame, 20 and 40 alternating gives LOW, and 13 steady samples bring no change.
        assertEquals("[LOW]", check("FPS2", "com.tencent.tmgp.nssGame", 0, 0, repeat(104, 20, 40)).toString());
        assertEquals("[]", check("FPS2", "com.tencent.tmgp.nssGame", 0, 0, repeat(13, 30)).toString());
        // The factory gives null for a game it has no FPS strategy for.
        assertEquals(null, new StrategyFactory("FPS", "com.tencent.dressup").getStrategy());
    }
}
