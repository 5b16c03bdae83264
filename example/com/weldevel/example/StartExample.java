/*
 * Drives the app end to end in one Robolectric test. It starts the stub server, builds BP3Activity
 * through its lifecycle, and then makes the game side's calls one after another. Each call that
 * answers asynchronously is followed by waitForMessage, so the next step starts only after the
 * reply reached UnityPlayer.messages. Shared static state links the steps: StubServer.filesDir,
 * StoreProvider.folder and the service binding are set before the calls that reach the server, the
 * store and the download service.
 */
package com.weldevel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import com.fx.download.DownloadService;
import com.fx.download.UnityBridge;
import com.milarel.bp3.BP3Activity;
import com.unity3d.player.UnityPlayer;
import com.weldevel.plugin.dispath.DispatchUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.StubServer;
import stubs.vendor.StoreProvider;
import stubs.vendor.XiaomiStore;
import testsupport.Wait;

/**
 * The start: Robolectric, the app's Android host, starts CustomApplication and BP3Activity from the
 * manifest with the stand-in server running; then this does Unity's part, the calls Unity's scripts
 * make, and every message sent to Unity is printed (by the Unity stand-in) as "Unity <- ...".
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The returned base address is later joined directly with "files/patch.bin", with no
        // separator added between them.
        String server = StubServer.start(app);
        // setup() runs create, start, postCreate, resume and visible, so the activity is resumed
        // before it is compared with UnityPlayer.currentActivity.
        BP3Activity activity = Robolectric.buildActivity(BP3Activity.class).setup().get();
        System.out.println("Started " + app.getClass().getName() + " and " + activity.getClass().getName()
                + "; UnityPlayer.currentActivity is it: " + (UnityPlayer.currentActivity == activity));

        activity.android2Unity("hello from Android");
        activity.fromUnity("copyToClip:hello");

        // The host's part: the service that bindService reaches, a file on the server and the store's files.
        Intent intent = new Intent(app, DownloadService.class);
        // Robolectric starts no real service. The service is built and created here, and its
        // onBind result is what a bindService for DownloadService receives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.buildService(DownloadService.class, intent).create().get().onBind(intent));
        StubServer.filesDir = Files.createTempDirectory("served").toFile();
        // 256 * 1024 = 262144 zero bytes, served under files/patch.bin.
        Files.write(new File(StubServer.filesDir, "patch.bin").toPath(), new byte[256 * 1024]);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StoreProvider.folder = Files.createTempDirectory("store").toFile();
        // "first|" and "second" are 6 UTF-8 bytes each, which the size array {6, 6} below matches.
        Files.write(new File(StoreProvider.folder, "a.pak").toPath(), "first|".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(StoreProvider.folder, "b.pak").toPath(), "second".getBytes(StandardCharsets.UTF_8));
        // Registers the store provider under its AUTHORITY constant, so resolver calls on that
        // authority reach it.
        Robolectric.buildContentProvider(XiaomiStore.class).create(XiaomiStore.AUTHORITY);

        // Unity's calls.
        UnityBridge.SetNeedNotification(true);
        UnityBridge.SetLimitSpeed(0);
        UnityBridge.Download(new File(app.getFilesDir(), "patch.bin").getPath(), server + "files/patch.bin");
        waitForMessage("GameMain.DownloadOver(");

        File dest = new File(app.getFilesDir(), "res");
        dest.mkdirs();
        // The three arrays are parallel, each in the order a.pak then b.pak: names, MD5 hashes
        // computed from the files just written, and sizes.
        DispatchUtils.TryFindResourceAndCopy(app, DispatchUtils.XIAOMI, dest.getPath(), "all.pak",
                new String[]{"a.pak", "b.pak"},
                new String[]{StoreProvider.md5(new File(StoreProvider.folder, "a.pak")),
                        StoreProvider.md5(new File(StoreProvider.folder, "b.pak"))}, false, new long[]{6, 6});
        waitForMessage("PlatformSDKCallBack.GetDispatchResResult(");
        // A second call with another channel value and empty arrays; no message is awaited for it.
        DispatchUtils.TryFindResourceAndCopy(app, "AND9999", dest.getPath(), "all.pak", new String[0], new String[0], false, new long[0]);

        activity.fromUnity("restartApplication");
        System.out.println("Restart finished the activity: " + activity.isFinishing() + ", messages sent to Unity: " + UnityPlayer.messages.size());
    }

    /**
     * Every message collected so far is checked, so a message that arrived before the wait began
     * also ends it.
     */
    private static void waitForMessage(String prefix) {
        Wait.until(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith(prefix)));
    }
}
