/* Stand-in for Huawei's PowerKit (a device service, not rebuilt): a (register) and b (unregister) a sink. */
package com.huawei.android.powerkit;

public class a {
    public boolean a(Sink sink, int type) {
        return false;
    }

    public boolean b(Sink sink, int type) {
        return false;
    }
}
