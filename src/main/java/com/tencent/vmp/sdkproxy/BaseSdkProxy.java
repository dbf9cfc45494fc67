package com.tencent.vmp.sdkproxy;

/**
 * Every proxy here passes getLevel, as a string, to the report sent with each quality change.
 */
abstract public class BaseSdkProxy {
    /**
     * Gets the current level from the system, used when reporting quality changes.
     *
     * @return level value
     */
    abstract public int getLevel();
}
