/*
 * Runs the whole program as one Robolectric test. It launches the activity through GameHost with a
 * launch URI, then starts local servers on ports taken from the SDK config and from manifest
 * meta-data. After that it makes the calls the game would make, finding each bridge by class and
 * method name through reflection, and prints every returned answer as a game line.
 */
package com.tencent.dressup;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.fenvitix.api.config.INTLConfig;
import com.tencent.vmp.DeviceClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;

import localhost.CloudControlServer;
import localhost.CustomerServer;
import localhost.TicketServer;
import localhost.TwitterLoginPage;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start (see README): launches DGMMainActivity under Robolectric, then plays the
 * game's part, calling Java bridges by class and method name as the game's C# does through
 * AndroidJavaClass and AndroidJavaObject. The Unity stand-in prints what the game is told.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceClock.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        // Launching comes first because the activity is read back from UnityPlayer.currentActivity
        // further down.
        GameHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("dressup://open?from=start")));
        System.out.println("DGMMainActivity started");
        // the local server stand-ins, where the config points the game
        TwitterLoginPage.start(URI.create(INTLConfig.getConfig("TWITTER_WEB_LOGIN_URL", "")).getPort());
        // Only each configured URL's port is used. An empty or missing setting gives
        // URI.create("") and therefore port -1.
        CustomerServer.start(new File("stubs/data/customer"), URI.create(INTLConfig.getConfig("CUSTOMER_SERVER_URL", "")).getPort(),
                URI.create(INTLConfig.getConfig("CUSTOMER_SOCKET_URL", "")).getPort());

        // Reached by reflection, as the game's side would reach it, rather than through the
        // ActivityController GameHost returns.
        Activity activity = (Activity) Class.forName("com.unity3d.player.UnityPlayer").getField("currentActivity").get(null);
        Bundle settings = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // These two ports come from the application's manifest meta-data, not the SDK config. A
        // missing key makes getString return null, and URI.create then throws.
        TicketServer.start(URI.create(settings.getString("com.tencent.gatherer.SERVER_URL")).getPort());
        CloudControlServer.start(new File("stubs/data/vmp"), URI.create(settings.getString("com.tencent.vmp.CONFIG_SERVER")).getPort());

        // the game's side
        callStatic("com.tencent.dressup.PluginsMain", "Init");
        game("PluginsMain.GetNetworkState", callStatic("com.tencent.dressup.PluginsMain", "GetNetworkState"));
        game("CAndroidCenter.GetSystemVersion", callStatic("com.tencent.dressup.CAndroidCenter", "GetSystemVersion"));
        game("GetNotchInfo", call(activity, "GetNotchInfo"));
        callStatic("com.tencent.dressup.DGMMainActivity", "NeedLogin", "Facebook");
        // newInstance needs a public no-argument constructor on PerformanceAdjuster.
        Object adjuster = Class.forName("com.tencent.vmp.PerformanceAdjuster").newInstance();
        // Passes the activity, its package name and four strings, and prints what registration
        // returns.
        game("PerformanceAdjuster.registerCallBack", call(adjuster, "registerCallBack", activity, activity.getPackageName(),
                "QQ|1000|openid", "official", "yyyy-MM-dd HH:mm:ss"));
        game("PerformanceAdjuster.getSdkType", call(adjuster, "getSdkType"));

        // Request with code 7, grant, then deliver the result by hand, since grantPermissions
        // alone does not call onRequestPermissionsResult.
        call(activity, "RequestPhotoPermission", 7);
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(7, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        game("CheckPhotoPermission", call(activity, "CheckPhotoPermission"));
        // Drains posted main-thread work so anything the calls above queued runs before the test
        // ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Prints one line per call as game: call -> answer. A void method's invoke result is null, so
     * its answer prints as null.
     */
    private static void game(String call, Object answer) {
        System.out.println("game: " + call + " -> " + answer);
    }

    private static Object callStatic(String className, String method, Object... args) throws Exception {
        return invoke(Class.forName(className), null, method, args);
    }

    private static Object call(Object target, String method, Object... args) throws Exception {
        return invoke(target.getClass(), target, method, args);
    }

    /**
     * Picks the first public method, inherited ones included, whose name and parameter count
     * match. Types are not compared, so among overloads of equal arity whichever getMethods lists
     * first is used. Boxed arguments are unboxed by invoke, so 7 boxed as Integer fits an int
     * parameter.
     */
    private static Object invoke(Class<?> type, Object target, String name, Object[] args) throws Exception {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                return method.invoke(target, args);
            }
        }
        // Also reached for non-public bridges, since getMethods lists only public methods.
        throw new NoSuchMethodException(type.getName() + "." + name);
    }
}
