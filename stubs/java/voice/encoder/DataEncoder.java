/*
 * Stand-in for the sound-wave data link SDK (voice.*, not served). A code is the payload type as
 * one digit (3 text, 1 Wi-Fi) followed by the payload's UTF-8 bytes in hex.
 */
package voice.encoder;

import java.nio.charset.StandardCharsets;

public class DataEncoder {
    public static String encodeString(String text) {
        StringBuilder code = new StringBuilder("3");
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            code.append(String.format("%02x", b & 0xff));
        }
        return code.toString();
    }
}
