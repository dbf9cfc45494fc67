/* Stand-in for Tencent's gatherer SDK (maker's, not rebuilt): the HTTP the app hands it. */
package com.tencent.gatherer.core.internal.component;

public interface GathererHTTP {
    String post(String url, String contentType, String content);
}
