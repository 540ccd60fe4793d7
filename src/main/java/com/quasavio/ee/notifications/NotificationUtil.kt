/*
 * Builds and posts the app's system notifications on a single default channel. postNotification
 * first makes sure the channel exists, then checks the notification permission and the content. It
 * then builds a notification that opens MainActivity unless a PendingIntent is given, and posts it
 * under a fresh id. The singleton holds the shared state: a counter that gives each post its own
 * id, and a flag that keeps the channel from being created twice in one process.
 */
package com.quasavio.ee.notifications

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.quasavio.ee.R
import com.quasavio.ee.core_ui.util.hasPermission
import com.quasavio.ee.presentation.activity.MainActivity
import com.quasavio.ee.ui.common.Colors

object NotificationUtil {

    /**
     * This counter is pre-incremented before each post, so the first notification gets id 3 and
     * each later one the next integer, which means new posts add to earlier ones instead of
     * replacing them.
     */
    private var notificationId: Int = 2
    /**
     * The flag lives only in memory, so it resets when the process restarts, and the channel is
     * created again after that.
     */
    private var defaultChannelCreated = false

    fun areNotificationsEnabled(context: Context): Boolean {
        val notificationManager = NotificationManagerCompat.from(context)

        return notificationManager.areNotificationsEnabled()
    }

    /**
     * Called once to create the default notifications channel
     */
    fun createDefaultChannel(context: Context) {
        // Notification channels exist only from Android 8.0 (API 26), so on older versions nothing
        // is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!defaultChannelCreated) {
                val channelId = context.getString(
                    R.string.default_notification_channel_id
                )
                val notificationChannel = NotificationChannel(
                    channelId,
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_HIGH
                )
                // The channel uses the default notification sound with default audio attributes;
                // the system fixes a channel's sound and importance once the channel exists.
                notificationChannel.setSound(
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                    AudioAttributes.Builder().build(),
                )
                notificationChannel.enableLights(true)
                notificationChannel.enableVibration(true)
                NotificationManagerCompat.from(context).createNotificationChannel(notificationChannel)
                defaultChannelCreated = true
            }
        }
    }

    /**
     * The lint check is suppressed because the permission is checked through
     * isPostNotificationsPermissionGranted, which lint cannot follow.
     */
    @SuppressLint("MissingPermission")
    fun postNotification(
        context: Context,
        title: String?,
        body: String?,
        pendingIntent: PendingIntent? = null
    ) {
        createDefaultChannel(context)
        if (!isPostNotificationsPermissionGranted(context)) return
        // There is nothing to show when both are null; a null title alone falls back to the app
        // name below.
        if (title == null && body == null) {
            return
        }
        val intent = Intent.makeMainActivity(
            ComponentName(context, MainActivity::class.java)
        ).apply {
            // CLEAR_TOP brings an existing MainActivity to the front by closing activities above
            // it instead of stacking a new one.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // A caller's PendingIntent replaces the default one; the default uses request code 0, so
        // repeated calls resolve to the same PendingIntent for this equal intent.
        val resolvedPendingIntent = pendingIntent
            ?: PendingIntent.getActivity(
                context,
                0, /* Request code */
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
        val channelId: String = context.getString(R.string.default_notification_channel_id)
        val notification: Notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(Colors.BRAND_RED)
            .setContentTitle(title ?: context.getString(R.string.app_name))
            .setContentText(body)
            .setAutoCancel(true) /* Dismiss the notification */
            .setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            ) /* Set sound for the notification */
            .setContentIntent(resolvedPendingIntent)
            .build()

        if (!isPostNotificationsPermissionGranted(context)) return
        NotificationManagerCompat.from(context).notify(++notificationId, notification)
    }

    /**
     * Below Android 13, posting needs no runtime permission, so it counts as granted.
     */
    private fun isPostNotificationsPermissionGranted(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.hasPermission(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            true
        }
    }
}
