/*
 * Stand-in for the sound-wave data link SDK (voice.*, not served): Wi-Fi credentials carried by a
 * sound code.
 */
package voice;

public class SSIDWiFiInfo {
    public String ssid;
    public String pwd;
}
