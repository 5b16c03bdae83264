/*
 * Receives Firebase push messages and posts the title and body of each message's notification part
 * as a system notification. onMessageReceived pulls those two strings out, logs them and passes
 * them to setNotification. setNotification builds the notification and, on Android O and later,
 * registers the GAME_PUSH channel first. The companion constants supply the channel and
 * notification ids.
 */
package com.fenmetix.supersdk.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.fenmetix.libsupersdk.util.LogUtil
import com.fenmetix.supersdk.andFirebaseMessage.R

/**
 * Shows every received push that has a notification part as a system notification, whether or not
 * the app is in the foreground.
 */
class MyFirebaseMessing: FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // This is null for data-only messages, which show no notification.
        val notification = remoteMessage.notification ?: return
        val title = notification.title
        val content = notification.body

        // Title and body can each be null; they are logged and shown as they are.
        LogUtil.d("Firebase title: $title content: $content")

        setNotification(title, content)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }

    /**
     * A tap on the notification opens nothing because the content intent is null; auto-cancel only
     * removes it from the shade.
     */
    private fun setNotification(title: String?, content: String?) {

        val builder = Notification.Builder(this)
        builder.setContentTitle(title)
            .setContentText(content)
            .setContentIntent(null)
            .setSmallIcon(R.drawable.firebase_notification_icon)
            .setAutoCancel(true)

        // From Android O a notification needs a channel; this runs on every push, and the platform
        // keeps an existing channel with the same id, so only the first call creates it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(CHANNEL_ID)

            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
        }
        // Every push uses the fixed id 110, so a new push replaces the previous one if it is still
        // shown.
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, builder.build())
    }

    companion object {
        const val NOTIFICATION_ID = 110

        const val CHANNEL_ID = "GAME_PUSH"
        const val CHANNEL_NAME = "GAME_PUSH_NOTIFICATION"
    }
}
