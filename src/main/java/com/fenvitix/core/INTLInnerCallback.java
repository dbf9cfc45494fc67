package com.fenvitix.core;

import com.fenvitix.api.INTLResult;

/**
 * An asynchronous answer inside the SDK: the value on success, or a failed result.
 */
public interface INTLInnerCallback<T> {
    void onNotify(T value);

    void onResult(INTLResult result);
}
