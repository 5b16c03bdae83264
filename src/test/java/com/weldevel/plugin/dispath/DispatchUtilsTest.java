package com.weldevel.plugin.dispath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.vendor.HuaweiStore;
import stubs.vendor.OppoStore;
import stubs.vendor.StoreProvider;
import stubs.vendor.VivoStore;
import stubs.vendor.XiaomiStore;
import testsupport.Wait;

/** DispatchUtils.TryFindResourceAndCopy as Unity calls it, against the stores' stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DispatchUtilsTest {
    /**
     * Prefix of the result message; result() strips it along with the closing parenthesis.
     */
    private static final String RESULT = "PlatformSDKCallBack.GetDispatchResResult(";
    private final Context context = RuntimeEnvironment.getApplication();
    private File dest;
    private File[] res;
    private String[] md5s;

    @Before
    public void setUp() throws Exception {
        // Marks external storage as mounted so that the store folder under it can be created and
        // used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The stores' folder is also where HUAWEI's file copy looks.
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/gameresource/com.weldevel.blr.huawei");
        folder.mkdirs();
        StoreProvider.folder = folder;
        res = new File[]{new File(folder, "a.pak"), new File(folder, "b.pak")};
        Files.write(res[0].toPath(), "first|".getBytes(StandardCharsets.UTF_8));
        Files.write(res[1].toPath(), "second".getBytes(StandardCharsets.UTF_8));
        md5s = new String[]{StoreProvider.md5(res[0]), StoreProvider.md5(res[1])};
        dest = new File(context.getFilesDir(), "res");
        dest.mkdirs();
    }

    /**
     * create(authority) registers the provider so that content resolver calls for that authority
     * reach it; the instance is returned so a test can read what it was told.
     */
    private static <T extends ContentProvider> T register(Class<T> store, String authority) {
        return Robolectric.buildContentProvider(store).create(authority).get();
    }

    /**
     * Installs a fake com.huawei.appmarket with the given versionCode; the tests show 120101302
     * leading to CopyTaskByUrl and 120101301 leading to CopyTaskByFile.
     */
    private void market(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.huawei.appmarket";
        info.versionCode = versionCode;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /** Runs a dispatch and returns the code it sends to Unity's GetDispatchResResult. */
    private String dispatch(String channel, boolean forceFileCopy, String... md5) {
        UnityPlayer.messages.clear();
        // The sizes 6 and 6 are the byte lengths of first| and second.
        DispatchUtils.TryFindResourceAndCopy(context, channel, dest.getPath(), "all.pak",
                new String[]{"a.pak", "b.pak"}, md5, forceFileCopy, new long[]{6, 6});
        Wait.until(() -> result() != null);
        return result();
    }

    private static String result() {
        // Iterating a synchronizedList needs the list's own lock, because other threads may add
        // messages meanwhile.
        synchronized (UnityPlayer.messages) {
            for (String m : UnityPlayer.messages) {
                if (m.startsWith(RESULT)) {
                    // For example, PlatformSDKCallBack.GetDispatchResResult(-1###channel Error)
                    // gives -1###channel Error.
                    return m.substring(RESULT.length(), m.length() - 1);
                }
            }
        }
        return null;
    }

    private String copied() throws Exception {
        return new String(Files.readAllBytes(new File(dest, "all.pak").toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void huaweiCopiesThroughStoreFromLimitElseFromDownloadFolder() throws Exception {
        HuaweiStore store = register(HuaweiStore.class, HuaweiStore.AUTHORITY);
        market(120101302);
        assertEquals("0###CopyTaskByUrl success " + dest, dispatch(DispatchUtils.HUAWEI, false, md5s));
        assertEquals("first|second", copied());
        // Reporting the end to HUAWEI makes the store record BEGIN, END and an update result of 0,
        // in that order.
        DispatchUtils.NotifyDispatchOver(context, DispatchUtils.HUAWEI, true);
        assertEquals(Arrays.asList("submitResAction:BEGIN", "submitResAction:END", "submitUpdateResult:0"),
                store.submitted);

        // all.pak is deleted before each rerun so that copied() reads only the new copy.
        new File(dest, "all.pak").delete();
        // Setting forceFileCopy to true switches to the file copy even with the newer market
        // installed.
        assertEquals("0###CopyTaskByFile success ", dispatch(DispatchUtils.HUAWEI, true, md5s));
        assertEquals("first|second", copied());
        // With the older market installed, the file copy is chosen without forcing.
        market(120101301);
        new File(dest, "all.pak").delete();
        assertEquals("0###CopyTaskByFile success ", dispatch(DispatchUtils.HUAWEI, false, md5s));
        assertEquals("first|second", copied());
    }

    @Test
    public void oppoCopiesTheFileOfTheFirstMd5AndTellsTheStore() throws Exception {
        OppoStore store = register(OppoStore.class, OppoStore.AUTHORITY);
        register(OppoStore.Files.class, OppoStore.FILES);
        assertEquals("0###CopyTaskByResolver success ", dispatch(DispatchUtils.OPPO, false, md5s));
        // Only a.pak, the file of md5s[0], is copied, and the store receives that md5 with result
        // true as JSON.
        assertEquals("first|", copied());
        JSONObject told = new JSONObject(store.submitted.get(0));
        assertEquals(md5s[0], told.getString("md5"));
        assertTrue(told.getBoolean("result"));
    }

    /** XIAOMI and VIVO copy every file the store lists; the store then deletes its copies. */
    private void copiesListedFilesAndStoreFinishes(String channel) throws Exception {
        assertEquals("0###CopyTaskByUrl success " + dest, dispatch(channel, false, md5s));
        assertEquals("first|second", copied());
        // The store's folder is empty afterwards, which shows the store has deleted its copies.
        assertEquals(0, StoreProvider.folder.list().length);
    }

    @Test
    public void xiaomiCopiesListedFiles() throws Exception {
        register(XiaomiStore.class, XiaomiStore.AUTHORITY);
        copiesListedFilesAndStoreFinishes(DispatchUtils.XIAOMI);
    }

    @Test
    public void vivoCopiesListedFiles() throws Exception {
        register(VivoStore.class, VivoStore.AUTHORITY);
        copiesListedFilesAndStoreFinishes(DispatchUtils.VIVO);
    }

    @Test
    public void unknownChannelAndMissingSourceFail() {
        // An unknown channel fails with -1 before any store is asked.
        assertEquals("-1###channel Error", dispatch("AND9999", false, md5s));
        market(120101302);
        // no store app to list the files
        assertTrue(dispatch(DispatchUtils.HUAWEI, false, md5s).startsWith("Java Exception"));
        register(HuaweiStore.class, HuaweiStore.AUTHORITY);
        // With b.pak gone, the forced file copy fails with 101.
        res[1].delete();
        assertEquals("101###CopyTaskByFile fail ", dispatch(DispatchUtils.HUAWEI, true, md5s));
    }

    @Test
    public void storeRefusalsStopBeforeAnyCopy() {
        // The OPPO store reports that it does not support dispatch, which gives -2.
        register(OppoStore.class, OppoStore.AUTHORITY).supported = false;
        assertEquals("-2###Oppo not support Dispatch", dispatch(DispatchUtils.OPPO, false, md5s));
        register(VivoStore.class, VivoStore.AUTHORITY);
        // Passing 0 as the second hash makes VIVO fail with -3, and the message names md5s[1], the
        // hash of the real b.pak; neither refusal writes all.pak.
        assertEquals("-3###Vivo Md5 check failed! md5 : " + md5s[1], dispatch(DispatchUtils.VIVO, false, md5s[0], "0"));
        assertFalse(new File(dest, "all.pak").exists());
    }
}
