/*
 * Robolectric tests of BP3Activity. They check that it runs under CustomApplication, becomes
 * UnityPlayer.currentActivity and posts its create, resume and activity-result events to the bus.
 * They also check that android2Unity is forwarded to GameMain.Platform2Unity and how commands
 * given to fromUnity are handled. setUp starts StubServer and turns the privacy switch on before
 * building the activity, then waits for the privacy guide dialog.
 */
package com.milarel.bp3;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.fenmetix.libopensdk.bus.BusProvider;
import com.fenmetix.libopensdk.event.ActivityResultEvent;
import com.fenmetix.libopensdk.event.CreateEvent;
import com.fenmetix.libopensdk.event.ResumeEvent;
import com.fenmetix.libsupersdk.CustomApplication;
import com.squareup.otto.Subscribe;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import stubs.server.StubServer;
import stubs.server.SuperSdkApi;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class BP3ActivityTest {
    /**
     * Otto picks the handler by parameter type, so each of the three on overloads keeps only the
     * latest event of its type.
     */
    public static class Events {
        CreateEvent created;
        ResumeEvent resumed;
        ActivityResultEvent result;

        @Subscribe public void on(CreateEvent e) { created = e; }
        @Subscribe public void on(ResumeEvent e) { resumed = e; }
        @Subscribe public void on(ActivityResultEvent e) { result = e; }
    }

    private final Events events = new Events();
    private ActivityController<BP3Activity> controller;
    private BP3Activity activity;

    @Before
    public void setUp() throws Exception {
        StubServer.start(RuntimeEnvironment.getApplication());
        SuperSdkApi.privacySwitch = "true";
        // Registered before setup builds the activity, or the CreateEvent posted while the
        // activity is created would be missed.
        BusProvider.getInstance().register(events);
        controller = Robolectric.buildActivity(BP3Activity.class).setup();
        activity = controller.get();
        // the privacy guide's answer arrives before the test goes on
        Wait.until(() -> ShadowDialog.getLatestDialog() != null);
    }

    @After
    public void tearDown() {
        // Unregistered so that events from later tests do not reach this instance.
        BusProvider.getInstance().unregister(events);
        controller.pause().stop().destroy();
    }

    @Test
    public void startsFromManifestAndHandsItsLifeToTheBus() {
        assertTrue(activity.getApplication() instanceof CustomApplication);
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, events.created.getContext());
        assertSame(activity, events.resumed.getContext());

        Intent request = new Intent("test.PICK");
        Intent data = new Intent();
        activity.startActivityForResult(request, 7);
        // Delivers RESULT_OK for request code 7 as if the started activity had returned; the
        // activity must then pass it to the bus as an ActivityResultEvent.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        assertEquals(7, events.result.getRequestCode());
        assertEquals(Activity.RESULT_OK, events.result.getResultCode());
        assertSame(data, events.result.getIntent());
        assertSame(activity, events.result.getContext());
    }

    @Test
    public void android2UnitySendsToGameMain() {
        activity.android2Unity("x");
        // messages is not cleared in this class, so only the newest entry is checked.
        assertEquals("GameMain.Platform2Unity(x)", UnityPlayer.messages.get(UnityPlayer.messages.size() - 1));
    }

    @Test
    public void restartApplicationRelaunchesAndFinishes() {
        // A restart must finish this activity, start a new BP3Activity with
        // FLAG_ACTIVITY_CLEAR_TOP and kill the process; the kill is awaited because it may come
        // after this call returns.
        activity.fromUnity("restartApplication");
        assertTrue(activity.isFinishing());
        // Robolectric's killProcess only records the pid
        Wait.until(() -> ShadowProcess.wasKilled(Process.myPid()));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BP3Activity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void copyToClipAndEmptyChangeNothing() {
        int sent = UnityPlayer.messages.size();
        activity.fromUnity("copyToClip:abc");
        activity.fromUnity("");
        // Idling runs any work that the two commands posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(sent, UnityPlayer.messages.size());
    }
}
