/*
 * Checks runtime permissions for an activity and, when one is missing, asks the user for it,
 * returning whether it was already held.
 */
package com.tencent.dressup.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtil {

    public static boolean CheckSDCardPermission(Activity sActivity) {
        return CheckPermission(sActivity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean CheckCameraPermission(Activity sActivity) {
        return CheckPermission(sActivity, android.Manifest.permission.CAMERA);
    }

    public static boolean CheckCallPhonePermission(Activity sActivity) {
        return false;
    }

    /**
     * Only the first permission is checked, though all are requested with request code 1. The
     * user's answer reaches the activity's permission-result callback, not this return value.
     * Below API 23 it always returns true.
     */
    private static boolean CheckPermission(Activity sActivity, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(sActivity, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(sActivity, permissions, 1);
                return false;
            }
        }
        return true;
    }

}
