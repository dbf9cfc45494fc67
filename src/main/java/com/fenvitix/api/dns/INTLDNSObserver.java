package com.fenvitix.api.dns;

/**
 * Told the answer of INTLDNS.queryIpByHost: the host's address, or "" when it can't be resolved.
 */
public interface INTLDNSObserver {
    void OnQueryIpByHostNotify(String hostName, String ip);
}
