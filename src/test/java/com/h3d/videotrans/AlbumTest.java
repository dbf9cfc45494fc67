/*
 * Drives the game's album flows under Robolectric. The game calls AlbumPlugin or DGMMainActivity,
 * and the test plays the part of the system picker or crop screen by feeding activity results
 * back. It then checks the answers that the UnityMessages rule records for each game method.
 * Before each test, external storage is redirected to a fresh temporary folder holding an empty
 * DCIM directory, and a new game is launched. Answers that may arrive later are awaited with
 * waitFor, and video cases use headers written by Mp4, so duration and picture size come from
 * those files.
 */
package com.h3d.videotrans;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanbetec.takepiclib.CropImageActivity;
import com.tencent.dressup.DGMMainActivity;
import com.tencent.dressup.GameHost;
import com.tencent.dressup.UnityMessages;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's album jobs: pick a photo or video (with the transcoder), save a photo, pick and crop a picture. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    /**
     * Records what is sent to the game; sentTo(method) gives the messages for that method in
     * arrival order, which the tests index with get(0), get(1).
     */
    @Rule
    public UnityMessages unity = new UnityMessages();

    /**
     * The launched game activity: plugin calls start their activities from it, and pickAndCrop and
     * answer exchange results with it.
     */
    private DGMMainActivity game;
    /**
     * Resolved after the redirect below, so it is the temporary folder's root; every source,
     * target and DCIM path in the tests hangs off it.
     */
    private File storage;

    /**
     * Its root becomes external storage, so files written by one test never reach the next.
     */
    @Rule
    public TemporaryFolder sdcard = new TemporaryFolder();

    /** A phone's shared storage: it has a DCIM folder. */
    @Before
    public void launch() throws Exception {
        // Must run before anything reads external storage, or storage and the plugin's DCIM paths
        // would point at the real default location.
        ShadowEnvironment.setExternalStorageDirectory(sdcard.getRoot().toPath());
        storage = Environment.getExternalStorageDirectory();
        // mkdir returns false if the folder already exists or cannot be made, so this also proves
        // each test starts with a fresh, empty DCIM.
        assertTrue(new File(storage, "DCIM").mkdir());
        game = GameHost.launch();
    }

    /** As the game asks for a pick, and the user picks the Uri in the system's picker. */
    private void selectPhoto(String spec, Uri picked) {
        AlbumPlugin.SelectPhoto(spec);
        // SelectPhoto only starts AlbumActivity from the game; the intent it started is used to
        // build and set up that activity, which in turn opens the picker.
        Activity album = Robolectric.buildActivity(AlbumActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(spec.split("_")[0], picker.intent.getType());
        // Answering RESULT_OK with the picked Uri is what triggers the plugin's checks and its
        // message to the game; the album is expected to finish right after.
        shadowOf(album).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(album.isFinishing());
    }

    /**
     * Polls at most 500 times at 10 ms each, about 5 s, idling the main looper each round so
     * posted work can deliver its messages; it returns whatever has arrived, so a short list fails
     * at the caller's assertion rather than here.
     */
    private List<String> waitFor(String method, int count) throws InterruptedException {
        for (int i = 0; i < 500 && unity.sentTo(method).size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return unity.sentTo(method);
    }

    @Test
    public void pickedPhotoReachesTheGame() throws Exception {
        Uri photo = Uri.parse("content://media/external/images/media/IMG_0042.PNG");
        // The content Uri has no file behind it, only these three registered bytes, so the plugin
        // has to copy the stream.
        shadowOf(game.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        selectPhoto("image/*", photo);
        String path = unity.sentTo("OnSelectPhotoResult").get(0);
        // The copy lands in the cache directory under the Uri's last segment in lower case:
        // IMG_0042.PNG becomes img_0042.png.
        assertEquals(new File(game.getCacheDir(), "img_0042.png").getPath(), path);
        assertTrue(new File(path).exists());

        // A GIF file Uri is expected to be refused with code "102", which arrives as the second
        // OnSelectPhotoResult message; the file is never created.
        selectPhoto("image/*", Uri.fromFile(new File(storage, "anim.gif")));
        assertEquals("102", unity.sentTo("OnSelectPhotoResult").get(1));
    }

    /** A gallery whose items name their file in the data column. */
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            // Storage is read per query, so it follows the redirect made in launch.
            cursor.addRow(new Object[] {Environment.getExternalStorageDirectory() + "/" + uri.getLastPathSegment()});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Test
    public void galleryItemIsReportedByItsOwnFile() throws Exception {
        // Registers Gallery under the authority "gallery", which the content Uri in this test
        // targets.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        new FileOutputStream(new File(storage, "beach.jpg")).close();
        selectPhoto("image/*", Uri.parse("content://gallery/images/beach.jpg"));
        // The expected path is the gallery's own file, not a copy in the cache as with the
        // registered stream above.
        assertEquals(Collections.singletonList(storage + "/beach.jpg"), unity.sentTo("OnSelectPhotoResult"));
    }

    @Test
    public void videoWhereImagesWereAskedIsRefused() throws Exception {
        // A video picked where images were asked is answered on OnSelectMediaResult, not
        // OnSelectPhotoResult, with code "102".
        selectPhoto("image/*", Uri.fromFile(Mp4.write(new File(storage, "clip.mp4"), 5000, 1920, 1080, false)));
        assertEquals(Collections.singletonList("102"), unity.sentTo("OnSelectMediaResult"));
    }

    @Test
    public void videoOf31SecondsOrMoreIsRefused() throws Exception {
        // 31000 ms is the first length refused with "100", and no StartAndEndCommpress mark is
        // sent, so compression never starts.
        selectPhoto("video/*_" + storage + "/out.mp4", Uri.fromFile(Mp4.write(new File(storage, "long.mp4"), 31000, 1920, 1080, false)));
        assertEquals(Collections.singletonList("100"), unity.sentTo("OnSelectMediaResult"));
        assertEquals(Collections.emptyList(), unity.sentTo("StartAndEndCommpress"));
    }

    @Test
    public void shortVideoIsCompressedAndItsFileAndSizeReachTheGame() throws Exception {
        File target = new File(storage, "out.mp4");
        // 30999 ms is the longest accepted length; the text after the underscore is where the
        // compressed video is written.
        selectPhoto("video/*_" + target, Uri.fromFile(Mp4.write(new File(storage, "Short.mp4"), 30999, 1920, 1080, false)));
        // The answer is "target:width_height"; a 1920×1080 source comes out 480×270, as in
        // VideoTransRulesTest's low-quality case.
        assertEquals(Collections.singletonList(target + ":480_270"), waitFor("OnSelectMediaResult", 1));
        List<String> marks = unity.sentTo("StartAndEndCommpress");
        // The marks are sorted because only their set is checked, not the order in which they
        // arrive.
        Collections.sort(marks);
        assertEquals(Arrays.asList("1", "2"), marks);
        // Reading the output's header back shows that compression kept the source's 30999 ms
        // length.
        assertEquals(30999, new VideoTrans().QueryFileLength(target.getPath()));
    }

    @Test
    public void photoIsCopiedIntoTheCameraFolderAndScanned() throws Exception {
        File photo = new File(storage, "shot.png");
        new FileOutputStream(photo).close();
        // The copy goes into DCIM/Camera, and "0" is expected as the success answer.
        AlbumPlugin.CopyPhotoToPhotoAlbum(photo.getPath());
        assertEquals(Collections.singletonList("0"), waitFor("OnSavePhotoResult", 1));
        File saved = new File(storage, "DCIM/Camera/shot.png");
        assertTrue(saved.exists());
        // After a successful copy, a media-scanner broadcast is expected whose data is the saved
        // file's Uri.
        Intent scan = shadowOf(game.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        // A source that does not exist is answered with the failure text, which arrives as the
        // second OnSavePhotoResult.
        AlbumPlugin.CopyPhotoToPhotoAlbum(new File(storage, "gone.png").getPath());
        assertEquals("保存失败", unity.sentTo("OnSavePhotoResult").get(1));
    }

    @Test
    public void savedNamesKeepOneDotAndAMissingFileFallsBackToItsNameWithoutTheLastExtension() throws Exception {
        new FileOutputStream(new File(storage, "IMG.1.png")).close();
        new FileOutputStream(new File(storage, "b.png")).close();
        // Dots before the last one become underscores: IMG.1.png is saved as IMG_1.png.
        AlbumPlugin.CopyPhotoToPhotoAlbum(new File(storage, "IMG.1.png").getPath());
        // b.png.jpg does not exist, so the plugin falls back to b.png, the same name without its
        // last extension, copies that file, and saves it as b_png.jpg.
        AlbumPlugin.CopyPhotoToPhotoAlbum(new File(storage, "b.png.jpg").getPath());
        assertEquals(Arrays.asList("0", "0"), waitFor("OnSavePhotoResult", 2));
        assertTrue(new File(storage, "DCIM/Camera/IMG_1.png").exists());
        assertTrue(new File(storage, "DCIM/Camera/b_png.jpg").exists());
    }

    @Test
    public void pickedPictureIsCroppedUnderTheDraggedFrame() throws Exception {
        File source = new File(storage, "wide.png");
        // A 1200×800 blue picture with a red strip over its leftmost 200 px, so the crop's colours
        // show which part of the source was kept.
        Bitmap wide = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.BLUE);
        new Canvas(wide).drawRect(0, 0, 200, 800, paint(Color.RED));
        try (FileOutputStream out = new FileOutputStream(source)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File clip = new File(storage, "clip.png");

        Activity cropper = pickAndCrop(source, clip);
        ViewGroup screen = screen(cropper);
        View picture = screen.getChildAt(0);
        // The drag starts at the picture view's centre and moves 1000 px left along the same row.
        float x = picture.getWidth() / 2f, y = picture.getHeight() / 2f;
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x - 1000, y, 0));
        picture.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x - 1000, y, 0));

        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // Saves the drawn screen to target/crop.png so the frame can be checked by eye; the path
        // is relative to the working directory.
        try (FileOutputStream out = new FileOutputStream(new File("target/crop.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<Integer> row = new ArrayList<Integer>();
        for (int i = 0; i < shot.getWidth(); i++) {
            row.add(shot.getPixel(i, (int) y));
        }
        // Scans the screen's pixel row at the touch height and requires both picture colours plus
        // 0xff03a9f4 to appear in it.
        assertTrue(row.contains(0xff03a9f4) && row.contains(Color.RED) && row.contains(Color.BLUE));

        ViewGroup buttons = (ViewGroup) screen.getChildAt(1);
        assertEquals("Cancel", ((Button) buttons.getChildAt(0)).getText().toString());
        // The second button of the row confirms the crop; the first is Cancel, as checked above.
        buttons.getChildAt(1).performClick();
        answer(cropper);
        assertEquals(Collections.singletonList(clip.getPath()), unity.sentTo("OnPicCropOver"));
        Bitmap cropped = BitmapFactory.decodeFile(clip.getPath());
        // The clip is expected to be a 600×600 square that keeps red at x 50 and blue at x 500, so
        // it holds part of the source's left red strip.
        assertEquals(600, cropped.getWidth());
        assertEquals(600, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(50, 300));
        assertEquals(Color.BLUE, cropped.getPixel(500, 300));

        // Picking a file that does not exist still opens the crop screen, and the game is expected
        // to answer "error" as its second OnPicCropOver.
        answer(pickAndCrop(new File(storage, "gone.jpg"), clip));
        assertEquals("error", unity.sentTo("OnPicCropOver").get(1));
    }

    @Test
    public void cancelledCropTellsTheGameNothing() throws Exception {
        File source = new File(storage, "small.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File clip = new File(storage, "clip.png");
        Activity cropper = pickAndCrop(source, clip);
        ((ViewGroup) screen(cropper).getChildAt(1)).getChildAt(0).performClick();
        answer(cropper);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
        assertEquals(Collections.emptyList(), unity.sentTo("OnPicCropOver"));
        // A cancelled crop must not write the clip file.
        assertFalse(clip.exists());
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    /** As the game starts the crop and the user picks the file: the crop screen that comes up. */
    private Activity pickAndCrop(File picked, File clip) {
        game.PickAndCropPicture(clip.getPath());
        ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("image/*", pick.intent.getType());
        shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        return Robolectric.buildActivity(CropImageActivity.class, shadowOf(game).getNextStartedActivityForResult().intent).setup().get();
    }

    /** The crop screen's root: the picture view, then the row of Cancel and OK. */
    private static ViewGroup screen(Activity cropper) {
        // The activity's content frame holds one root, whose children are the picture view and the
        // button row.
        return (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The crop screen's answer reaches the game. */
    private void answer(Activity cropper) {
        assertTrue(cropper.isFinishing());
        // The cropper's own intent is passed so Robolectric can match it to the game's pending
        // request; the result goes back with no data intent, only the result code.
        shadowOf(game).receiveResult(cropper.getIntent(), shadowOf(cropper).getResultCode(), null);
    }
}
