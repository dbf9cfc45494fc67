/*
 * Runs VideoTrans directly on small MP4s from Mp4 and checks the frame size chosen for each source
 * size, turn and quality. It also checks the codes and errors returned for sources that are too
 * long, unreadable or missing. compress configures a fresh VideoTrans, calls ReEncode and reads
 * mResult, the output size or mError. QueryFileLength is then used to read back a written file's
 * length and header values.
 */
package com.h3d.videotrans;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The transcoder's output sizes by quality, shape and turn, and its refusals. */
@RunWith(RobolectricTestRunner.class)
public class VideoTransRulesTest {
    /**
     * Holds each source file and the shared out.mp4, which every compress call overwrites.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Compresses a video of that size at that quality: the output's "width_height", or the error. */
    private String compress(int width, int height, boolean turned, VideoTransConfig.CompressQuality quality) throws Exception {
        // A fresh VideoTrans and config per call, so no size, error or limit carries over between
        // cases.
        VideoTrans video = new VideoTrans();
        video.mConfig = new VideoTransConfig();
        video.mConfig.mSourcePath = Mp4.write(folder.newFile(), 10000, width, height, turned).getPath();
        video.mConfig.mTargetPath = new File(folder.getRoot(), "out.mp4").getPath();
        video.mConfig.mQuality = quality;
        video.ReEncode(video.mConfig);
        // mResult picks the answer: "width_height" on success, otherwise "error " and mError.
        return video.mResult ? video.mCompressWidth + "_" + video.mCompressHeight : "error " + video.mError;
    }

    @Test
    public void outputSizeFollowsQualityShapeAndTurn() throws Exception {
        // Expected pairs: 1920×1080 low gives 480×270, 1280×720 medium gives 640×360, and 640×480
        // high gives 800×600.
        assertEquals("480_270", compress(1920, 1080, false, VideoTransConfig.CompressQuality.Quality_low));
        assertEquals("640_360", compress(1280, 720, false, VideoTransConfig.CompressQuality.Quality_medium));
        assertEquals("800_600", compress(640, 480, false, VideoTransConfig.CompressQuality.Quality_high));
        // Portrait 480×640 at low gives 240×320, the turned 1920×1080 gives 270×480 with the sides
        // swapped, and square 720×720 gives 270×480.
        assertEquals("240_320", compress(480, 640, false, VideoTransConfig.CompressQuality.Quality_low));
        assertEquals("270_480", compress(1920, 1080, true, VideoTransConfig.CompressQuality.Quality_low));
        assertEquals("270_480", compress(720, 720, false, VideoTransConfig.CompressQuality.Quality_low));

        // out.mp4 now holds the last case, the square source; reading it back gives the 10000 ms
        // length and its 270×480 size in mExOutput.
        VideoTrans output = new VideoTrans();
        assertEquals(10000, output.QueryFileLength(new File(folder.getRoot(), "out.mp4").getPath()));
        assertEquals(270, output.mExOutput[1]);
        assertEquals(480, output.mExOutput[2]);
        assertEquals(0, output.mExOutput[3]);
    }

    @Test
    public void tooLongMissingOrUnreadableSourcesAreRefused() throws Exception {
        VideoTrans video = new VideoTrans();
        video.mConfig = new VideoTransConfig();
        video.mConfig.mSourcePath = Mp4.write(folder.newFile(), 20000, 1920, 1080, false).getPath();
        video.mConfig.mTargetPath = new File(folder.getRoot(), "out.mp4").getPath();
        // A 15000 ms limit against a 20000 ms source makes ReEncode return -2 with mError 100.
        video.mConfig.mMaxLength = 15000;
        assertEquals(-2, video.ReEncode(video.mConfig));
        assertEquals(100, video.mError);

        // A text file named .mp4 fails with -1 in both ReEncode and QueryFileLength, as a missing
        // file does for QueryFileLength; neither failure leaves an output file behind.
        File text = folder.newFile("note.mp4");
        new FileOutputStream(text).write("not a video".getBytes());
        video.mConfig.mSourcePath = text.getPath();
        assertEquals(-1, video.ReEncode(video.mConfig));
        assertEquals(-1, video.QueryFileLength(text.getPath()));
        assertEquals(-1, video.QueryFileLength(new File(folder.getRoot(), "gone.mp4").getPath()));
        assertFalse(new File(video.mConfig.mTargetPath).exists());
    }
}
