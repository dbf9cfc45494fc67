/* Stand-in for Huawei's PowerKit (a device service, not rebuilt): thermal levels. */
package com.huawei.android.powerkit;

public interface Sink {
    void onThermalLevelChanged(int level);
}
