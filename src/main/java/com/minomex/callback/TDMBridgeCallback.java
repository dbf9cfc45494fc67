package com.minomex.callback;

/**
 * The native bridge's callback: told the call's name, its code (0 ok) and its result.
 */
public interface TDMBridgeCallback {
    void onResult(String name, int code, String result);
}
