/*
 * Reacts to frame rate with a single low threshold: a low average lowers effects, otherwise only a
 * report is sent. The type string picks the average check ("FPS") or the variance score check
 * ("FPS2"); other types do nothing. setCallBack must run before any branch that changes effects.
 */
package com.tencent.vmp.strategy;

import com.tencent.vmp.report.VmpReport;
import com.tencent.vmp.utils.Logger;

class NssGameStrategy extends FpsStrategy {
    private static final String TAG = NssGameStrategy.class.getSimpleName();
    private String type;

    NssGameStrategy(String type) {
        this.type = type;
    }

    private void checkFps() {
        int counter = getSampleCount();
        // Under 12 samples nothing is reported; the count includes every sample ever added,
        // including any dropped by scoring.
        if (counter < 12) {
            Logger.log(TAG, "checkFps: fps counter < 12.");
            return;
        }
        float averageFps = getAverageFps();
        // Only an average strictly below the threshold counts as low. An average equal to it goes
        // to the HIGH report, which leaves effects unchanged.
        if (averageFps < this.lowFpsThreshold) {
            Logger.log(TAG, "checkFps: fps < 20. avg_fps: " + String.valueOf(averageFps));
            this.callBack.changeSpecialEffects("LOW");
            VmpReport.reportFpsGcChange(averageFps, "LOW");
            return;
        }
        Logger.log(TAG, "checkFps: fps > 20. avg_fps: " + String.valueOf(averageFps));
        VmpReport.reportFpsGcChange(averageFps, "HIGH");
    }

    private void checkFpsByVariance() {
        float fpsScore = computeFpsScore();
        // The 1000 sentinel means too few samples; it is reported as SHORT and effects stay as
        // they are.
        if (fpsScore == 1000.0f) {
            Logger.log(TAG, "checkFpsByVariance: fpsScore = 1000f. fpsScore: " + String.valueOf(fpsScore));
            VmpReport.reportFpsScoreChange(fpsScore, "SHORT");
            return;
        }
        Logger.log(TAG, "checkFpsByVariance: goodscore: " + this.goodScore);
        if (fpsScore < this.goodScore) {
            Logger.log(TAG, "checkFpsByVariance:  fpsScore: " + String.valueOf(fpsScore));
            this.callBack.changeSpecialEffects("LOW");
            VmpReport.reportFpsScoreChange(fpsScore, "LOW");
            return;
        }
        Logger.log(TAG, "checkFpsByVariance: fpsScore: " + String.valueOf(fpsScore));
        this.callBack.changeSpecialEffects("HIGH");
        VmpReport.reportFpsScoreChange(fpsScore, "HIGH");
    }

    @Override
    public void onCheck() {
        switch (this.type) {
            case "FPS":
                checkFps();
                return;
            case "FPS2":
                checkFpsByVariance();
                return;
            default:
                return;
        }
    }
}
