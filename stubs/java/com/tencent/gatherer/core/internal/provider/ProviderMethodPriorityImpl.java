/* Stand-in for Tencent's gatherer SDK (maker's, not rebuilt): where a provider looks, in order. */
package com.tencent.gatherer.core.internal.provider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps methods in call order, duplicates included; build copies them into an unmodifiable list,
 * leaving the builder reusable.
 */
public class ProviderMethodPriorityImpl {
    public static final String INTERFACE = "interface";
    public static final String CACHE = "cache";
    public static final String FILE = "file";

    private final List<String> methods;

    private ProviderMethodPriorityImpl(List<String> methods) {
        this.methods = Collections.unmodifiableList(methods);
    }

    public List<String> methods() {
        return methods;
    }

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private final List<String> methods = new ArrayList<String>();

        public Builder firstInterface() {
            methods.add(INTERFACE);
            return this;
        }

        public Builder firstCache() {
            methods.add(CACHE);
            return this;
        }

        public Builder secondFile() {
            methods.add(FILE);
            return this;
        }

        public ProviderMethodPriorityImpl build() {
            return new ProviderMethodPriorityImpl(new ArrayList<String>(methods));
        }
    }
}
