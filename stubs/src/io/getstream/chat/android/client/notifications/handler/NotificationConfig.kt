// Stand-in for the Stream Chat SDK v6 (not served on Maven Central in a form that runs here): push
// settings of ChatClient.
package io.getstream.chat.android.client.notifications.handler

import io.getstream.android.push.PushDeviceGenerator

data class NotificationConfig(
    val pushNotificationsEnabled: Boolean = true,
    val pushDeviceGenerators: List<PushDeviceGenerator> = emptyList(),
)
