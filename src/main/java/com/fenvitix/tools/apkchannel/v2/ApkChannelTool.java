package com.fenvitix.tools.apkchannel.v2;

import com.fenvitix.tools.apkchannel.v1.ApkExternalInfoTool;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * Reads the channel of an APK signed with v2: the APK Signing Block, just before the central
 * directory, holds it as the UTF-8 value of the pair whose id is CHANNEL_ID.
 */
public class ApkChannelTool {
    public static final int CHANNEL_ID = 0x494e544c;
    private static final String MAGIC = "APK Sig Block 42";

    public static String readChannel(String apkPath) throws IOException {
        RandomAccessFile file = new RandomAccessFile(new File(apkPath), "r");
        try {
            long eocd = ApkExternalInfoTool.findEndOfCentralDirectory(file);
            if (eocd < 0) {
                return null;
            }
            file.seek(eocd + 16);
            long centralDirectory = ApkExternalInfoTool.readInt(file) & 0xffffffffL;
            if (centralDirectory < 24) {
                return null;
            }
            file.seek(centralDirectory - 24);
            long blockSize = Long.reverseBytes(file.readLong());
            byte[] magic = new byte[16];
            file.readFully(magic);
            if (!MAGIC.equals(new String(magic, StandardCharsets.US_ASCII))) {
                return null;
            }
            // the pairs: each a 64-bit length, then a 32-bit id and the value
            long pair = centralDirectory - blockSize;
            while (pair < centralDirectory - 24) {
                file.seek(pair);
                long length = Long.reverseBytes(file.readLong());
                int id = ApkExternalInfoTool.readInt(file);
                if (id == CHANNEL_ID) {
                    byte[] value = new byte[(int) (length - 4)];
                    file.readFully(value);
                    return new String(value, StandardCharsets.UTF_8);
                }
                pair += 8 + length;
            }
            return null;
        } finally {
            file.close();
        }
    }
}
