/*
 * Native bindings for app and resource updates. They set an observer, start, continue or stop an
 * update, and report the current app and resource versions.
 */
package com.fenvitix.api.update;

public class INTLUpdate {
    public static native void setUpdateObserver(INTLUpdateObserver observer);

    public static native boolean startUpdate(int updateType, int mode, String sid, String gameDefined);

    public static native boolean continueUpdate();

    public static native boolean stopUpdate();

    public static native String getCurrentAppVersion();

    public static native String getCurrentResourceVersion();
}
