/* Stand-in for Huawei's PowerKit (a device service, not rebuilt): its connection. */
package com.huawei.android.powerkit;

public interface PowerKitConnection {
}
