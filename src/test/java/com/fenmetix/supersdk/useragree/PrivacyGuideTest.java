/*
 * Robolectric tests of the privacy guide shown when the game activity BP3Activity starts, and of
 * the full-screen policy window. The stub server's privacySwitch decides whether the guide is
 * asked for. Agreement is stored as privacyAgree in the SuperSDK preferences, and the open SDK
 * init runs after agreement or when the guide is skipped. setUp clears the init config, so
 * waitForInit passes only once a new init has run; each started activity is kept in started and
 * destroyed in tearDown, which also turns the switch back on.
 */
package com.fenmetix.supersdk.useragree;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenmetix.libopensdk.repository.InitConfigRepository;
import com.fenmetix.libsupersdk.util.AndroidUtil;
import com.fenmetix.supersdk.useragree.dialog.PolicyDialogFactory;
import com.fenmetix.supersdk.useragree.dialog.WindowType;
import com.fenmetix.supersdk.useragreed.R;
import com.milarel.bp3.BP3Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;
import stubs.server.SuperSdkApi;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class PrivacyGuideTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StubServer.start(app);
        SuperSdkApi.privacySwitch = "true";
        // no init config yet, so a run of the open SDK init shows
        InitConfigRepository.INSTANCE.setInitConfig(new Activity(), null);
    }

    @After
    public void tearDown() {
        SuperSdkApi.privacySwitch = "true";
        for (ActivityController<? extends Activity> c : started) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T start(Class<T> type) {
        // setup() takes the activity through create and resume, so its onCreate has already run.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        started.add(controller);
        return controller.get();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("SuperSDK", Context.MODE_PRIVATE);
    }

    private Dialog guide() {
        // Waits until some dialog has been shown, then checks that it is still showing.
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void waitForInit() {
        Wait.until(() -> InitConfigRepository.INSTANCE.getCountryList() != null);
    }

    private String policyUrl() {
        return AndroidUtil.getAppMetaData(app, "SERVER_URL") + "supersdk/policy";
    }

    @Test
    public void firstStartAsksAgreeGoesOnAndTheNextStartSkipsTheGuide() {
        start(BP3Activity.class);
        Dialog dialog = guide();
        WebView page = dialog.findViewById(R.id.user_agreed_webview);
        // The guide's web view loaded the policy address.
        assertEquals(policyUrl(), shadowOf(page).getLastLoadedUrl());

        dialog.findViewById(R.id.btn_user_agree).performClick();
        // Agreeing closes the guide and stores privacyAgree as true.
        assertFalse(dialog.isShowing());
        assertTrue(prefs().getBoolean("privacyAgree", false));
        waitForInit();

        // Clears the config again so the second start has to run its own init.
        InitConfigRepository.INSTANCE.setInitConfig(new Activity(), null);
        start(BP3Activity.class);
        waitForInit();
        // Only the first start's guide was ever shown; the stored agreement skips it the second
        // time.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void refuseEndsTheGame() {
        Activity game = start(BP3Activity.class);
        guide().findViewById(R.id.btn_user_refuse).performClick();
        // Refusal finishes the activity and stores no answer.
        assertTrue(game.isFinishing());
        assertFalse(prefs().contains("privacyAgree"));
    }

    @Test
    public void switchOffGoesStraightOnAndTheNextStartWithItOnAsks() {
        // With the switch off, no guide shows and no answer is stored, yet the init still runs.
        SuperSdkApi.privacySwitch = "false";
        start(BP3Activity.class);
        waitForInit();
        assertFalse(prefs().contains("privacyAgree"));
        assertNull(ShadowDialog.getLatestDialog());

        SuperSdkApi.privacySwitch = "true";
        // The switch, not a stored answer, decides what the next start does.
        start(BP3Activity.class);
        guide();
    }

    @Test
    public void noNetworkGoesStraightOnAndTheNextStartOnlineAsks() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network to restore later; a null active network reads as offline.
        NetworkInfo online = manager.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(manager);
        network.setActiveNetworkInfo(null);
        start(BP3Activity.class);
        // Offline, the guide is skipped without storing an answer.
        assertFalse(prefs().contains("privacyAgree"));
        waitForInit();
        assertNull(ShadowDialog.getLatestDialog());

        network.setActiveNetworkInfo(online);
        start(BP3Activity.class);
        guide();
    }

    @Test
    public void fullScreenShowsThePolicyAndBackCloses() {
        Activity activity = start(Activity.class);
        // Built directly through the factory, outside any game start.
        PolicyDialogFactory.INSTANCE.build(activity, new PrivacyPolicySelector(activity), WindowType.FULL_SCREEN).show();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        assertEquals(activity.getString(R.string.PRIVACY_GUIDE),
                ((TextView) page.findViewById(R.id.tv_agree_title)).getText().toString());
        assertEquals(policyUrl(), shadowOf((WebView) page.findViewById(R.id.user_agreed_full_webview)).getLastLoadedUrl());

        // The back icon closes the full-screen window.
        page.findViewById(R.id.iv_agree_back).performClick();
        assertFalse(page.isShowing());
    }

    /** A failed load of url, as the web view reports it. */
    private static void fail(WebView view, String url, boolean mainFrame) {
        // A proxy WebResourceRequest: getUrl gives url, and every other method answers mainFrame.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
        // Sends the error to the window's own web view client.
        shadowOf(view).getWebViewClient().onReceivedError(view, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_FAILED";
            }
        });
    }

    @Test
    public void fullScreenShowsTheLocalPageOnlyWhenThePageItselfFails() {
        Activity activity = start(Activity.class);
        String local = "file:///android_asset/policy.html";
        PolicyDialogFactory.INSTANCE.build(activity, new PolicySelector() {
            public String title() {
                return "Policy";
            }

            public String url() {
                return policyUrl();
            }

            public String localUrl() {
                return local;
            }
        }, WindowType.FULL_SCREEN).show();
        WebView view = ShadowDialog.getLatestDialog().findViewById(R.id.user_agreed_full_webview);
        // A failed sub-resource leaves the loaded page as it is.
        fail(view, policyUrl() + "/logo.png", false);
        assertEquals(policyUrl(), shadowOf(view).getLastLoadedUrl());
        // Only a failure of the main frame switches to the bundled page.
        fail(view, policyUrl(), true);
        assertEquals(local, shadowOf(view).getLastLoadedUrl());
    }
}
