/*
 * Holds the tunable parameters for frame-rate scoring plus the callback that strategies use to
 * change effects. configure replaces the scoring parameters in one call. The two frame-rate
 * thresholds and the callback are set through their own setters. Fields are package-private, so
 * subclasses in this package read them directly.
 */
package com.tencent.vmp.strategy;

import com.tencent.vmp.GCallBack;

public abstract class StrategyBase {
    /**
     * Number of samples discarded from the start of the list before scoring; dropTail does the
     * same for the end.
     */
    int dropHead = 2;
    int dropTail = 2;
    /**
     * Left at 0.0 until setHighFpsThreshold runs; configure does not set it.
     */
    float highFpsThreshold;
    int highBandOffset = 20;
    int highBandSlope = 4;
    int fpsBandHigh = 25;
    int fpsBandLow = 15;
    int goodScore = 80;
    int lowBandScore = 10;
    float lowFpsThreshold;
    int maxScore = 100;
    int maxVariancePenalty = 10;
    int midBandOffset = 90;
    int midBandSlope = 7;
    float scoreScale = 0.01f;
    int varianceThreshold = 4;
    float varianceWeight = 0.21f;
    /**
     * Number of windows. It must be above zero, since computeFpsScore divides the trimmed sample
     * count by it.
     */
    int windowSize = 10;
    /**
     * Null until setCallBack runs; the checks that change effects call it directly.
     */
    GCallBack callBack = null;

    public abstract void addSample(float f);

    public void configure(int dropHead, int dropTail, int windowSize, int varianceThreshold, float varianceWeight, int maxVariancePenalty, int fpsBandLow, int lowBandScore, int fpsBandHigh, int midBandSlope, int midBandOffset, int highBandSlope, int highBandOffset, int maxScore, float scoreScale, int goodScore) {
        this.dropHead = dropHead;
        this.dropTail = dropTail;
        this.windowSize = windowSize;
        this.varianceThreshold = varianceThreshold;
        this.varianceWeight = varianceWeight;
        this.maxVariancePenalty = maxVariancePenalty;
        this.fpsBandLow = fpsBandLow;
        this.lowBandScore = lowBandScore;
        this.fpsBandHigh = fpsBandHigh;
        this.midBandSlope = midBandSlope;
        this.midBandOffset = midBandOffset;
        this.highBandSlope = highBandSlope;
        this.highBandOffset = highBandOffset;
        this.maxScore = maxScore;
        this.scoreScale = scoreScale;
        this.goodScore = goodScore;
    }

    public void setCallBack(GCallBack callBack) {
        this.callBack = callBack;
    }

    public void setLowFpsThreshold(float lowFpsThreshold) {
        this.lowFpsThreshold = lowFpsThreshold;
    }

    public void setHighFpsThreshold(float highFpsThreshold) {
        this.highFpsThreshold = highFpsThreshold;
    }

    public abstract void check();
}
