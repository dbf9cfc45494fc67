/*
 * Connects the game to the system's game service by broadcasts, through one shared instance.
 * checkAvailable looks up SERVICE_PACKAGE. registerCallBack swaps in a new receiver for
 * ACTION_LEVEL on the application context. Each level broadcast stores level, maps it to a
 * GPicQuality, reports the change and hands the quality's name to the GCallBack. In the other
 * direction, notifyGameScene packs a scene and CPU and GPU levels into JSON, which sendReport
 * broadcasts as ACTION_REPORT to that package alone. Registration has to come first:
 * notifyGameScene refuses without a receiver, and sendReport drops data without a context.
 */
package com.tencent.vmp.sdkproxy;

import android.app.ActivityThread;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.tencent.vmp.GCallBack;
import com.tencent.vmp.GPicQuality;
import com.tencent.vmp.GScene;
import com.tencent.vmp.report.ErrorCode;
import com.tencent.vmp.report.VmpReport;
import com.tencent.vmp.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Xiaomi phones, through the system's game service (com.xiaomi.joyose), which has no SDK: the game's
 * data goes to it as GAME_REPORT broadcasts with the JSON in "data", and its GAME_LEVEL broadcasts
 * ("level" 1 high, 2 middle, 3 low) change the game's quality.
 */
public class XiaomiReportCallback extends BaseSdkProxy {
    private static final String TAG = XiaomiReportCallback.class.getSimpleName();
    public static final String SERVICE_PACKAGE = "com.xiaomi.joyose";
    /**
     * Both actions are the service's package name plus a suffix, so they change together with
     * SERVICE_PACKAGE.
     */
    public static final String ACTION_REPORT = SERVICE_PACKAGE + ".GAME_REPORT";
    public static final String ACTION_LEVEL = SERVICE_PACKAGE + ".GAME_LEVEL";

    /**
     * volatile makes the double-checked locking in getInstance hold: no thread can see a non-null
     * instance before its construction is visible.
     */
    private static volatile XiaomiReportCallback instance = null;
    private Context context;
    private BroadcastReceiver receiver;
    /**
     * The last level the service broadcast; it is 0 before any broadcast, or when a broadcast
     * lacks the "level" extra.
     */
    private int level;

    private XiaomiReportCallback() {
    }

    public static XiaomiReportCallback getInstance() {
        if (null == instance) {
            synchronized (XiaomiReportCallback.class) {
                if (null == instance) {
                    instance = new XiaomiReportCallback();
                }
            }
        }
        return instance;
    }

    @Override
    public int getLevel() {
        return level;
    }

    /** Available where the system's game service is installed. */
    public ErrorCode checkAvailable() {
        // currentApplication can be null before the app is up; the NullPointerException that
        // follows is caught below and reads as not installed.
        Application app = ActivityThread.currentApplication();
        try {
            app.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return ErrorCode.VMP_SUCCESS;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            Logger.log(TAG, "xiaomi game service is not installed.");
            return ErrorCode.XIAOMI_MOBILE_NOT_SUPPORT_SDK;
        }
    }

    /**
     * For example, level 2 gives MIDDLE, while 0 (no extra) or any value past 3 gives DEFAULT.
     */
    private static GPicQuality mapQuality(int level) {
        switch (level) {
            case 1:
                return GPicQuality.HIGH;
            case 2:
                return GPicQuality.MIDDLE;
            case 3:
                return GPicQuality.LOW;
            default:
                return GPicQuality.DEFAULT;
        }
    }

    public synchronized ErrorCode registerCallBack(Context context, final GCallBack callBack) {
        if (checkAvailable() != ErrorCode.VMP_SUCCESS) {
            return ErrorCode.XIAOMI_MOBILE_REGISTER_FAILED;
        }
        // Drops a receiver left from an earlier registration so that only one listens; with none
        // registered this returns a failure code, which is ignored here.
        unregisterCallback();
        // The application context is kept because unregisterCallback and sendReport reuse it after
        // this call returns.
        this.context = context.getApplicationContext();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                level = intent.getIntExtra("level", 0);
                GPicQuality quality = mapQuality(level);
                Logger.log(TAG, "game level from system: " + level);
                VmpReport.reportGcChange(level, String.valueOf(getLevel()), quality.toString());
                callBack.changeSpecialEffects(quality.name());
            }
        };
        this.context.registerReceiver(receiver, new IntentFilter(ACTION_LEVEL));
        return ErrorCode.VMP_SUCCESS;
    }

    public synchronized ErrorCode unregisterCallback() {
        if (receiver == null) {
            return ErrorCode.XIAOMI_MOBILE_UNREGISTER_FAILED;
        }
        context.unregisterReceiver(receiver);
        receiver = null;
        return ErrorCode.VMP_SUCCESS;
    }

    public ErrorCode notifyGameScene(GScene scene, int cpuLevel, int gpuLevel) {
        if (receiver == null) {
            return ErrorCode.XIAOMI_MOBILE_NOTIFY_GAME_SECENE_FAILED;
        }
        try {
            sendReport(new JSONObject().put("scene", scene.name()).put("cpuLevel", cpuLevel).put("gpuLevel", gpuLevel).toString());
        } catch (JSONException e) {
            return ErrorCode.XIAOMI_MOBILE_NOTIFY_GAME_SECENE_FAILED;
        }
        return ErrorCode.VMP_SUCCESS;
    }

    /** Hands the game's data to the system's game service; dropped until registered. */
    public synchronized void sendReport(String json) {
        if (context == null) {
            Logger.log(TAG, "sendReport: not registered.");
            return;
        }
        // setPackage limits delivery to the game service. context is set by the first registration
        // and is not cleared by unregisterCallback.
        context.sendBroadcast(new Intent(ACTION_REPORT).setPackage(SERVICE_PACKAGE).putExtra("data", json));
    }
}
