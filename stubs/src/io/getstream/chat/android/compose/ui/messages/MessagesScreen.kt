// Stand-in for the Stream Chat SDK v6 Compose UI (not served on Maven Central in a form that runs
// here): the messages of one channel of the in-memory ChatClient, with a text field and a Send
// button that sends as the connected user, and a back action. The channel is marked read while
// shown.
package io.getstream.chat.android.compose.ui.messages

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import io.getstream.chat.android.compose.viewmodel.messages.MessagesViewModelFactory
import io.getstream.chat.android.models.Message

@Composable
fun MessagesScreen(
    viewModelFactory: MessagesViewModelFactory,
    onBackPressed: () -> Unit = {},
) {
    val client = viewModelFactory.client
    val cid = viewModelFactory.channelId
    val channelFlow = remember(client, cid) { client.observeChannel(cid) }
    val channel by channelFlow.collectAsState(initial = null)
    val me = client.clientState.user.collectAsState().value
    var draft by rememberSaveable(cid) { mutableStateOf("") }
    val listState = rememberLazyListState()
    val (type, id) = cid.substringBefore(':') to cid.substringAfter(':')

    BackHandler(onBack = onBackPressed)

    // Shown means read: mark on open and whenever messages arrive.
    LaunchedEffect(channel?.messages?.size) {
        val size = channel?.messages?.size ?: return@LaunchedEffect
        if (channel?.unreadCount != 0) client.markRead(type, id).execute()
        if (size > 0) listState.scrollToItem(size - 1)
    }

    Surface(modifier = Modifier.fillMaxSize()) {
        Column {
            Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBackPressed) { Text("Back") }
                // This stub's header shows only Back and the channel name or cid, unlike the
                // SDK's, which adds a member or online subtitle and the channel avatar.
                Text(channel?.name?.ifEmpty { null } ?: cid, style = MaterialTheme.typography.titleLarge)
            }
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                val messages = channel?.messages.orEmpty()
                if (messages.isEmpty()) {
                    Text("No messages yet", modifier = Modifier.align(Alignment.Center))
                } else {
                    LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(4.dp), modifier = Modifier.padding(8.dp)) {
                        // Rows here are plain text, with the user's own messages aligned to the
                        // end; unlike the SDK's list, they have no avatars, reactions or message
                        // options.
                        items(messages, key = { it.id }) { message -> MessageRow(message, mine = message.user.id == me?.id) }
                    }
                }
            }
            Row(modifier = Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // This stub's composer takes plain text only, unlike the SDK's composer, which
                // also offers attachments.
                OutlinedTextField(
                    value = draft,
                    onValueChange = { draft = it },
                    placeholder = { Text("Message") },
                    modifier = Modifier.weight(1f),
                )
                Button(
                    onClick = {
                        client.sendMessage(type, id, Message(text = draft.trim())).execute().onSuccess { draft = "" }
                    },
                    enabled = draft.isNotBlank() && me != null,
                    modifier = Modifier.padding(start = 8.dp),
                ) { Text("Send") }
            }
        }
    }
}

@Composable
private fun MessageRow(message: Message, mine: Boolean) {
    Column(modifier = Modifier.fillMaxWidth()) {
        val align = if (mine) TextAlign.End else TextAlign.Start
        if (!mine) {
            Text(
                message.user.name.ifEmpty { message.user.id },
                style = MaterialTheme.typography.labelSmall,
                textAlign = align,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        Text(message.text, textAlign = align, modifier = Modifier.fillMaxWidth())
    }
}
