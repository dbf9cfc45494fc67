/*
 * One shared holder reads device values on request and wraps each in a DeviceInfo.
 */
package com.fenvitix.core.device_info;

import android.provider.Settings;

import com.fenvitix.api.INTLSDK;

/**
 * Reads device information by name ("android_id").
 */
public class DeviceInfoHolder {
    private static final DeviceInfoHolder instance = new DeviceInfoHolder();

    public static DeviceInfoHolder GetInstance() {
        return instance;
    }

    public DeviceInfo getStringDeviceInfo(String name) {
        String value = null;
        // Only "android_id" is read, and only while INTLSDK has an activity. Any other name, no
        // activity or a null answer gives status -1 with "".
        if ("android_id".equals(name) && INTLSDK.getActivity() != null) {
            value = Settings.Secure.getString(INTLSDK.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return value != null ? new DeviceInfo(0, value) : new DeviceInfo(-1, "");
    }
}
