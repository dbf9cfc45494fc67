/*
 * Receives battery broadcasts and records the temperature from each one. When enabled, it maps
 * that temperature to a picture quality tier using the two thresholds. Only a change of tier
 * triggers a report and a callback, both run on a new thread. The fields temperature, picQuality
 * and lastPicQuality carry state between broadcasts, so the callback must be set before any tier
 * change arrives.
 */
package com.tencent.vmp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.tencent.vmp.report.VmpReport;

import java.util.Locale;

public class BatteryInfoReceiver extends BroadcastReceiver {
    private static final String logTag = BatteryInfoReceiver.class.getSimpleName();
    private boolean enabled = false;
    private double lowTemperature = 0.;
    private double highTemperature = 0.;
    private GCallBack callBack = null;
    private double temperature = 0.;
    private GPicQuality picQuality;
    private int maxLevel = 100;
    private GPicQuality lastPicQuality = GPicQuality.DEFAULT;

    /**
     * The work runs off the broadcast thread. It reads picQuality when the thread runs, and it
     * needs callBack to be non-null by then.
     */
    private void reportAndNotify() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                VmpReport.reportGcChangeByBatteryTemp(picQuality.toString(), formatTemperature());
                callBack.changeSpecialEffects(picQuality.toString());
            }
        }).start();
    }

    /**
     * With thresholds 40 and 45, a reading of 38.5 gives DEFAULT, 42 gives MIDDLE, and 45 or more
     * gives LOW.
     */
    private void updateQuality() {
        picQuality = temperature < lowTemperature ? GPicQuality.DEFAULT :
                temperature >= highTemperature ? GPicQuality.LOW : GPicQuality.MIDDLE;
    }

    public String formatTemperature() {
        // A fixed locale keeps the decimal separator a dot whatever the device locale is, so 35.2
        // always formats as "35.2".
        return String.format(Locale.CHINA, "%.1f", temperature);
    }

    /**
     * 设置画质调整温度阈值
     *
     * @param lowTemperature  小于该阈值时画质为DEFAULT
     * @param highTemperature 大于等于阈值时画质为LOW
     */
    public void setThresholds(double lowTemperature, double highTemperature) {
        this.lowTemperature = lowTemperature;
        this.highTemperature = highTemperature;
    }

    public void setCallBack(GCallBack callBack) {
        this.callBack = callBack;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The battery temperature extra is given in tenths of a degree
        int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // 352 becomes 35.2, and a missing extra gives 0.0. This is stored even while disabled, so
        // formatTemperature stays current.
        temperature = temp / 10.;

        if (!enabled) {
            return;
        }

        updateQuality();
        // lastPicQuality starts at DEFAULT, so readings below the low threshold right after
        // enabling send no report.
        if (picQuality != lastPicQuality) {
            reportAndNotify();
            lastPicQuality = picQuality;
        }
    }
}
