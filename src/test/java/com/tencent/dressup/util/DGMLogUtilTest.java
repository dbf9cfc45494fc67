/*
 * Checks DGMLogUtil's two outputs after Init. WriteLogToSDCard appends lines to a file in the
 * app's files directory. Levelled logging goes to one file in the logs folder of the external
 * files directory, where debug lines appear only after the level is lowered to debug, and CloseLog
 * runs before the file is read.
 */
package com.tencent.dressup.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DGMLogUtilTest {

    @Test
    public void logsAreWrittenToTheirFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DGMLogUtil.Init(context);
        DGMLogUtil.WriteLogToSDCard("first line");
        DGMLogUtil.WriteLogToSDCard("second line");
        assertEquals("first line\nsecond line\n", read(new File(context.getFilesDir(), "dgmAndroidLog.txt")));

        // Logged before SetLogLevel, so this line must be absent from the file.
        DGMLogUtil.LogDebug("hidden below DEBUG");
        DGMLogUtil.SetLogLevel("debug");
        DGMLogUtil.LogDebug("shown at DEBUG");
        DGMLogUtil.CloseLog();
        File[] logs = new File(context.getExternalFilesDir(null), "logs").listFiles();
        assertEquals(1, logs.length);
        String log = read(logs[0]);
        assertTrue(log, log.contains("qqx5 Debug - shown at DEBUG\n"));
        assertTrue(log, !log.contains("hidden"));
        // Logging after CloseLog must not throw.
        DGMLogUtil.LogDebug("after closing");
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
