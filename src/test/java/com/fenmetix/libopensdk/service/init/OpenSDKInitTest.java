/*
 * Robolectric tests of how the open SDK init config fills the sign-in and pay-type repositories.
 * Each test either runs the real init against the stub server, or gives InitConfigRepository a
 * reply parsed by InitHandler, and then reads the repositories. The app meta-data decides which of
 * the listed auth types and pay platforms are kept, and the tests edit it through the package
 * manager shadow. tearDown sets the stub server's superLoginMode back to "false", so later tests
 * start with it off.
 */
package com.fenmetix.libopensdk.service.init;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.fenmetix.libopensdk.api.InitHandler;
import com.fenmetix.libopensdk.constant.ApiType;
import com.fenmetix.libopensdk.constant.UIPageType;
import com.fenmetix.libopensdk.model.PayTypeInfo;
import com.fenmetix.libopensdk.repository.InitConfigRepository;
import com.fenmetix.libopensdk.repository.PayTypeInfoRepository;
import com.fenmetix.libopensdk.repository.SignInRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import stubs.server.OpenSdkApi;
import stubs.server.StubServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class OpenSDKInitTest {
    private final InitConfigRepository repo = InitConfigRepository.INSTANCE;
    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        OpenSdkApi.superLoginMode = "false";
        controller.pause().stop().destroy();
    }

    // The init fetched from the server fills the repositories where the manifest says "true".
    @Test
    public void initKeepsTheTypesTheAppSwitchesOn() throws Exception {
        StubServer.start(activity);
        OpenSdkApi.superLoginMode = "true";
        // Clearing the config first means the wait below passes only once the init's own reply has
        // been stored.
        repo.setInitConfig(activity, null);
        OpenSDKInit.INSTANCE.init(activity);
        Wait.until(() -> repo.getCountryList() != null);

        assertEquals(Collections.singleton(UIPageType.GUEST), SignInRepository.INSTANCE.findAllKeys());
        assertEquals(Arrays.asList(ApiType.GOOGLE_PAY, ApiType.MY_CARD), payTypes());
        assertTrue(repo.getSuperLoginMode());
        // The MyCard timeout comes from the stub server's init reply, in milliseconds (24 hours).
        assertEquals(86400000L, repo.getMyCardConfig().getTimeout());
    }

    @Test
    public void typeListedButNotTrueInMetaDataIsDropped() {
        // Only the exact string "true" keeps a type, so both "false" and "no" drop it.
        metaData().putString("Facebook", "false");
        metaData().putString("PayPal", "no");
        setConfig("[\"Facebook\",\"Google\"]", "[\"PayPal\"]");

        assertFalse(SignInRepository.INSTANCE.findAllKeys().contains(UIPageType.FACEBOOK));
        assertFalse(SignInRepository.INSTANCE.findAllKeys().contains(UIPageType.GOOGLE));
        assertFalse(payTypes().contains(ApiType.PAY_PAL));
    }

    @Test
    public void namesWithoutABranchAreSkipped() {
        // Both names are switched on, so only the lack of a matching type can keep them out. The
        // counts are taken before the config is set so they can be compared afterwards.
        metaData().putString("Account", "true");
        metaData().putString("WeChat", "true");
        int signIns = SignInRepository.INSTANCE.findAll().size();
        int pays = payTypes().size();

        setConfig("[\"Account\"]", "[\"WeChat\"]");

        assertEquals(signIns, SignInRepository.INSTANCE.findAll().size());
        assertEquals(pays, payTypes().size());
    }

    // A failed init reply parses to no config, which clears the one before.
    @Test
    public void missingConfigLeavesNothingToRead() {
        // A good reply with one country and superLoginMode written as "TRUE" in capitals; the
        // first assert shows it still reads as on.
        repo.setInitConfig(activity, new InitHandler().handle("{\"status\":\"ok\",\"country\":[{\"code\":\"TW\"}],"
                + "\"init_map\":{\"android_auth_type\":{\"switch\":\"true\",\"superLoginMode\":\"TRUE\"}}}"));
        assertTrue(repo.getSuperLoginMode());

        repo.setInitConfig(activity, new InitHandler().handle("{\"status\":\"fail\",\"code\":1000}"));

        assertNull(repo.getCountryList());
        // After the fail reply, looking up index 0 gives null rather than throwing.
        assertNull(repo.getCountryByIndex(0));
        assertFalse(repo.getSuperLoginMode());
    }

    private void setConfig(String authTypes, String platforms) {
        // Builds a minimal "ok" reply with both switches on and the given JSON arrays as auth
        // types and pay platforms, then stores it as the config.
        repo.setInitConfig(activity, new InitHandler().handle("{\"status\":\"ok\",\"init_map\":{"
                + "\"android_auth_type\":{\"switch\":\"true\",\"auth_type\":" + authTypes + "},"
                + "\"android_pay_platform\":{\"switch\":\"true\",\"platform\":" + platforms + "}}}"));
    }

    // The installed package's meta-data (Robolectric resets it for each test).
    private Bundle metaData() {
        return shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
    }

    private java.util.List<ApiType> payTypes() {
        // Pay types in the repository's own order, so tests can compare them as lists.
        return PayTypeInfoRepository.INSTANCE.findAll().stream().map(PayTypeInfo::getApiType)
                .collect(Collectors.toList());
    }
}
