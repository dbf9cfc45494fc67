/*
 * Collects frame-rate samples and turns them into either a plain average or a score that penalises
 * uneven frame rates. Samples arrive through addSample. Subclasses run check, which forwards to
 * onCheck, and read getAverageFps or computeFpsScore there. The scoring parameters are the
 * StrategyBase fields set by configure.
 */
package com.tencent.vmp.strategy;

import com.tencent.vmp.utils.Logger;
import java.util.ArrayList;
import java.util.List;

public class FpsStrategy extends StrategyBase {
    private static final String TAG = FpsStrategy.class.getSimpleName();
    private List<Float> samples = new ArrayList<>();
    /**
     * fpsSum and sampleCount grow with every sample and are never reduced, even when
     * computeFpsScore drops samples from the list.
     */
    private float fpsSum = 0.0f;
    private int sampleCount = 0;

    public int getSampleCount() {
        return this.sampleCount;
    }

    @Override
    public void addSample(float sample) {
        this.samples.add(Float.valueOf(sample));
        this.fpsSum += sample;
        this.sampleCount++;
    }

    float getAverageFps() {
        // With no samples this is 0/0 in float arithmetic, which yields NaN rather than throwing.
        return this.fpsSum / this.sampleCount;
    }

    float computeFpsScore() {
        // 1000 is a sentinel for too few samples; with defaults at least 2+2+10 = 14 samples are
        // needed. Passing this check also makes stride at least 1.
        if (this.samples.size() - this.dropHead - this.dropTail < this.windowSize) {
            Logger.log(TAG, "getFPSVarianceScore: fps point is too less, size is " + this.samples.size());
            return 1000.0f;
        }
        // The removals change the list itself, so each further call drops another dropHead and
        // dropTail samples.
        for (int index = 0; index < this.dropHead; index++) {
            this.samples.remove(0);
        }
        for (int index = 0; index < this.dropTail; index++) {
            this.samples.remove(this.samples.size() - 1);
        }
        // Example with defaults: 34 samples leave 30 after trimming, so stride is 3. Windows 1 to
        // 9 take 3 samples each and the last takes the remaining 3.
        int stride = this.samples.size() / this.windowSize;
        float totalSum = 0.0f;
        float penaltySum = 0.0f;
        int i = 0;
        int w = 1;
        // Every window but the last covers stride samples; the last one takes up to windowSize samples.
        while (w < this.windowSize + 1) {
            if (w != this.windowSize) {
                int p = 0;
                float squareSum = 0.0f;
                float x = 0.0f;
                int count = 0;
                for (; p < stride && i < this.samples.size(); i++, p++) {
                    float sample = this.samples.get(i).floatValue();
                    squareSum += sample * sample;
                    x += sample;
                    totalSum += sample;
                    count++;
                }
                float average = x / count;
                float variance = squareSum / count - average * average;
                // The penalty is weight times excess variance, capped per window. Variance 14 with
                // threshold 4 and weight 0.21 adds 2.1, and anything above about 51.6 adds the cap
                // of 10.
                if (variance > this.varianceThreshold) {
                    penaltySum += Math.min(this.maxVariancePenalty, this.varianceWeight * (variance - this.varianceThreshold));
                }
                w++;
                continue;
            }
            int lastCount = 0;
            float lastSquareSum = 0.0f;
            float x = 0.0f;
            int count = 0;
            for (; lastCount < this.windowSize && i < this.samples.size(); i++, lastCount++) {
                float sample = this.samples.get(i).floatValue();
                lastSquareSum += sample * sample;
                x += sample;
                totalSum += sample;
                count++;
            }
            float average = x / count;
            float variance = lastSquareSum / count - average * average;
            if (variance > this.varianceThreshold) {
                penaltySum += Math.min(this.maxVariancePenalty, this.varianceWeight * (variance - this.varianceThreshold));
            }
            break;
        }
        float totalAverage = totalSum / this.samples.size();
        float highScoreCoeff;
        // With defaults, an average below 15 gives a coefficient of 10. From 15 up to 25 it is
        // 7*avg-90, so 20 gives 50. From 25 up it is 4*avg-20, so 30 gives 100.
        if (totalAverage < this.fpsBandLow) {
            highScoreCoeff = this.lowBandScore;
        } else if (totalAverage >= this.fpsBandLow && totalAverage < this.fpsBandHigh) {
            highScoreCoeff = this.midBandSlope * totalAverage - this.midBandOffset;
        } else {
            highScoreCoeff = this.highBandSlope * totalAverage - this.highBandOffset;
        }
        // The coefficient is capped at maxScore, scaled by 0.01 and by 100 minus the penalties,
        // and floored at 1. A coefficient of 100 with a 2.1 penalty gives 97.9.
        return Math.max(1.0f, Math.min(this.maxScore, highScoreCoeff) * this.scoreScale * (100.0f - penaltySum));
    }

    @Override
    public void check() {
        onCheck();
    }

    /**
     * Empty hook; subclasses override it to act on the collected samples.
     */
    public void onCheck() {
    }
}
