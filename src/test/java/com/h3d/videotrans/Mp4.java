/*
 * Builds a 252-byte MP4 by hand: a 20-byte ftyp box, a 216-byte moov box, and a 16-byte mdat box
 * carrying eight payload bytes. Inside moov, a 108-byte mvhd uses timescale 1000, so lengthMs is
 * the duration in milliseconds. A 100-byte trak holds a 92-byte tkhd that carries the same
 * duration and the width and height as 16.16 fixed point. matrix writes the 3×3 transform used by
 * both headers; when turned is set, it is the 90° rotation only in the track's.
 */
package com.h3d.videotrans;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/** Writes a small MP4 file whose header gives the length, the picture size and its turn, as a camera's would. */
public class Mp4 {
    public static File write(File file, int lengthMs, int width, int height, boolean turnedClockwise) throws IOException {
        ByteBuffer mp4 = ByteBuffer.allocate(20 + 216 + 16);
        mp4.putInt(20).put("ftypisom".getBytes()).putInt(0x200).put("isom".getBytes());
        mp4.putInt(216).put("moov".getBytes());
        mp4.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(lengthMs)
                .putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        matrix(mp4, false).put(new byte[24]).putInt(2);
        mp4.putInt(100).put("trak".getBytes());
        mp4.putInt(92).put("tkhd".getBytes()).putInt(3).putInt(0).putInt(0).putInt(1).putInt(0).putInt(lengthMs)
                .put(new byte[16]);
        matrix(mp4, turnedClockwise).putInt(width << 16).putInt(height << 16);
        mp4.putInt(16).put("mdat".getBytes()).putLong(0x0102030405060708L);
        FileOutputStream out = new FileOutputStream(file);
        out.write(mp4.array());
        out.close();
        return file;
    }

    private static ByteBuffer matrix(ByteBuffer mp4, boolean turnedClockwise) {
        int a = turnedClockwise ? 0 : 0x10000;
        int b = turnedClockwise ? 0x10000 : 0;
        // Writes nine ints: a, b, u and c, d, v in 16.16 fixed point, then w = 0x40000000, which
        // is 1.0 in 2.30; a=0 with b=0x10000 and -b is the quarter turn.
        return mp4.putInt(a).putInt(b).putInt(0).putInt(-b).putInt(a).putInt(0).putInt(0).putInt(0).putInt(0x40000000);
    }
}
