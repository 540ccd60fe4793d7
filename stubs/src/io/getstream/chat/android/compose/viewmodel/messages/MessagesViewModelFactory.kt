// Stand-in for the Stream Chat SDK v6 Compose UI (not served on Maven Central in a form that runs
// here): what MessagesScreen shows: the channel (by cid "type:id") and the client.
package io.getstream.chat.android.compose.viewmodel.messages

import android.content.Context
import io.getstream.chat.android.client.ChatClient

class MessagesViewModelFactory(
    val context: Context,
    val channelId: String,
    val client: ChatClient = ChatClient.instance(),
)
