package com.fx.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import stubs.server.StubServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<UnityPlayerActivity> activity;
    private File saveDir;

    @Before
    public void setUp() throws Exception {
        // Each test has its own application, so the bridge binds again to this test's service.
        UnityBridge.downloadService = null;
        // Cleared so that awaitOver and the final isEmpty check see only the messages sent during
        // this test.
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Intent intent = new Intent(app, DownloadService.class);
        // Robolectric does not bind real services; this makes bindService for DownloadService hand
        // back the binder of a service created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.buildService(DownloadService.class, intent).create().get().onBind(intent));
        // start only builds the server the first time it is called, so later tests reuse it;
        // filesDir is then pointed at this test's folder for /files/ requests.
        StubServer.start(app);
        StubServer.filesDir = tmp.newFolder("served");
        saveDir = tmp.newFolder("saved");
    }

    @After
    public void tearDown() {
        // Cancel stops a running download, as the last test checks, so no download keeps writing
        // after its test ends.
        UnityBridge.Cancel();
        activity.pause().stop().destroy();
    }

    /**
     * Seeding Random with size makes the bytes the same for a given size; the returned array is
     * what the saved file must equal.
     */
    private byte[] serve(String name, int size) throws Exception {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        Files.write(new File(StubServer.filesDir, name).toPath(), data);
        return data;
    }

    /**
     * Every test passes a limit of 0 except the progress test, which passes 16 * 1024.
     */
    private String download(String name, String url, int limit) {
        String path = new File(saveDir, name).getPath();
        UnityBridge.SetNeedNotification(true);
        UnityBridge.SetLimitSpeed(limit);
        UnityBridge.Download(path, url);
        return path;
    }

    private String served(String name) throws Exception {
        return StubServer.start(app) + "files/" + name;
    }

    private void awaitOver(String path, String state) {
        Wait.until(() -> UnityPlayer.messages.contains("GameMain.DownloadOver(" + path + "|" + state + ")"));
    }

    @Test
    public void downloadThroughUnityBridgeArrivesWhole() throws Exception {
        byte[] data = serve("pack.bin", 150_000);
        String path = download("pack.bin", served("pack.bin"), 0);
        awaitOver(path, "Success");
        assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void partialFileIsCompletedWithRangedRequest() throws Exception {
        byte[] data = serve("part.bin", 100_000);
        // The first 30,001 bytes already exist, so a whole file needs only the remaining 69,999;
        // StubServer answers a bytes=30001- Range with 206 and just those bytes.
        Files.write(new File(saveDir, "part.bin").toPath(), Arrays.copyOf(data, 30_001));
        String path = download("part.bin", served("part.bin"), 0);
        awaitOver(path, "Success");
        assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void partialFileIsWrittenAfreshWhenTheServerIgnoresRange() throws Exception {
        byte[] data = new byte[100_000];
        new Random(7).nextBytes(data);
        // This server ignores Range and always sends all 100,000 bytes with status 200, so the
        // test expects the 30,001 stale bytes to be replaced rather than followed by a full copy.
        HttpServer whole = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        whole.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        });
        whole.start();
        try {
            Files.write(new File(saveDir, "whole.bin").toPath(), Arrays.copyOf(data, 30_001));
            String path = download("whole.bin", "http://127.0.0.1:" + whole.getAddress().getPort() + "/whole.bin", 0);
            awaitOver(path, "Success");
            assertArrayEquals(data, Files.readAllBytes(new File(path).toPath()));
        } finally {
            whole.stop(0);
        }
    }

    @Test
    public void silentServerGivesNetErrorAndFailNotice() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there
        // when the download connects.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        String path = download("none.bin", "http://127.0.0.1:" + port + "/files/none.bin", 0);
        awaitOver(path, "NetError");
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(11111);
        assertEquals("Download failed", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void runningDownloadShowsProgressAndObeysPauseResumeCancel() throws Exception {
        // 2 << 20 is 2,097,152 bytes; together with the 16 * 1024 limit, the test relies on the
        // download still running through the pause, resume and cancel steps.
        byte[] data = serve("big.bin", 2 << 20);
        String path = download("big.bin", served("big.bin"), 16 * 1024);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The first tick only sets the speed baseline; a later one shows the measured rate.
        Wait.until(() -> {
            Notification n = shadowOf(nm).getNotification(11111);
            // Matches text such as 12% 16KB/S Time left:1min5s; the minutes part is optional.
            return n != null && String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))
                    .matches("\\d+% \\d+KB/S Time left:(\\d+min)?\\d+s");
        });

        UnityBridge.Pause();
        // The first sleep lets bytes already in flight land; the size read after it must then stay
        // the same through the second sleep.
        Thread.sleep(1200);
        long paused = UnityBridge.GetDownloadedSize();
        Thread.sleep(1200);
        assertEquals(paused, UnityBridge.GetDownloadedSize());

        UnityBridge.Resume();
        Wait.until(() -> UnityBridge.GetDownloadedSize() > paused);

        UnityBridge.Cancel();
        // Same pattern as for pause: let the cancel settle, then read the size it must keep.
        Thread.sleep(500);
        long cancelled = UnityBridge.GetDownloadedSize();
        Thread.sleep(1200);
        // Idles the main looper once more, so any work the cancel posted there has run before the
        // checks.
        Wait.until(() -> true);
        assertEquals(cancelled, UnityBridge.GetDownloadedSize());
        // A cancelled download leaves its partial file in place, with a length equal to the
        // reported size, and sends no DownloadOver or any other message.
        assertEquals(cancelled, new File(path).length());
        assertTrue(cancelled < data.length);
        assertTrue(UnityPlayer.messages.isEmpty());
    }
}
