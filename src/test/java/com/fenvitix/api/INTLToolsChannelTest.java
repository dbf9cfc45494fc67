/*
 * Checks that the channel id lookup reads the channel the packer left in an APK file. Each test
 * builds a one-entry zip in memory and writes it to a temporary file. For the v2 case it first
 * splices an APK Signing Block holding a channel pair in front of the zip's central directory.
 * channelOf passes the file's path through the static InstalledActivity.apk, which the activity
 * returns as its package code path. It then sets the INTL_V2_SIGN_ENABLE flag and asks INTLTools
 * for the channel, so the path must be set before the activity is built.
 */
package com.fenvitix.api;


import com.fenvitix.api.config.INTLConfig;
import com.fenvitix.api.tool.INTLTools;
import com.fenvitix.tools.apkchannel.v2.ApkChannelTool;
import com.tencent.dressup.DGMMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;

/** The channel id that the packer wrote into the installed APK. */
@RunWith(RobolectricTestRunner.class)
public class INTLToolsChannelTest {
    /**
     * Each test's files live in a fresh folder that the rule deletes after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The game's activity, installed from the APK the test makes. */
    public static class InstalledActivity extends DGMMainActivity {
        /**
         * Static because Robolectric builds the activity from its class, so the path can only
         * reach the instance through shared state; channelOf sets it before each build.
         */
        static String apk;

        @Override
        public String getPackageCodePath() {
            return apk;
        }
    }

    /**
     * The flag picks where the channel is read: "1" for the signing block and "0" for the zip
     * comment, as the first two tests show; "00000000" comes back when neither holds a channel.
     */
    private static String channelOf(File apk, boolean v2) {
        InstalledActivity.apk = apk.getPath();
        Robolectric.buildActivity(InstalledActivity.class).setup();
        HashMap<String, String> config = new HashMap<String, String>();
        config.put("INTL_V2_SIGN_ENABLE", v2 ? "1" : "0");
        INTLConfig.setConfig(config);
        return INTLTools.getConfigChannelID("seq");
    }

    /**
     * With a null comment the end-of-central-directory record is exactly the last 22 bytes, which
     * signed relies on; a comment would lengthen it.
     */
    private static byte[] zip(String comment) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.write(new byte[100]);
        zip.closeEntry();
        if (comment != null) {
            zip.setComment(comment);
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** The APK with an APK Signing Block of a signature pair and the channel pair. */
    private static byte[] signed(byte[] zip, String channel) {
        ByteBuffer in = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        // Valid only for a comment-free zip: the record's fixed part is 22 bytes, and its bytes 16
        // to 19 hold the central directory offset, little-endian.
        int eocd = zip.length - 22;
        int centralDirectory = in.getInt(eocd + 16);
        byte[] value = channel.getBytes(StandardCharsets.UTF_8);
        // Each pair is an 8-byte length, a 4-byte id and the value; for "google_play_01" (14
        // bytes) this is 44 + 26 = 70.
        int pairs = (8 + 4 + 32) + (8 + 4 + value.length);
        ByteBuffer block = ByteBuffer.allocate(8 + pairs + 8 + 16).order(ByteOrder.LITTLE_ENDIAN);
        // The size field counts everything after itself: the pairs, the trailing 8-byte size and
        // the 16-byte magic, so 70 + 24 = 94 of a 102-byte block.
        block.putLong(pairs + 24).putLong(4 + 32).putInt(0x7109871a).put(new byte[32]);
        block.putLong(4 + value.length).putInt(ApkChannelTool.CHANNEL_ID).put(value);
        block.putLong(pairs + 24).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        ByteBuffer out = ByteBuffer.allocate(zip.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        // The block goes directly before the central directory, where a reader finds it by
        // stepping back from the offset in the end record.
        out.put(zip, 0, centralDirectory).put(block.array()).put(zip, centralDirectory, zip.length - centralDirectory);
        // The central directory moved by the block's length, so the offset field in the end
        // record, which also moved by that length, is rewritten to match.
        out.putInt(eocd + block.capacity() + 16, centralDirectory + block.capacity());
        return out.array();
    }

    private File write(byte[] apk) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), apk);
        return file;
    }

    @Test
    public void channelIsReadFromTheV2SigningBlock() throws IOException {
        assertEquals("google_play_01", channelOf(write(signed(zip(null), "google_play_01")), true));
    }

    @Test
    public void channelIsReadFromTheV1Comment() throws IOException {
        assertEquals("10086", channelOf(write(zip("channelNo=10086\nbuild=7")), false));
    }

    @Test
    public void apkWithoutAChannelGivesTheDefault() throws IOException {
        // Three ways to have no channel: a comment without channelNo with v2 on, no comment at
        // all, and a file that does not exist.
        assertEquals("00000000", channelOf(write(zip("build=7")), true));
        assertEquals("00000000", channelOf(write(zip(null)), false));
        assertEquals("00000000", channelOf(new File(folder.getRoot(), "missing.apk"), true));
    }
}
