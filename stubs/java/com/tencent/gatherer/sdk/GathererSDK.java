/* Stand-in for Tencent's gatherer SDK (maker's, not rebuilt): its start and its providers. */
package com.tencent.gatherer.sdk;

import com.tencent.gatherer.core.TuringProvider;

public class GathererSDK {
    private static TuringProvider turingProvider;

    public static synchronized void init(GathererConfig config) {
        turingProvider = new TuringProvider(config.context, config.configId, config.http);
    }

    public static synchronized Object getProvider(Class<?> type) {
        return TuringProvider.class.equals(type) ? turingProvider : null;
    }
}
