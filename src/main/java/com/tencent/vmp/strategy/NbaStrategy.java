/*
 * Reacts to the collected frame rate by asking the callback to change special-effect levels and
 * reporting the outcome. The type given at construction picks the average-based check or the
 * variance score check; other types do nothing. setCallBack must run before check for any branch
 * that calls the callback.
 */
package com.tencent.vmp.strategy;

import com.tencent.vmp.report.VmpReport;
import com.tencent.vmp.utils.Logger;

class NbaStrategy extends FpsStrategy {
    private static final String TAG = NbaStrategy.class.getSimpleName();
    private String type;

    NbaStrategy(String type) {
        this.type = type;
    }

    private void checkFps() {
        float averageFps = getAverageFps();
        // The thresholds come from the setters, not from configure. With low 25 and high 40, an
        // average of 20 gives LOW and 45 is only reported as HIGH with no effect change. An
        // average of 35 gives MIDDLE, while 28 lies between 25 and the fixed 30 and is only
        // logged.
        if (averageFps <= this.lowFpsThreshold) {
            Logger.log(TAG, "checkFps: fps < 25. avg_fps: " + String.valueOf(averageFps));
            this.callBack.changeSpecialEffects("LOW");
            VmpReport.reportFpsGcChange(averageFps, "LOW");
        } else if (averageFps >= this.highFpsThreshold) {
            Logger.log(TAG, "checkFps: fps > 40. avg_fps: " + String.valueOf(averageFps));
            VmpReport.reportFpsGcChange(averageFps, "HIGH");
        } else if (!(averageFps > 30.0f) || !(averageFps < this.highFpsThreshold)) {
            Logger.log(TAG, "checkFps: fps > 25 && fps < 30. avg_fps: " + String.valueOf(averageFps));
        } else {
            Logger.log(TAG, "checkFps: fps > 30 && fps < 40. avg_fps: " + String.valueOf(averageFps));
            this.callBack.changeSpecialEffects("MIDDLE");
            VmpReport.reportFpsGcChange(averageFps, "MIDDLE");
        }
    }

    private void checkFpsByVariance() {
        float fpsScore = computeFpsScore();
        // 1000 is the too-few-samples sentinel from computeFpsScore; it is reported as SHORT and
        // effects are left unchanged.
        if (fpsScore == 1000.0f) {
            Logger.log(TAG, "checkFpsByVariance: fpsScore = 1000f. fpsScore: " + String.valueOf(fpsScore));
            VmpReport.reportFpsScoreChange(fpsScore, "SHORT");
            return;
        }
        Logger.log(TAG, "checkFpsByVariance: goodscore: " + this.goodScore);
        // Scores below goodScore (80 by default) lower effects; any other score raises them.
        if (fpsScore < this.goodScore) {
            Logger.log(TAG, "checkFpsByVariance: fpsScore < 80. fpsScore: " + String.valueOf(fpsScore));
            this.callBack.changeSpecialEffects("LOW");
            VmpReport.reportFpsScoreChange(fpsScore, "LOW");
            return;
        }
        Logger.log(TAG, "checkFpsByVariance: 100 > fpsScore > 80. fpsScore: " + String.valueOf(fpsScore));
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
