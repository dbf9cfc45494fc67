/*
 * Callbacks for an update: details of a new version, progress snapshots, and the final result.
 */
package com.fenvitix.api.update;

import com.fenvitix.api.INTLResult;

public interface INTLUpdateObserver {
    void OnUpdateNewVersionInfoNotify(INTLUpdateNewVersionInfo result);
    void OnUpdateProgressNotify(INTLUpdateProgress progress);
    void OnUpdateResultNotify(INTLResult result);
}
