/*
 * Stand-in for the sound-wave data link SDK (voice.*, not served): reads the codes that
 * DataEncoder writes (a type digit, then the payload's UTF-8 bytes in hex).
 */
package voice.decoder;

import java.nio.charset.StandardCharsets;

import voice.SSIDWiFiInfo;

public class DataDecoder {
    public static int decodeInfoType(byte[] code) {
        return code.length > 0 ? Character.digit(code[0], 10) : -1;
    }

    public static String decodeString(int result, byte[] code) {
        byte[] payload = new byte[(code.length - 1) / 2];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) Integer.parseInt(new String(code, 1 + 2 * i, 2, StandardCharsets.US_ASCII), 16);
        }
        return new String(payload, StandardCharsets.UTF_8);
    }

    /** A Wi-Fi payload is the SSID and the password separated by a line break. */
    public static SSIDWiFiInfo decodeSSIDWiFi(int result, byte[] code) {
        String[] parts = decodeString(result, code).split("\n", 2);
        SSIDWiFiInfo info = new SSIDWiFiInfo();
        info.ssid = parts[0];
        info.pwd = parts.length > 1 ? parts[1] : "";
        return info;
    }
}
