package com.fenvitix.tools.apkchannel.v1;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Reads the channel of an APK signed with v1 only: the ZIP comment of the end-of-central-directory
 * record holds properties text, the channel under "channelNo".
 */
public class ApkExternalInfoTool {
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final int EOCD_SIZE = 22;

    public static String readChannelId(File apk) throws IOException {
        RandomAccessFile file = new RandomAccessFile(apk, "r");
        try {
            long eocd = findEndOfCentralDirectory(file);
            if (eocd < 0) {
                return null;
            }
            file.seek(eocd + 20);
            byte[] comment = new byte[readShort(file)];
            file.readFully(comment);
            Properties properties = new Properties();
            properties.load(new StringReader(new String(comment, StandardCharsets.UTF_8)));
            return properties.getProperty("channelNo");
        } finally {
            file.close();
        }
    }

    /** The offset of the end-of-central-directory record whose comment ends the file, or -1. */
    public static long findEndOfCentralDirectory(RandomAccessFile file) throws IOException {
        long length = file.length();
        for (long offset = length - EOCD_SIZE; offset >= 0 && offset >= length - EOCD_SIZE - 0xffff; offset--) {
            file.seek(offset);
            if (readInt(file) == EOCD_SIGNATURE) {
                file.seek(offset + 20);
                if (offset + EOCD_SIZE + readShort(file) == length) {
                    return offset;
                }
            }
        }
        return -1;
    }

    /** A little-endian 32-bit value. */
    public static int readInt(RandomAccessFile file) throws IOException {
        return Integer.reverseBytes(file.readInt());
    }

    private static int readShort(RandomAccessFile file) throws IOException {
        return Short.reverseBytes(file.readShort()) & 0xffff;
    }
}
