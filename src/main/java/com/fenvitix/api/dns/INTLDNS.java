/*
 * Native bindings for resolving a host name to an IP, directly or through a query with an
 * observer.
 */
package com.fenvitix.api.dns;

public class INTLDNS {
    public static native void setDNSObserver(INTLDNSObserver observer);
    public static native String getIpByHost(String hostName);
    public static native void queryIpByHost(String hostName);
}
