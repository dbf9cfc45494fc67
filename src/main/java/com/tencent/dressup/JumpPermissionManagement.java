package com.tencent.dressup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Opens this app's permission page: the vendor's page on the devices that DGMMainActivity knows,
 * else (or when the vendor's page is missing) the app's details page in the system settings.
 */
public class JumpPermissionManagement {
    private static final String[] VENDORS = {"xiaomi", "huawei", "meizu", "sony", "vivo", "oppo", "lemobile"};

    public static void GoToSetting(Activity activity) {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        if (activity instanceof DGMMainActivity) {
            for (String vendor : VENDORS) {
                if (manufacturer.contains(vendor)) {
                    try {
                        ((DGMMainActivity) activity).GotoSetPageByMobileName(manufacturer);
                        return;
                    } catch (ActivityNotFoundException e) {
                        break;
                    }
                }
            }
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
