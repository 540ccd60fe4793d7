// Stand-in for the Stream Chat SDK v6 (not served on Maven Central in a form that runs here): the
// default notification handler, which posts one notification per channel whose tap opens the
// intent made by newMessageIntent (the app's launcher intent when none is given).
package io.getstream.chat.android.client.notifications.handler

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.Message

object NotificationHandlerFactory {
    private const val CHANNEL_ID = "stream_chat_messages"

    @JvmStatic
    fun createNotificationHandler(
        context: Context,
        newMessageIntent: ((message: Message, channel: Channel) -> Intent)? = null,
    ): NotificationHandler = object : NotificationHandler {
        override fun showNotification(channel: Channel, message: Message) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Chat messages", NotificationManager.IMPORTANCE_HIGH))
            }
            val intent = newMessageIntent?.invoke(message, channel)
                ?: context.packageManager.getLaunchIntentForPackage(context.packageName)
            val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder(context, CHANNEL_ID)
            } else {
                @Suppress("DEPRECATION")
                Notification.Builder(context)
            }
            builder
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.user.name.ifEmpty { channel.name.ifEmpty { channel.cid } })
                .setContentText(message.text)
                .setAutoCancel(true)
            if (intent != null) {
                builder.setContentIntent(
                    PendingIntent.getActivity(
                        context, channel.cid.hashCode(), intent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                    )
                )
            }
            // Each channel posts under its cid hash, so a newer message replaces the earlier one
            // with a single-message notification, unlike the SDK's default handler, which builds a
            // conversation-style notification.
            manager.notify(channel.cid.hashCode(), builder.build())
        }
    }
}
