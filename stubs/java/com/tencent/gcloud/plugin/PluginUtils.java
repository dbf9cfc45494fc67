/*
 * Stand-in for Tencent GCloud's plug-in loader (maker's SDK, not rebuilt). It loads a plug-in's
 * native library where one is installed on java.library.path; the GCloud plug-ins themselves
 * (tersafe, gcloud, HttpDnsPlugin) are not part of this build and are reported as absent.
 */
package com.tencent.gcloud.plugin;

public class PluginUtils {
    public static void loadLibrary(String name) {
        try {
            System.loadLibrary(name);
        } catch (UnsatisfiedLinkError e) {
            System.out.println("GCloud stand-in: plug-in library " + name + " is not installed");
        }
    }
}
