/*
 * Exercises DGMMainActivity under Robolectric. Each test drives the activity through its
 * lifecycle, calls its bridge methods directly, and checks the results in two places: Robolectric
 * shadows, and the UnityMessages rule, which reads back every message the game was sent. Most
 * tests build the activity with start(). The permission-result test uses GameHost.launch instead.
 * The headset test keeps its ActivityController so it can destroy the activity and check that
 * later broadcasts stop being forwarded. Dialog tests go through clickOk, which drains the main
 * looper around the button press.
 */
package com.tencent.dressup;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The host activity and the bridges the game calls on it. */
@RunWith(RobolectricTestRunner.class)
public class DGMMainActivityTest {
    /**
     * Captures System.out for each test and restores it afterwards, so sentTo counts only messages
     * printed while this test ran.
     */
    @Rule
    public UnityMessages unity = new UnityMessages();

    /**
     * Runs create, start, resume and visible through setup() with no launch intent. Unlike
     * GameHost.launch, it grants no permission and creates no content provider first.
     */
    private DGMMainActivity start() {
        return Robolectric.buildActivity(DGMMainActivity.class).setup().get();
    }

    @Test
    public void startShowsTheUnityPlayerAndForwardsTheLaunchQuery() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("dressup://open?room=7&from=share"));
        DGMMainActivity activity = Robolectric.buildActivity(DGMMainActivity.class, launch).create().start().resume().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // UnityPlayer.currentActivity is static, and GameStart reads the activity back from it by
        // reflection.
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals(Collections.singletonList("room=7&from=share"), unity.sentTo("TestHttpReq"));
    }

    @Test
    public void permissionRequestsAndTheirResultReachTheGame() {
        // Launched as GameStart launches it: INTERNET is granted and the Firebase init provider is
        // created before the activity.
        DGMMainActivity activity = GameHost.launch();
        assertFalse(activity.CheckPhotoPermission());
        // The game's request code is passed to Android unchanged, and the same 7 is echoed back to
        // the game when the result arrives.
        activity.RequestPhotoPermission(7);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // grantPermissions only changes the permission state, so the result callback is invoked
        // directly. The grant is what turns CheckPhotoPermission true.
        activity.onRequestPermissionsResult(7, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Collections.singletonList("7"), unity.sentTo("OnAndroidRequestPermissionCallback"));
        assertTrue(activity.CheckPhotoPermission());
        // The same result is also recorded in OBBWrapper's static flag.
        assertTrue(OBBWrapper.mRequestPermissionDone);
    }

    @Test
    public void permissionChecksAnswerTheDevicesState() {
        DGMMainActivity activity = start();
        assertFalse(activity.CheckCameraPermission());
        assertFalse(activity.CheckShouldShowPhotoPermission());
        assertFalse(activity.CheckSdCardPermission());
        // By this point the last permission request recorded for the activity carries request code
        // 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(activity.CheckCameraPermission());
        assertTrue(activity.CheckSdCardPermission());
        // Once CAMERA is granted, the generic check and isCameraAuth agree with
        // CheckCameraPermission.
        assertTrue(activity.CheckPermission(Manifest.permission.CAMERA));
        assertTrue(activity.isCameraAuth());
        // No location permission was granted, so this stays false even with camera and storage
        // granted.
        assertFalse(activity.CheckGpsPermission());

        LocationManager location = activity.getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(activity.CheckGpsOpen());
        // Turning on only the network provider is enough for CheckGpsOpen to answer true.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertTrue(activity.CheckGpsOpen());
    }

    @Test
    public void settingsDialogsOpenTheirPages() {
        DGMMainActivity activity = start();
        // The last argument is the settings action that the OK button starts.
        activity.ShowJumpDialog("Wi-Fi", "Turn it on", "OK", "Cancel", Settings.ACTION_WIFI_SETTINGS);
        clickOk();
        // getNextStartedActivity consumes the queued intent, so each check sees only the intent
        // its own click started.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        activity.ShowJumpToLocationDialog("GPS", "Turn it on", "OK", "Cancel");
        clickOk();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        activity.ShowJumpToPermissionDialog("Permission", "Allow it", "OK", "Cancel");
        clickOk();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details page is addressed by a package: URI built from the app's own package name.
        assertEquals("package:com.tencent.dressup", details.getDataString());

        activity.JumpToAppSetPage();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The argument is a vendor name chosen by the game. For this one, the activity starts that
        // vendor's permission editor action, with the package passed as extra_pkgname, rather than
        // a standard Settings action.
        activity.GotoSetPageByMobileName("Xiaomi");
        Intent miui = shadowOf(activity).getNextStartedActivity();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", miui.getAction());
        assertEquals("com.tencent.dressup", miui.getStringExtra("extra_pkgname"));
    }

    @Test
    public void permissionPageOnAVendorsDeviceIsTheVendors() {
        // Build.MANUFACTURER decides what GoToSetting opens. This value selects an explicit
        // permission-manager component, with the package passed as packageName.
        ShadowBuild.setManufacturer("HUAWEI");
        DGMMainActivity activity = start();
        JumpPermissionManagement.GoToSetting(activity);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.huawei.permissionmanager.ui.MainActivity", page.getComponent().getClassName());
        assertEquals("com.tencent.dressup", page.getStringExtra("packageName"));
    }

    private static void clickOk() {
        // The first idle lets the dialog finish showing so getLatestDialog returns it. The second
        // runs the click's posted handler work so the started intent is recorded before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void headsetChangesReachTheGame() {
        ActivityController<DGMMainActivity> controller = Robolectric.buildActivity(DGMMainActivity.class).setup();
        DGMMainActivity activity = controller.get();
        // A fresh device reports no headset. Setting the wired flag on AudioManager is enough to
        // flip the refresh to true.
        assertFalse(activity.RefreshHeadSetState());
        activity.getSystemService(AudioManager.class).setWiredHeadsetOn(true);
        assertTrue(activity.RefreshHeadSetState());

        // Broadcasts reach the activity's receivers only when the main looper idles. Each plug or
        // Bluetooth change should forward 1 for connected and 0 for disconnected, in arrival
        // order.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        activity.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        activity.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("1", "0", "1", "0"), unity.sentTo("UpdateHeadSetState"));

        // After destroy, a further plug broadcast must add nothing, so the count stays at 4.
        controller.pause().stop().destroy();
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, unity.sentTo("UpdateHeadSetState").size());
    }

    @Test
    public void relaysAndNotchInfoReachTheGame() {
        DGMMainActivity activity = start();
        // Static relays: NeedLogin sends its argument to the game's NeedLogin method, and
        // SendJsonToUnity sends the JSON to the method name it is given.
        DGMMainActivity.NeedLogin("Facebook");
        DGMMainActivity.SendJsonToUnity("OnShare", "{\"ok\":1}");
        assertEquals(Collections.singletonList("Facebook"), unity.sentTo("NeedLogin"));
        assertEquals(Collections.singletonList("{\"ok\":1}"), unity.sentTo("OnShare"));
        assertEquals("false_0", activity.GetNotchInfo());
        // The Robolectric SDK used here is at least API 28, and GetSystemVersion reports it.
        assertTrue(CAndroidCenter.GetSystemVersion() >= 28);
    }

    @Test
    public void transparentActivityBouncesBackAfterHalfASecond() throws InterruptedException {
        DGMMainActivity activity = start();
        // This only queues an explicit intent. Robolectric does not launch started activities, so
        // TransparentActivity is built from that intent by hand.
        activity.startTransparentActivity();
        Intent bounce = shadowOf(activity).getNextStartedActivity();
        assertEquals(TransparentActivity.class.getName(), bounce.getComponent().getClassName());

        TransparentActivity transparent = Robolectric.buildActivity(TransparentActivity.class, bounce).setup().get();
        assertFalse(transparent.isFinishing());
        // Waits 700 ms of real time, past the half-second delay, then runs due main-looper work
        // without advancing the looper's clock. After that the activity must be finishing.
        Thread.sleep(700);
        ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS);
        assertTrue(transparent.isFinishing());
    }

    @Test
    public void obbMountWithoutAnObbReportsItAndGivesNoPaths() {
        DGMMainActivity activity = start();
        // The tip given under the OBBError key is the message the alert shows later, when mounting
        // fails.
        OBBWrapper.PassTipFromUnity(OBBWrapper.AlterKey.OBBError, "Resources missing");
        OBBWrapper obb = activity.GetOBBWrapper();
        assertTrue(activity.IsUseOBB());
        // GetStat gives the mount state, then whether its context and storage manager are set:
        // nothing is mounted, but both are present.
        assertEquals("false mContext:true mStorageManagertrue", obb.GetStat());
        // The app has no OBB file, so mounting fails and each lookup below answers null or false.
        assertFalse(obb.InitOBBMount());
        assertNull(obb.GetOBBOBBMountRoot());
        assertNull(obb.GetAssetOBBAccessPath("Data/a.bundle", true));
        assertFalse(obb.IsAssetInOBB("Data/a.bundle", true));
        assertEquals("Resources missing", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
