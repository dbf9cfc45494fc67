/* Stand-in for Tencent's gatherer SDK (maker's, not rebuilt): a provider's answer. */
package com.tencent.gatherer.core;

/**
 * Success from TuringProvider carries error 0; failure carries null.
 */
public class ProviderResult {
    private final boolean successed;
    private final Object retObj;
    private final int errorCode;

    ProviderResult(boolean successed, Object retObj, int errorCode) {
        this.successed = successed;
        this.retObj = retObj;
        this.errorCode = errorCode;
    }

    public boolean isSuccessed() {
        return successed;
    }

    public Object getRetObj() {
        return retObj;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
