package com.tencent.vmp;

import android.content.pm.PackageManager;

import com.tencent.dressup.DGMMainActivity;
import com.tencent.dressup.GameHost;

import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import localhost.CloudControlServer;

import static org.junit.Assert.assertTrue;

/** A PerformanceAdjuster as the game makes it, on a device of that maker, with the cloud-control stand-in. */
public class Adjuster {
    public final DGMMainActivity game;
    public final PerformanceAdjuster adjuster = new PerformanceAdjuster();
    /** The qualities the game was told, oldest first. */
    public final List<String> qualities = Collections.synchronizedList(new ArrayList<String>());

    public Adjuster(String manufacturer) throws Exception {
        ShadowBuild.setManufacturer(manufacturer);
        game = GameHost.launch();
        String server = game.getPackageManager().getApplicationInfo(game.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.tencent.vmp.CONFIG_SERVER");
        CloudControlServer.start(new File("stubs/data/vmp"), URI.create(server).getPort());
    }

    public Adjuster register(String gamePackage) {
        return register(gamePackage, "official");
    }

    public Adjuster register(String gamePackage, String channel) {
        assertTrue(adjuster.registerCallBack(game, gamePackage, "QQ|1000|openid", channel, "yyyy-MM-dd HH:mm:ss", qualities::add));
        return this;
    }

    /** Waits for the quality changes, which may come on other threads. */
    public List<String> qualities(int count) throws InterruptedException {
        for (int i = 0; i < 200 && qualities.size() < count; i++) {
            Thread.sleep(10);
        }
        return qualities;
    }
}
