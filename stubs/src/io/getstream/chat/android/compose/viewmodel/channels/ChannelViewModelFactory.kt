// Stand-in for the Stream Chat SDK v6 Compose UI (not served on Maven Central in a form that runs
// here): what ChannelsScreen lists: the client and the channel filter (null: the connected
// user's channels).
package io.getstream.chat.android.compose.viewmodel.channels

import io.getstream.chat.android.client.ChatClient
import io.getstream.chat.android.models.FilterObject

class ChannelViewModelFactory(
    val chatClient: ChatClient = ChatClient.instance(),
    val filters: FilterObject? = null,
)
