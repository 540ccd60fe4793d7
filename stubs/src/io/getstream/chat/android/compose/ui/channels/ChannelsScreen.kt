// Stand-in for the Stream Chat SDK v6 Compose UI (not served on Maven Central in a form that runs
// here): the channel list of the in-memory ChatClient, newest message first, each row with the
// channel name, last message and unread count. A tap calls onChannelClick and onItemClick (both
// names exist across SDK releases); back calls onBackPressed.
package io.getstream.chat.android.compose.ui.channels

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Badge
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.getstream.chat.android.compose.viewmodel.channels.ChannelViewModelFactory
import io.getstream.chat.android.models.Channel

@Composable
fun ChannelsScreen(
    viewModelFactory: ChannelViewModelFactory = ChannelViewModelFactory(),
    isShowingHeader: Boolean = true,
    onChannelClick: (Channel) -> Unit = {},
    onItemClick: (Channel) -> Unit = {},
    onBackPressed: () -> Unit = {},
) {
    val channelsFlow = remember(viewModelFactory.chatClient, viewModelFactory.filters) {
        viewModelFactory.chatClient.observeChannels(viewModelFactory.filters)
    }
    // In this stub the list starts empty until the flow first emits, so "No channels" shows where
    // the SDK's screen shows a loading indicator.
    val channels by channelsFlow.collectAsState(initial = emptyList())

    BackHandler(onBack = onBackPressed)

    Surface(modifier = Modifier.fillMaxSize()) {
        Column {
            // This stub's header is only a Back button and a fixed title, unlike the SDK's header,
            // which shows the user's avatar and an action button.
            if (isShowingHeader) {
                Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    TextButton(onClick = onBackPressed) { Text("Back") }
                    Text("Channels", style = MaterialTheme.typography.titleLarge)
                }
            }
            if (channels.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("No channels")
                }
            } else {
                // All matching channels are listed at once; unlike the SDK's list, nothing more
                // loads on scroll.
                LazyColumn {
                    items(channels, key = { it.cid }) { channel ->
                        ChannelRow(channel) {
                            onChannelClick(channel)
                            onItemClick(channel)
                        }
                        HorizontalDivider()
                    }
                }
            }
        }
    }
}

@Composable
private fun ChannelRow(channel: Channel, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(channel.name.ifEmpty { channel.cid }, style = MaterialTheme.typography.titleMedium)
            channel.messages.lastOrNull()?.let { last ->
                Text(last.text, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
            }
        }
        if (channel.unreadCount > 0) {
            Badge { Text(channel.unreadCount.toString()) }
        }
    }
}
