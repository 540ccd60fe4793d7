// Stand-in for the Stream Chat SDK v6 (not served on Maven Central in a form that runs here): shows
// a chat message as a notification.
package io.getstream.chat.android.client.notifications.handler

import io.getstream.chat.android.models.Channel
import io.getstream.chat.android.models.Message

interface NotificationHandler {
    fun showNotification(channel: Channel, message: Message)
}
