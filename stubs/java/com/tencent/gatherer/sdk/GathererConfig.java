/* Stand-in for Tencent's gatherer SDK (maker's, not rebuilt): its start settings. */
package com.tencent.gatherer.sdk;

import android.content.Context;

import com.tencent.gatherer.core.internal.component.GathererHTTP;

/**
 * The builder keeps the context's application context, not the one passed; http stays null unless
 * set.
 */
public class GathererConfig {
    final Context context;
    final int configId;
    final GathererHTTP http;

    private GathererConfig(Builder builder) {
        this.context = builder.context;
        this.configId = builder.configId;
        this.http = builder.http;
    }

    public static Builder newBuilder(Context context, int configId) {
        return new Builder(context, configId);
    }

    public static class Builder {
        private final Context context;
        private final int configId;
        private GathererHTTP http;

        Builder(Context context, int configId) {
            this.context = context.getApplicationContext();
            this.configId = configId;
        }

        public Builder http(GathererHTTP http) {
            this.http = http;
            return this;
        }

        public GathererConfig build() {
            return new GathererConfig(this);
        }
    }
}
