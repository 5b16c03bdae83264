/*
 * Robolectric tests of the push service: a message is passed to onMessageReceived, and the
 * notification manager's shadow is read for what was posted. receive asserts that exactly one
 * notification is present and returns the one with id 110, so a second push must replace the first
 * rather than add to it. push builds a bundle with the gcm.n keys under which Firebase carries a
 * notification's title and body; a bundle without them is a data-only message.
 */
package com.fenmetix.supersdk.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessingTest {
    private final MyFirebaseMessing service = Robolectric.buildService(MyFirebaseMessing.class).create().get();

    private Notification receive(Bundle data) {
        service.onMessageReceived(new RemoteMessage(data));
        // The application's notification manager, where the service posts.
        NotificationManager manager = (NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getNotification(110);
    }

    private static Bundle push(String title, String body) {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", title);
        data.putString("gcm.n.body", body);
        return data;
    }

    private static String extra(Notification n, String key) {
        CharSequence value = n.extras.getCharSequence(key);
        // The extras may lack the key, which gives null.
        return value == null ? null : value.toString();
    }

    @Test
    public void pushIsShownAsNotification110AndANextOneReplacesIt() {
        Notification shown = receive(push("Guild war", "Starts at 20:00"));
        assertEquals("Guild war", extra(shown, Notification.EXTRA_TITLE));
        assertEquals("Starts at 20:00", extra(shown, Notification.EXTRA_TEXT));
        assertEquals("GAME_PUSH", shown.getChannelId());

        shown = receive(push("Maintenance", "Tonight"));
        assertEquals("Maintenance", extra(shown, Notification.EXTRA_TITLE));
    }

    @Test
    public void dataOnlyMessageLeavesTheShownPushInPlace() {
        receive(push("Guild war", "Starts at 20:00"));
        Bundle data = new Bundle();
        data.putString("level", "3");
        Notification shown = receive(data);
        // The data-only message posts nothing, so the earlier push stays with its text.
        assertEquals("Guild war", extra(shown, Notification.EXTRA_TITLE));
        assertEquals("Starts at 20:00", extra(shown, Notification.EXTRA_TEXT));
    }
}
