/*
 * Static helpers for the host app. They open a deep link from the SDK's current activity, check
 * whether a package is installed, and read the distribution channel ID embedded in the installed
 * APK. The remaining methods forward DNS calls unchanged to INTLDNS. The channel reader chooses
 * its parser from the INTL_V2_SIGN_ENABLE config flag, which defaults to true.
 */
package com.fenvitix.api.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fenvitix.api.INTLSDK;
import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.dns.INTLDNS;
import com.fenvitix.api.dns.INTLDNSObserver;
import com.fenvitix.foundation.EmptyUtils;
import com.fenvitix.foundation.INTLLog;
import com.fenvitix.tools.apkchannel.v1.ApkExternalInfoTool;
import com.fenvitix.tools.apkchannel.v2.ApkChannelTool;

import java.io.File;
import java.io.IOException;

public class INTLTools {
    public static void openDeepLink(String deepLinkURL) {
        Activity activity = INTLSDK.getActivity();
        // With no current activity the link is not opened; only an error is logged.
        if (activity != null) {
            INTLLog.d("openDeepLink : " +deepLinkURL);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(deepLinkURL));
            activity.startActivity(intent);
        } else {
            INTLLog.e("INTLSDK.getActivity() is null");
        }
    }

    /**
     * Treats URI as a package name. A null context, a null name or a NameNotFoundException from
     * the lookup gives false.
     */
    public static boolean isAppInstalled(Context context, String URI) {
        if (context == null || URI == null)
            return false;

        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(URI, 0);
        } catch (PackageManager.NameNotFoundException e) {
            INTLLog.d("catch NameNotFoundException : " + e.getMessage());
            packageInfo = null;
        }
        if (packageInfo != null) {
            return true;
        }
        return false;
    }

    /**
     * Reads the APK at the current activity's package code path. With INTL_V2_SIGN_ENABLE on, the
     * default, it uses the V2 channel reader; otherwise it uses the V1 external info reader. An
     * IOException, or a null or empty result, falls back to "00000000". seqID only tags the log
     * lines.
     */
    public static String getConfigChannelID(String seqID) {

        String channelId = null;
        String sourceDir = INTLSDK.getActivity().getPackageCodePath();
        try {
            if (INTLConfig.getConfig("INTL_V2_SIGN_ENABLE", true)) {
                INTLLog.d("[ " + seqID + " V2SigningEnabled:true");
                channelId = ApkChannelTool.readChannel(sourceDir);
            } else {
                INTLLog.d("[ " + seqID + " V2SigningEnabled:false");
                channelId = ApkExternalInfoTool.readChannelId(new File(sourceDir));
            }
            INTLLog.d("[ " + seqID + " Comment: " + channelId);
        } catch (IOException e) {
            e.printStackTrace();
            channelId = null;
            INTLLog.d("[ " + seqID + " Read apk file for channelId Error");
        }

        if (EmptyUtils.isNonEmpty(channelId))
            return channelId;

        INTLLog.d("[ " + seqID + " nothing read from apk, so return 00000000");
        return "00000000";
    }

    public static String getIpByHost(String hostName) {
        return INTLDNS.getIpByHost(hostName);
    }

    public static void queryIpByHost(String hostName) {
        INTLDNS.queryIpByHost(hostName);
    }

    public static void setDNSObserver(INTLDNSObserver observer) {
        INTLDNS.setDNSObserver(observer);
    }
}
